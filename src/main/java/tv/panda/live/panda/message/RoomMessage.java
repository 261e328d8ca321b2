package tv.panda.live.panda.message;

import org.json.JSONObject;

/**
 * One message of the room's chat connection. Types: "1" a chat line, "206" a notice line, "306" a
 * gift, "207" the audience count, "1010" a prize won, "20"-"23" notices for the anchor.
 */
public class RoomMessage {
    public String roomId;
    public String type;
    public String nickName;
    public String content;
    public MessageTypes.Type msgType = MessageTypes.Type.MSG_CHAT;
    public String userId;
    public String identity;
    public String prizeName;
    public Gift gift;

    public static class Gift {
        public String giftId;
        public String name;
        public String count;
        public String price;
        public String level;
        public String effectId;

        /** The gift's worth: its price times the count. */
        public String getValue() {
            try {
                return String.valueOf(Long.parseLong(price) * Math.max(1, Long.parseLong(count)));
            } catch (NumberFormatException e) {
                return price;
            }
        }

        public String getIconUrl() {
            return "https://images.example/gift/" + giftId + ".png";
        }
    }

    /**
     * The message of a room's chat: {type, data: {from: {rid, nickName, identity}, content,
     * prizeName, gift: {id, name, count, price, level, effectId}}}.
     */
    public static RoomMessage parse(String roomId, String text) throws Exception {
        JSONObject json = new JSONObject(text);
        JSONObject data = json.optJSONObject("data");
        data = data == null ? new JSONObject() : data;
        JSONObject from = data.optJSONObject("from");
        from = from == null ? new JSONObject() : from;
        RoomMessage message = new RoomMessage();
        message.roomId = roomId;
        message.type = json.optString("type");
        message.nickName = from.optString("nickName");
        message.userId = from.optString("rid");
        message.identity = from.optString("identity");
        message.content = data.optString("content");
        message.prizeName = data.optString("prizeName");
        JSONObject gift = data.optJSONObject("gift");
        if (gift != null) {
            message.gift = new Gift();
            message.gift.giftId = gift.optString("id");
            message.gift.name = gift.optString("name");
            message.gift.count = gift.optString("count");
            message.gift.price = gift.optString("price");
            message.gift.level = gift.optString("level");
            message.gift.effectId = gift.optString("effectId");
        }
        return message;
    }

    @Override
    public String toString() {
        return "RoomMessage{" + type + ", " + roomId + ", " + nickName + ": " + content + "}";
    }
}
