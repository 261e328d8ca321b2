package tv.panda.client;

import java.util.List;

/**
 * Callbacks of a ClientManager. They run on the client's worker threads.
 */
public interface ClientListener {
    public void onConnectionEstablished();

    /**
     * cause is null when the connection ended without an error of its own.
     */
    public void onConnectionLost(Throwable cause);

    /**
     * Packets received, acks excepted.
     */
    public void onDataReceived(List packets);

    /**
     * A sent packet that asked for an ack: result 0 when acked, else the number of sends that went
     * unacked before the client gave up.
     */
    public void onSendResult(Object data, int result);
}
