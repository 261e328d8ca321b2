package tv.panda.Wukong.protocol.packet;

import java.io.Serializable;

import tv.panda.push.model.data.PushMessage;

/**
 * Wukong packet: an operation and an optional body. op 7 is a business message.
 */
public class WKPacket implements Serializable {
    public static final int OP_AUTH = 1;
    public static final int OP_PING = 3;

    public int op;
    private PushMessage body;

    public WKPacket(int op, PushMessage body) {
        this.op = op;
        this.body = body;
    }

    public PushMessage getPacketBody() {
        return body;
    }
}
