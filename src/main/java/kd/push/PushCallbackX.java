package kd.push;

import java.util.List;

import tv.panda.push.model.data.PushMessage;

/**
 * What the chat channel of KDPushManagerX tells its user. The calls come on the channel's threads.
 */
public interface PushCallbackX {
    void connectionEstablished(String server);

    void connectionLost(String server, Throwable cause);

    /** Messages of one topic, in the order they came. */
    void messageArrived(String topic, List<PushMessage> messages);
}
