package tv.panda.live.xy.chat.all;

/** The host of the one-to-one chat room: told when the room goes back to the list or closes. */
public interface ChatViewCallback {
    void openSingleChat(String rid, String lastMessageId);

    void returnToList(String rid, String lastMessageId);
}
