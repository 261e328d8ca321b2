package tv.panda.PandaSocket.panda.packet;

/**
 * 回包数据体: the server's 8-byte id header [time][sequence][session], which the client takes up
 * through PacketIdHelper.parseHeader.
 */
public class PacketBodyAck extends PacketBody {
    private final byte[] byteId;

    public PacketBodyAck(byte[] byteId) {
        this.byteId = byteId;
    }

    public byte[] getByteID() {
        return byteId;
    }

    @Override
    public byte[] toByte() {
        return byteId;
    }
}
