package tv.panda.client;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import tv.panda.PandaSocket.panda.packet.Packet;

/**
 * Waits for the acks of sent packets that asked for one (48). An ack (49) reports the packet sent
 * (result 0); a packet still unacked after 5 s (50) is sent again, and after 3 sends it is given
 * up and reported with the number of sends.
 */
class AckThread extends WorkThread {
    private static final long TIMEOUT = 5000L;
    private static final int SENDS = 3;
    private final Map<Long, Packet> waiting = new HashMap<>();
    private final Map<Long, Integer> sends = new HashMap<>();

    AckThread(WorkThreadHolder holder) {
        super("PandaSocket-ack", holder);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!(msg.obj instanceof Packet)) {
            return true;
        }
        Packet packet = (Packet) msg.obj;
        switch (msg.what) {
            case 48: {
                Integer count = sends.get(packet.id);
                sends.put(packet.id, count == null ? 1 : count + 1);
                waiting.put(packet.id, packet);
                removeMessages(50, packet);
                postLater(50, packet, TIMEOUT);
                break;
            }
            case 49: {
                Packet sent = waiting.remove(packet.id);
                sends.remove(packet.id);
                if (sent != null) {
                    holder.sendPacket(sent, 0);
                }
                break;
            }
            case 50: {
                if (waiting.get(packet.id) != packet) {
                    break;
                }
                int count = sends.get(packet.id);
                if (count < SENDS) {
                    holder.writeMessage(packet);
                } else {
                    waiting.remove(packet.id);
                    sends.remove(packet.id);
                    holder.sendPacket(packet, count);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }
}
