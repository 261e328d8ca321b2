package tv.panda.PandaSocket.panda;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import tv.panda.PandaSocket.panda.packet.Packet;
import tv.panda.PandaSocket.panda.packet.PacketBody;
import tv.panda.PandaSocket.panda.packet.PacketBodyAck;
import tv.panda.PandaSocket.panda.packet.PacketBodyChatSend;
import tv.panda.PandaSocket.panda.packet.PacketBodyPushMessage;
import tv.panda.PandaSocket.panda.packet.PacketFactory;
import tv.panda.client.PandaSocket;
import tv.panda.packer.PacketCodec;
import tv.panda.packer.Packer;
import tv.panda.util.ByteUtil;

/**
 * PS wire codec. A frame is, big-endian: [4 command][8 id][1 flags, bit 0 = needs an ack]
 * [4 body length][body]. An ack's body is the server's 8-byte id header; chat (1000-1002) and
 * every other body are UTF-8 JSON.
 */
public class PacketCoder implements PacketCodec, Packer {
    private static final int HEADER = 17;

    @Override
    public byte[] encode(Object obj) {
        if (!(obj instanceof Packet)) {
            return null;
        }
        Packet packet = (Packet) obj;
        byte[] body = packet.getPacketBody() == null ? null : packet.getPacketBody().toByte();
        if (body == null) {
            body = new byte[0];
        }
        ByteBuffer buffer = ByteBuffer.allocate(HEADER + body.length);
        buffer.putInt(packet.command).putLong(packet.id).put((byte) (packet.isNeedAck() ? 1 : 0));
        buffer.putInt(body.length).put(body);
        return buffer.array();
    }

    /**
     * Returns how many bytes the whole frames took; a trailing partial frame is left for the next
     * call.
     */
    @Override
    public int decodeAll(byte[] data, List out) {
        int pos = 0;
        while (data.length - pos >= HEADER) {
            int length = ByteUtil.readInt(data, pos + 13);
            if (length < 0) {
                throw new IllegalArgumentException("bad frame length " + length);
            }
            if (data.length - pos - HEADER < length) {
                break;
            }
            Packet packet = new Packet(ByteUtil.readInt(data, pos), ByteUtil.readLong(data, pos + 4));
            packet.setNeedAck((data[pos + 12] & 1) != 0);
            packet.setPacketBody(parseBody(packet.command, Arrays.copyOfRange(data, pos + HEADER, pos + HEADER + length)));
            out.add(packet);
            pos += HEADER + length;
        }
        return pos;
    }

    private PacketBody parseBody(int command, byte[] body) {
        if (body.length == 0) {
            return null;
        }
        if (command == Integer.MIN_VALUE) {
            return new PacketBodyAck(body);
        }
        try {
            JSONObject json = new JSONObject(new String(body, Charset.forName("UTF-8")));
            if (command >= 1000 && command <= 1002) {
                return new PacketBodyChatSend(json.optString("rid"), json.optString("sessionId"),
                        json.optString("requestId"), json.optString("msg"));
            }
            return new PacketBodyPushMessage(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The ping.
     */
    @Override
    public Object newPacket() {
        return PacketFactory.createEmpty();
    }

    /**
     * A received packet gives its ack; the connection gives the handshake, with its login cookie as
     * the key and the panda id as the token.
     */
    @Override
    public Object pack(Object source) {
        if (source instanceof Packet) {
            return PacketFactory.createAck((Packet) source);
        }
        if (source instanceof PandaSocket) {
            PandaSocket socket = (PandaSocket) source;
            return PacketFactory.createHandshake(socket.getCookie(), socket.getConfig().getString("prop_panda_id"));
        }
        return null;
    }
}
