package tv.panda.PandaSocket.panda.packet;

/**
 * 握手数据体: the login key (cookie) and the device token.
 */
public class PacketBodyHandShake extends PacketBody {

    public PacketBodyHandShake(String key, String token) {
        properties.put("key", key == null ? "" : key);
        properties.put("token", token == null ? "" : token);
    }

    @Override
    public byte[] toByte() {
        return propertiesToJson();
    }
}
