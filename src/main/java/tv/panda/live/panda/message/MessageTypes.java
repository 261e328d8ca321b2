package tv.panda.live.panda.message;

/** The kinds of line the chat lists show. */
public class MessageTypes {
    public enum Type {
        /** A viewer's chat line or gift. */
        MSG_CHAT,
        /** A line of the room or of the app itself (tips, notices). */
        MSG_BROADCAST
    }
}
