/*
 * Builds the protocol's outgoing packets: each method creates a Packet with its own header code,
 * attaches the matching body and, for some packets, sets whether an acknowledgement is needed.
 * Every method catches and prints exceptions, so callers receive either null, when the Packet
 * constructor itself failed, or the packet as far as it got configured.
 */
package tv.panda.PandaSocket.panda.packet;

import java.util.HashMap;

/**
 * 创建数据包
 */
public class PacketFactory {

    /**
     * 创建空数据包
     */
    public static Packet createEmpty() {
        Packet packet = null;
        try {
            // header
            packet = new Packet(-2147483645);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packet;
    }

    /**
     * 创建手握手证数据包
     *
     * @param key
     * @param token
     */
    public static Packet createHandshake(String key, String token) {
        Packet packet = null;
        try {
            // header
            packet = new Packet(-2147483647);
            // body
            PacketBody body = new PacketBodyHandShake(key, token);
            packet.setPacketBody(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packet;
    }

    /**
     * 创建上行消息数据包
     *
     * @param rid
     * @param sessionId
     * @param requestId
     * @param msg
     */
    public static Packet createChatSend(String rid, String sessionId, String requestId, String msg) {
        Packet packet = null;
        try {
            // header
            packet = new Packet(1001);
            // body
            PacketBody body = new PacketBodyChatSend(rid, sessionId, requestId, msg);
            // Only the chat packet gives its body a back-reference to the owning packet, and it
            // does so before the body is attached.
            body.setOwnerPacket(packet);
            packet.setPacketBody(body);

            // Chat sends ask for an acknowledgement; handshake and empty packets leave the Packet
            // default untouched.
            packet.setNeedAck(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packet;
    }

    /**
     * 创建设备状信息上报数据包
     *
     * @param propMap
     */
    public static Packet createStatusReport(HashMap propMap) {
        Packet packet = null;
        try {
            // header
            packet = new Packet(-2147483643);
            // body
            packet.setPacketBody(new PacketBodyStatusReport(propMap));
            // no ack needed
            packet.setNeedAck(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packet;
    }

    /**
     * 创建回包
     *
     * @param dstPacket 原包
     * @return 新创建的回包
     */
    public static Packet createAck(Packet dstPacket) {
        Packet packet = null;
        try {
            // header
            packet = new Packet(Integer.MIN_VALUE);
            // The ack reuses the original packet's id so the two can be matched; a null dstPacket
            // throws here and the ack is returned without that id.
            packet.setId(dstPacket.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packet;
    }
}
