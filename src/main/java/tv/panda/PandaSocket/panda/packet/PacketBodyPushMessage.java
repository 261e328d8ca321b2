package tv.panda.PandaSocket.panda.packet;

import org.json.JSONObject;

/**
 * 推送数据体: the JSON properties of a downlink message (push: title, content, method, sound,
 * room_id, scheme, rid; other commands their own).
 */
public class PacketBodyPushMessage extends PacketBody {

    public PacketBodyPushMessage(JSONObject json) {
        putAll(json);
    }

    @Override
    public byte[] toByte() {
        return propertiesToJson();
    }
}
