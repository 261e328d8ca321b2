package tv.panda.live.panda.data;

/** One line of the room's danmu as the screen-record views show it. */
public class PushMessage {
    public String userName;
    public String content;
    public String giftName;
    public long time;
    public int type;
    public String color;

    public static class MsgReceiverType {
        public static final int MSG_DANMU = 1;
        public static final int MSG_GIFT = 2;
        public static final int MSG_COMBO = 3;
        public static final int MSG_HEADER = 4;
    }
}
