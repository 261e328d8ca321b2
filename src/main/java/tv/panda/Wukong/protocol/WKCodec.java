/*
 * Converts Wukong packets to and from bytes on the long connection. encode frames an outgoing
 * packet, and decodeAll cuts as many complete frames as a read buffer holds into WKPackets.
 * newPacket makes the keep-alive ping, and pack builds the auth packet from the socket's cookie
 * and config.
 */
package tv.panda.Wukong.protocol;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import tv.panda.Wukong.protocol.packet.WKPacket;
import tv.panda.client.PandaSocket;
import tv.panda.packer.PacketCodec;
import tv.panda.packer.Packer;
import tv.panda.push.model.data.PushMessage;
import tv.panda.util.ByteUtil;

/**
 * Wukong wire codec. A frame is, big-endian: [4 length of the rest][2 version 176][2 op][body, UTF-8
 * JSON]. Wukong has no acks.
 */
public class WKCodec implements PacketCodec, Packer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final short VERSION = 176;

    @Override
    public byte[] encode(Object obj) {
        if (!(obj instanceof WKPacket)) {
            return null;
        }
        WKPacket packet = (WKPacket) obj;
        // A packet without a body encodes as an 8-byte frame whose length field is 4, which covers
        // just the version and the op.
        byte[] body = packet.getPacketBody() == null ? new byte[0] : packet.getPacketBody().getBody().getBytes(UTF8);
        return ByteBuffer.allocate(8 + body.length).putInt(4 + body.length).putShort(VERSION)
                .putShort((short) packet.op).put(body).array();
    }

    @Override
    public int decodeAll(byte[] data, List out) {
        int pos = 0;
        while (data.length - pos >= 8) {
            // The length counts the version and op (4 bytes) plus the body, so a 10-byte body
            // gives a length of 14 and a whole frame of 18 bytes.
            int length = ByteUtil.readInt(data, pos);
            if (length < 4) {
                throw new IllegalArgumentException("bad frame length " + length);
            }
            // A frame that has not fully arrived stops the loop, and the returned count leaves it
            // out, so those bytes stay unconsumed for a later call.
            if (data.length - pos - 4 < length) {
                break;
            }
            int op = ByteUtil.readShort(data, pos + 6);
            byte[] body = Arrays.copyOfRange(data, pos + 8, pos + 4 + length);
            out.add(new WKPacket(op, body.length == 0 ? null : new PushMessage(new String(body, UTF8))));
            pos += 4 + length;
        }
        return pos;
    }

    @Override
    public Object newPacket() {
        return new WKPacket(WKPacket.OP_PING, null);
    }

    /**
     * The connection gives the auth packet: the login cookie as the key, the panda id as the token
     * and the connection's properties.
     */
    @Override
    public Object pack(Object source) {
        if (!(source instanceof PandaSocket)) {
            return null;
        }
        PandaSocket socket = (PandaSocket) source;
        // Any JSON or config error makes pack return null, so no auth packet is produced.
        try {
            JSONObject auth = new JSONObject();
            auth.put("key", socket.getCookie());
            auth.put("token", socket.getConfig().getString("prop_panda_id"));
            for (String name : new String[]{"prop_platform", "prop_app_version", "prop_pdft", "prop_network"}) {
                auth.put(name, socket.getConfig().getString(name));
            }
            return new WKPacket(WKPacket.OP_AUTH, new PushMessage(auth.toString()));
        } catch (Exception e) {
            return null;
        }
    }
}
