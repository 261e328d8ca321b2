package tv.panda.live.biz.bean.message;

import tv.panda.live.util.HashUtil;

public class ChatMessage {

    public String text;
    public String nickName;
    public String rid;
    public String avatar;
    public String giftName;
    public String giftUrl;
    public String userName;
    public String levelIcon;
    public String tip;
    public int count;
    public String msgId;
    public String msgType;
    public String giftId;
    /** The other side's nick name in a conversation row. */
    public String extra;
    public boolean isSelf;
    public long timestamp;
    /**
     * A new message starts visible and unread.
     */
    public boolean isVisible = true;
    public boolean isRead = false;

    public ChatMessage() {
    }

    public ChatMessage(String msgType, String msgId, String text, long timestamp) {
        this.msgId = msgId;
        this.msgType = msgType;
        this.text = text;
        this.timestamp = timestamp;
    }

    /**
     * Two messages are equal when both have the same non-null msgId. A message without an id
     * equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        ChatMessage bean = (ChatMessage) obj;

        if (bean != null && bean.msgId != null && msgId != null && msgId.equals(bean.msgId)) {
            return true;
        }

        return false;
    }

    /**
     * A null msgId is hashed as "0". Equal messages share a msgId, so they always share a hash.
     */
    @Override
    public int hashCode() {
        if (msgId == null) {
            return HashUtil.hash("0");
        }
        return HashUtil.hash(msgId);
    }
}
