package tv.panda.PandaSocket.panda.packet;

/**
 * 私信数据体: the room (user) it goes to, the sender, the sender's request id and the text. Chat
 * packets relayed by the server carry the same body.
 */
public class PacketBodyChatSend extends PacketBody {

    public PacketBodyChatSend(String rid, String sessionId, String requestId, String msg) {
        properties.put("rid", rid);
        properties.put("sessionId", sessionId);
        properties.put("requestId", requestId);
        properties.put("msg", msg);
    }

    @Override
    public byte[] toByte() {
        return propertiesToJson();
    }
}
