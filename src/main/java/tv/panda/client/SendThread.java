/*
 * Writes outgoing packets from one looper thread, so the handshake, the packets held back before
 * it and later packets reach the socket in handling order. The open flag gates writing: packets
 * posted before the connect message wait in the held list, the connect message drains them, and
 * the error message closes the gate and stops the ping chain.
 */
package tv.panda.client;

import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.panda.PandaSocket.panda.packet.Packet;
import tv.panda.packer.ApiConfig;
import tv.panda.packer.PacketCodec;
import tv.panda.packer.Packer;
import tv.panda.util.Logger;

/**
 * Writes packets (32). On connect (241) it sends the handshake the packer makes from the
 * connection, then what was held back, and pings every prop_timeout_ping seconds (30 unless set);
 * on error (242) it stops and reports the loss. 33: the server's ack synced the id header.
 */
class SendThread extends WorkThread {
    /**
     * A timer message this thread posts to itself; each PING handled while open posts the next
     * one.
     */
    private static final int PING = 34;
    private final PacketCodec codec;
    /**
     * Only touched on this looper thread, so it needs no lock.
     */
    private final List held = new ArrayList();
    private boolean open = false;

    SendThread(WorkThreadHolder holder, Class codecClass) {
        super("PandaSocket-send", holder);
        Object codec = newInstance(codecClass);
        this.codec = codec instanceof PacketCodec ? (PacketCodec) codec : null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        PandaSocket socket = holder.getSocket();
        if (socket == null) {
            return true;
        }
        switch (msg.what) {
            case 32:
                if (open) {
                    write(socket, msg.obj);
                } else {
                    held.add(msg.obj);
                }
                break;
            case 241: {
                // The handshake is written first and then the held packets in arrival order, so
                // the handshake comes before any queued packet.
                open = true;
                Packer packer = socket.getConfig().getPacker();
                if (packer != null) {
                    write(socket, packer.pack(socket));
                }
                for (Object obj : held) {
                    write(socket, obj);
                }
                held.clear();
                socket.manager.onOpened();
                postEmptyMessage(PING, pingMillis(socket.getConfig()));
                break;
            }
            case 242: {
                boolean wasOpen = open;
                open = false;
                // Drops every pending PING whatever its obj, so no ping follows the loss.
                removeMessages(PING, null);
                socket.manager.onClosed(socket.error, wasOpen);
                break;
            }
            case 33:
                socket.manager.onSynced();
                break;
            case PING:
                if (open) {
                    holder.sendPing();
                    postEmptyMessage(PING, pingMillis(socket.getConfig()));
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void write(PandaSocket socket, Object obj) {
        // A missing codec, a null packet or a null encoding writes nothing and hands nothing to
        // the ack handling.
        byte[] bytes = codec == null || obj == null ? null : codec.encode(obj);
        if (bytes == null) {
            return;
        }
        try {
            socket.write(bytes);
        } catch (IOException e) {
            // the receive thread reports the broken connection
            Logger.log("PandaSocket", "SendThread | write failed > " + e);
        }
        // Runs even when the write failed, so the packet still goes to the holder's ack handling.
        if (obj instanceof Packet && ((Packet) obj).isNeedAck()) {
            holder.ackMessage(obj);
        }
    }

    private static long pingMillis(ApiConfig config) {
        try {
            // For example "15" gives 15000 ms; null or non-numeric text falls back to 30000 ms.
            return Long.parseLong(config.getString("prop_timeout_ping")) * 1000L;
        } catch (Exception e) {
            return 30000L;
        }
    }
}
