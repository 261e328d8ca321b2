package tv.panda.PandaSocket.panda.packet;

import tv.panda.util.ByteUtil;

/**
 * 创建panda连接属性：房间ID
 */
public class PacketBodyRID extends PacketBody {

    private int rid = 0;

    public PacketBodyRID(int roomId) {
        this.rid = roomId;
    }

    /**
     * Always 8 bytes: four zero bytes, then the four bytes ByteUtil.intToBytes gives for rid.
     */
    @Override
    public byte[] toByte() {
        byte[] bs = ByteUtil.intToBytes(rid);
        byte[] body = new byte[8];
        // { 0, 0, 0, 0, a, b, c, d}
        for (int i = 0; i < 4; i++) {
            body[0 + i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            body[4 + i] = bs[i];
        }

        // 'a' 'b' 'c' 'd' is for [rid]
        return body;
    }
}
