/*
 * Holds a view and an int fixed at creation, and passes that int to reloadNextDynamic on the view
 * when the task runs later.
 */
package tv.panda.live.xy.xyRoom;

final class ViewIntRunnable implements Runnable {
    private final XYRoomInfoView view;
    private final int value;

    private ViewIntRunnable(XYRoomInfoView view, int value) {
        this.view = view;
        this.value = value;
    }

    public static Runnable create(XYRoomInfoView view, int value) {
        return new ViewIntRunnable(view, value);
    }

    @Override
    public void run() {
        view.reloadNextDynamic(value);
    }
}
