/*
 * Extracts the stream addresses from the videoinfo object of a JSON reply and reports whether that
 * succeeded.
 */
package tv.panda.live.biz.bean.gift;

import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.live.log.Logger;

public class VideoInfo {

    public String streamUrl;
    public String hlsUrl;
    public String streamInfo;

    public boolean parse(JSONObject json) {
        boolean result = false;
        try {
            // getJSONObject and getString throw when videoinfo, streamurl or hlsurl is missing,
            // which leads to the catch and a false result; fields assigned before the throw keep
            // their new values, while streaminfo is optional.
            JSONObject videoinfo = json.getJSONObject("videoinfo");
            streamUrl = videoinfo.getString("streamurl");
            hlsUrl = videoinfo.getString("hlsurl");
            streamInfo = videoinfo.optString("streaminfo");
            result = true;
        } catch (JSONException e) {
            Logger.error("XYVideoInfo", e);
        }

        return result;
    }

    @Override
    public String toString() {
        return "XYVideoInfo{" + "streamurl='" + streamUrl + '\''
                + ", hlsurl='" + hlsUrl + '\'' + ", streaminfo='"
                + streamInfo + '\'' + '}';
    }
}
