/*
 * Holds a view and two String references from creation, and passes them to setDetail in the same
 * order, first then second, when the task runs, null values included.
 */
package tv.panda.live.xy.xyRoom;

final class ViewStringPairRunnable implements Runnable {
    private final XYRoomInfoView view;
    private final String first;
    private final String second;

    private ViewStringPairRunnable(XYRoomInfoView view, String first, String second) {
        this.view = view;
        this.first = first;
        this.second = second;
    }

    public static Runnable create(XYRoomInfoView view, String first, String second) {
        return new ViewStringPairRunnable(view, first, second);
    }

    @Override
    public void run() {
        view.setDetail(first, second);
    }
}
