/*
 * Common base type; its parse does nothing, so subclasses supply all parsing.
 */
package tv.panda.live.push.message;

import org.json.JSONObject;

public class BaseMessage {
    public void parse(JSONObject jsonObject) {
    }
}
