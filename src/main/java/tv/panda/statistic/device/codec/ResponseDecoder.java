package tv.panda.statistic.device.codec;

import org.json.JSONObject;

/**
 * Reads the fingerprint out of the device server's answer {"errno":0,"data":{"pdft":"..."}}.
 * Any other answer gives "".
 */
public class ResponseDecoder {
    public String decode(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("errno", -1) != 0) {
                return "";
            }
            JSONObject data = json.optJSONObject("data");
            return data == null ? "" : data.optString("pdft", "");
        } catch (Exception e) {
            return "";
        }
    }
}
