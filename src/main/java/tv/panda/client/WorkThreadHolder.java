/*
 * Owns four worker threads (receive, parse, send, ack) built from an ApiConfig and routes work to
 * them as Android Messages tagged by an integer code in msg.what. Outgoing objects are packed by
 * the config's packer and queued on the send thread. dispatchMessages takes an incoming batch,
 * sends acknowledgement packets to handleAck, queues acks for packets that request one, and passes
 * the rest to the listener. The socket, config and listener are held weakly, so every entry point
 * that uses them checks for a cleared reference first; creation and release are synchronized and
 * only fill or clear null slots.
 */
package tv.panda.client;

import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.panda.PandaSocket.panda.packet.Packet;
import tv.panda.PandaSocket.panda.packet.PacketBody;
import tv.panda.PandaSocket.panda.packet.PacketBodyAck;
import tv.panda.PandaSocket.panda.packet.PacketIdHelper;
import tv.panda.thread.result.ResultCallback;
import tv.panda.packer.ApiConfig;
import tv.panda.util.Logger;

public class WorkThreadHolder {

    /**
     * Held weakly; once the socket is collected, getSocket returns null.
     */
    private WeakReference<PandaSocket> socket = null;
    /**
     * If the config is collected, createWorkThreads builds nothing and writeList packs nothing.
     */
    private WeakReference<ApiConfig> feature;
    private ReceiveThread receiveThread = null;
    private WorkThread parseThread = null;
    private WorkThread sendThread = null;
    private WorkThread ackThread = null;
    private WeakReference<ClientListener> listener = null;
    private ResultCallback callback = null;

    public WorkThreadHolder(PandaSocket socket, ApiConfig feature) {
        this.socket = new WeakReference<>(socket);
        this.feature = new WeakReference<>(feature);
        createWorkThreads();
    }

    /**
     * Creates only the threads whose slot is still null, so repeated calls keep running threads;
     * the parse and send threads both get the class the config finds under "cls_parser".
     */
    private synchronized void createWorkThreads() {
        if (feature.get() != null) {
            Logger.log("PandaSocket", "WorkThreadHolder | createWorkThreads | creating work threads ...");
            if(receiveThread == null) {
                receiveThread = new ReceiveThread(this, feature.get());
            }
            if(parseThread == null) {
                parseThread = new ParseThread(this, feature.get().findClass("cls_parser"));
            }
            if (sendThread == null) {
                sendThread = new SendThread(this, feature.get().findClass("cls_parser"));
            }
            if(ackThread == null) {
                ackThread = new AckThread(this);
            }
        } else {
            Logger.log("PandaSocket", "WorkThreadHolder | createWorkThreads | creating work threads >>>Failed<<< cause no ProtocolFeature!!!");
        }
    }

    /**
     * After releaseWorkThreads every slot is null, so this rebuilds the full set, provided the
     * config is still reachable.
     */
    public void restart() {
        createWorkThreads();
    }

    /**
     * Nothing is written here: the packet and its ack count are only reported to the listener, if
     * it is still reachable.
     */
    public void sendPacket(Packet packet, int ackTimes) {
        if (listener != null && listener.get() != null) {
            listener.get().onSendResult(packet, ackTimes);
        }
    }
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
    public void setListener(ClientListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Returns false when msg is null, the parse thread has been released, or posting throws.
     */
    protected boolean parseMessage(Message msg) {
        boolean result = false;
        if(msg != null && parseThread != null) {
            try {
                parseThread.postMessage(msg);
                result = true;
            } catch (Exception e) {
                Logger.log("PandaSocket", "WorkThreadHolder.parseMessage | Exception >>> " + e.toString());
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Takes an already packed object and queues it under code 32 on the send thread; returns false
     * on null input, with no send thread, or when posting throws.
     */
    public boolean writeMessage(Object obj) {
        boolean result = false;
        if(obj != null && sendThread != null) {
            try {
                Message msg = new Message();
                msg.what = 32;
                msg.obj = obj;
                sendThread.postMessage(msg);
                result = true;
            } catch (Exception e) {
                Logger.log("PandaSocket", "WorkThreadHolder.writeMessage | Exception >>> " + e.toString());
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Packs each element with the config's packer and queues every non-null result. A null or
     * empty list returns false, and an exception from the packer ends the loop, keeping the result
     * gathered so far.
     */
    public boolean writeList(List list) {
        boolean result = false;
        try {
            if(list == null || list.isEmpty()) {
                return false;
            }
            for (Object obj : list) {
                Object o = null;
                if (feature != null && feature.get() != null && feature.get().getPacker() != null) {
                    o = feature.get().getPacker().pack(obj);
                }
                if (o != null) {
                    // Once one write succeeds the result stays true, e.g. writes false, true,
                    // false give true.
                    result |= writeMessage(o);
                }
            }
        } catch (Exception e) {}
        return result;
    }

    /**
     * Returns true even when no send thread exists to receive code 241.
     */
    protected boolean onConnected(ApiConfig connection) {
        if(sendThread != null) {
            sendThread.postEmptyMessage(241, 0L);
        }
        return true;
    }

    /**
     * Like onConnected, but posts code 242, and the throwable is not passed on.
     */
    protected boolean onError(ApiConfig connection, Throwable e) {
        if(sendThread != null) {
            sendThread.postEmptyMessage(242, 0L);
        }
        return true;
    }

    public void onClosed() {

    }

    /**
     * In one pass, ack packets go to handleAck and are not delivered. Packets that need an ack are
     * delivered and also packed and queued through writeList. Non-Packet objects are delivered
     * unchanged.
     */
    protected void dispatchMessages(List list) {
        List subList = new ArrayList<>();
        List ackList = new ArrayList<>();
        for (Object obj : list) {
            if (obj instanceof Packet) {
                Packet pkt = (Packet) obj;
                // acknowledgement of a packet sent earlier
                if (pkt.command == Integer.MIN_VALUE) {
                    handleAck(pkt);
                } else {
                    subList.add(obj);
                    if (pkt.isNeedAck()) {
                        ackList.add(obj);
                    }
                }
            } else {
                subList.add(obj);
            }
        }
        // Acks are queued before the listener runs, so time spent in onDataReceived does not hold
        // them back.
        if (ackList != null && !ackList.isEmpty()) {
            writeList(ackList);
        }
        if (subList != null && !subList.isEmpty() && listener != null && listener.get() != null) {
            listener.get().onDataReceived(subList);
        }
    }

    /**
     * Queues obj on the ack thread under code 48.
     */
    public boolean ackMessage(Object obj) {
        boolean result = false;
        if(obj != null && ackThread != null) {
            try {
                Message msg = new Message();
                msg.what = 48;
                msg.obj = obj;
                ackThread.postMessage(msg);
                result = true;
            } catch (Exception e) {
                Logger.log("PandaSocket", "WorkThreadHolder.ackMessage | Exception >>> " + e.toString());
                e.printStackTrace();
            }
        }
        return result;
    }

    public void release() {
        releaseWorkThreads();
    }

    /**
     * Uses the same ack thread as ackMessage and handleAck; only code 50 sets it apart.
     */
    public boolean sendControl(Object obj) {
        boolean result = false;
        if(obj != null && ackThread != null) {
            try {
                Message msg = new Message();
                msg.what = 50;
                msg.obj = obj;
                ackThread.postMessage(msg);
                result = true;
            } catch (Exception e) {
                Logger.log("PandaSocket", "WorkThreadHolder.ackMessage | Exception >>> " + e.toString());
                e.printStackTrace();
            }
        }
        return result;
    }

    public PandaSocket getSocket() {
        return socket != null ? socket.get() : null;
    }

    /**
     * For a packet whose body is a PacketBodyAck, passes the body's byte id to
     * PacketIdHelper.parseHeader and posts empty code 33 to the send thread. Any non-null object,
     * ack body or not, is then queued on the ack thread under code 49. The method returns true
     * only when that post succeeds.
     */
    public boolean handleAck(Object obj) {
        if(obj != null && ackThread != null) {
            try {
                if (obj instanceof Packet) {
                    Packet pkt = (Packet) obj;
                    PacketBody body = pkt.getPacketBody();
                    if (body != null && (body instanceof PacketBodyAck)) {
                        PacketIdHelper.parseHeader(((PacketBodyAck) body).getByteID());
                        if (sendThread != null) {
                            sendThread.postEmptyMessage(33, 0L);
                        }
                    }
                }
                Message msg = new Message();
                msg.what = 49;
                msg.obj = obj;
                ackThread.postMessage(msg);
                return true;
            } catch (Exception e) {
                Logger.log("PandaSocket", "WorkThreadHolder.ackMessage | Exception >>> " + e.toString());
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Each thread is quit and its slot nulled, so later posts find null and return false instead
     * of reaching a stopped thread.
     */
    protected synchronized void releaseWorkThreads() {
        Logger.log("PandaSocket", "WorkThreadHolder | releaseWorkThreads begin");
        if(receiveThread != null) {
            receiveThread.quit();
            receiveThread = null;
        }
        if(parseThread != null) {
            parseThread.quit();
            parseThread = null;
        }
        if(sendThread != null) {
            sendThread.quit();
            sendThread = null;
        }
        if(ackThread != null) {
            ackThread.quit();
            ackThread = null;
        }
        Logger.log("PandaSocket", "WorkThreadHolder | releaseWorkThreads end");
    }

    /**
     * A missing config or packer throws inside the try; the exception is logged and the method
     * returns false.
     */
    protected boolean sendPing() {
        boolean result = false;
        Object obj = null;
        try {
            obj = feature.get().getPacker().newPacket();
        } catch (Exception e) {
            Logger.log("PandaSocket", "WorkThreadHolder.sendPing | Exception >>> " + e.toString());
        }
        if(obj != null) {
            result = writeMessage(obj);
        }
        return result;
    }

}
