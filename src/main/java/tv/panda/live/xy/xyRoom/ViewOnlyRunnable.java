/*
 * Wraps a single deferred call to resetNextDynamic on the given view; it carries no data besides
 * the view.
 */
package tv.panda.live.xy.xyRoom;

final class ViewOnlyRunnable implements Runnable {
    private final XYRoomInfoView view;

    private ViewOnlyRunnable(XYRoomInfoView view) {
        this.view = view;
    }

    public static Runnable create(XYRoomInfoView view) {
        return new ViewOnlyRunnable(view);
    }

    @Override
    public void run() {
        view.resetNextDynamic();
    }
}
