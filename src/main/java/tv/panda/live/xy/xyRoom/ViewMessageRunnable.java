package tv.panda.live.xy.xyRoom;

import tv.panda.live.push.message.BanMessage;

/**
 * Defers view.onRoomAdjust(message); the BanMessage reference is kept as given, and a null one
 * is passed on unchanged.
 */
final class ViewMessageRunnable implements Runnable {
    private final XYRoomInfoView view;
    private final BanMessage message;

    private ViewMessageRunnable(XYRoomInfoView view, BanMessage message) {
        this.view = view;
        this.message = message;
    }

    public static Runnable create(XYRoomInfoView view, BanMessage message) {
        return new ViewMessageRunnable(view, message);
    }

    @Override
    public void run() {
        view.onRoomAdjust(message);
    }
}
