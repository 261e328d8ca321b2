/*
 * Holds a view and a String reference from creation, and passes that same reference, null
 * included, to bindXingYanInfo when the task runs.
 */
package tv.panda.live.xy.xyRoom;

final class ViewStringRunnable implements Runnable {
    private final XYRoomInfoView view;
    private final String text;

    private ViewStringRunnable(XYRoomInfoView view, String text) {
        this.view = view;
        this.text = text;
    }

    public static Runnable create(XYRoomInfoView view, String text) {
        return new ViewStringRunnable(view, text);
    }

    @Override
    public void run() {
        view.bindXingYanInfo(text);
    }
}
