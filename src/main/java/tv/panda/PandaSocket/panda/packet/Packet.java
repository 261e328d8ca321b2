package tv.panda.PandaSocket.panda.packet;

import java.io.Serializable;

/**
 * 数据包: command, 8-byte id (PacketIdHelper), body and whether the receiver must ack it. Packets
 * travel inside Intents, so the class and its bodies are Serializable.
 */
public class Packet implements Serializable {
    public int command;
    public long id;
    private PacketBody body;
    private boolean needAck = false;

    public Packet(int command) {
        this(command, PacketIdHelper.generateId());
    }

    /**
     * For packets read from the wire, which keep the sender's id.
     */
    public Packet(int command, long id) {
        this.command = command;
        this.id = id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public PacketBody getPacketBody() {
        return body;
    }

    public void setPacketBody(PacketBody body) {
        this.body = body;
    }

    public boolean isNeedAck() {
        return needAck;
    }

    public void setNeedAck(boolean needAck) {
        this.needAck = needAck;
    }

    @Override
    public String toString() {
        return "Packet{command=" + command + ", id=" + id + ", body=" + body + "}";
    }
}
