package tv.panda.live.xy.chat.single;

/**
 * Runnable that updates the keyboard layout of the view captured at creation.
 */
final class ChatRoomUpdater implements Runnable {
    private final ChatRoomView view;

    private ChatRoomUpdater(final ChatRoomView view) {
        this.view = view;
    }

    public static Runnable create(final ChatRoomView view) {
        return new ChatRoomUpdater(view);
    }

    @Override
    public void run() {
        view.updateKeyboardLayout();
    }
}
