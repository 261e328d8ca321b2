/*
 * Holds a view and a String reference from creation, and passes that same reference, null
 * included, to setName when the task runs.
 */
package tv.panda.live.xy.xyRoom;

final class ViewNameRunnable implements Runnable {
    private final XYRoomInfoView view;
    private final String name;

    private ViewNameRunnable(XYRoomInfoView view, String name) {
        this.view = view;
        this.name = name;
    }

    public static Runnable create(XYRoomInfoView view, String name) {
        return new ViewNameRunnable(view, name);
    }

    @Override
    public void run() {
        view.setName(name);
    }
}
