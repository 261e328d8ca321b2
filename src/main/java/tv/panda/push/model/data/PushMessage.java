package tv.panda.push.model.data;

import java.io.Serializable;

/**
 * A business message pushed over Wukong: its body is the message's JSON text.
 */
public class PushMessage implements Serializable {
    private final String body;

    public PushMessage(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return body;
    }
}
