package tv.panda.live.panda.message;

/** Hears the room's chat connection: its messages and its state. */
public interface RoomMessageListener {
    void onMessage(RoomMessage message);

    void onConnected(String server);

    void onDisconnected();

    void onError(String server, Throwable cause);
}
