/*
 * Holds a view and an int captured at creation, so a posted setCount call later uses the value as
 * it was when the task was built.
 */
package tv.panda.live.xy.xyRoom;

final class ViewCountRunnable implements Runnable {
    private final XYRoomInfoView view;
    private final int count;

    private ViewCountRunnable(XYRoomInfoView view, int count) {
        this.view = view;
        this.count = count;
    }

    public static Runnable create(XYRoomInfoView view, int count) {
        return new ViewCountRunnable(view, count);
    }

    @Override
    public void run() {
        view.setCount(count);
    }
}
