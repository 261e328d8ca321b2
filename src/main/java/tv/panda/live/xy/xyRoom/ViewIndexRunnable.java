/*
 * Holds a view and an int fixed at creation, and passes that int to setJifen when the task runs,
 * for example after being posted.
 */
package tv.panda.live.xy.xyRoom;

final class ViewIndexRunnable implements Runnable {
    private final XYRoomInfoView view;
    private final int index;

    private ViewIndexRunnable(XYRoomInfoView view, int index) {
        this.view = view;
        this.index = index;
    }

    public static Runnable create(XYRoomInfoView view, int index) {
        return new ViewIndexRunnable(view, index);
    }

    @Override
    public void run() {
        view.setJifen(index);
    }
}
