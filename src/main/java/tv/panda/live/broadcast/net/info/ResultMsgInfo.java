package tv.panda.live.broadcast.net.info;

import org.json.JSONObject;

/**
 * The envelope of an answer: {"errno": ..., "errmsg": ..., "data": ...}.
 */
public class ResultMsgInfo {
    public int errno = -1;
    public String errmsg = "";
    public JSONObject data;

    /** False when result is no envelope. */
    public boolean read(String result) {
        try {
            JSONObject json = new JSONObject(result);
            errno = json.optInt("errno", -1);
            errmsg = json.optString("errmsg");
            data = json.optJSONObject("data");
            return true;
        } catch (Exception e) {
            errno = -1;
            errmsg = String.valueOf(result);
            data = null;
            return false;
        }
    }
}
