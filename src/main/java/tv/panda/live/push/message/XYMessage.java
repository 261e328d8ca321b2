/*
 * Base for messages that carry a sender object plus to and type strings; subclasses call
 * super.parse first and then read their own fields, mostly from "data". SenderInfo is the nested
 * holder for the sender's identity, level, role and icon values.
 */
package tv.panda.live.push.message;

import org.json.JSONObject;

public class XYMessage extends BaseMessage {

    public SenderInfo from;
    public String to;
    public String type;

    @Override
    public void parse(JSONObject jsonObject) {
        // from is always created, even when "from" is missing, so it is never null after parse;
        // its fields then stay null or 0.
        from = new SenderInfo();
        from.parse(jsonObject.optJSONObject("from"));
        to = jsonObject.optString("to");
        type = jsonObject.optString("type");
    }

    @Override
    public String toString() {
        return "XYMessage{" +
                "from=" + from +
                ", to=" + to +
                ", type='" + type + '\'' +
                '}';
    }

    public static class SenderInfo {
        public String rid;
        public String nick;
        public int levelNow;
        public int levelOld;
        public int levelMin;
        public int levelMax;
        public long exp;
        public String roleName;
        public int roleVal;
        public String levelIcon;
        public String sectionIcon;
        public String sectionIconV2;

        /**
         * Package-private and null-safe: a null object leaves every field at its default.
         */
        void parse(JSONObject jsonObject) {
            if (jsonObject != null) {
                rid = jsonObject.optString("rid");
                nick = jsonObject.optString("nick");
                // The level, exp and role_val values default to 0 when absent.
                levelNow = jsonObject.optInt("level_now");
                levelOld = jsonObject.optInt("level_old");
                levelMin = jsonObject.optInt("level_min");
                levelMax = jsonObject.optInt("level_max");
                exp = jsonObject.optLong("exp");
                roleName = jsonObject.optString("role_name");
                roleVal = jsonObject.optInt("role_val");
                levelIcon = jsonObject.optString("level_icon");
                sectionIcon = jsonObject.optString("section_icon");
                sectionIconV2 = jsonObject.optString("section_icon_v2");
            }
        }
    }
}
