/*
 * Decodes a user's profile card from a JSON message: plain fields, a nested cardbg style block,
 * label and medal lists, and a role with a level, name and powers. Fields are filled only when the
 * text is valid JSON and xid passes PandaBiz.isValidId; otherwise the method returns false and
 * every field except userId stays as it was. Role reads its own object, and a successful parse
 * replaces the whole role each time.
 */
package tv.panda.live.biz.bean.gift;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.log.Logger;

public class UserInfo {

    private static final String TAG = UserInfo.class.getSimpleName();

    public String roomId;
    public String nickname;
    public String avatar;
    public String userId;
    public String gender;
    public String signature;
    public String isAnchor;
    public int level;
    public String levelIcon;
    public String fansNum;
    public String followNum;
    public String starValue;
    public int roomLevel;
    public String roomLevelIcon;
    /**
     * Stays null until a successful parse, after which optString makes it the empty string if
     * guard is absent.
     */
    public String guard = null;
    public String shareNum;
    public String guardUrl;
    public long exp;
    public long levelMin;
    public long levelMax;
    public int siteLevel;

    public String guardList = "";

    public ArrayList<String> labels;

    public String cardType;

    public String cardTop;

    public String cardBottom;

    public String cardReport;

    public String cardColor;

    /**
     * Empty default that parse keeps when cardbg has no bg value.
     */
    public String cardBackground = "";

    public ArrayList<String> medals;

    public Role role = new Role();

    /**
     * Role.parse overwrites only the keys that are present, so an absent lv or name keeps the
     * current value, and a null object leaves the role untouched.
     */
    public static class Role {

        public Role() {}

        public int level = 0;

        public String name = "";

        public String[] powers = new String[0];

        public Role parse(JSONObject json) {
            if (json != null) {
                level = json.optInt("lv", level);
                name = json.optString("name", name);
                JSONArray array = json.optJSONArray("power");
                if (array != null) {
                    // A present power array replaces the old array with one of the same length,
                    // and entries that are missing become empty strings.
                    powers = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        powers[i] = array.optString(i, "");
                    }
                }
            }
            return this;
        }
    }

    public boolean parse(String msg) {
        boolean result = false;
        JSONObject json = null;

        try {
            json = new JSONObject(msg);
        } catch (JSONException e) {
            // A malformed message is logged, json stays null and the method returns false without
            // touching any field.
            Logger.error(TAG, e);
        }
        if (json != null) {
            // Assigned before validation, so a rejected xid still lands in userId.
            userId = json.optString("xid");

            if (PandaBiz.isValidId(userId)) {
                roomId = json.optString("rid");
                nickname = json.optString("nickName");
                avatar = json.optString("avatar");
                gender = json.optString("gender");
                signature = json.optString("signature");
                isAnchor = json.optString("is_anchor");
                level = json.optInt("level");
                levelIcon = json.optString("levelicon");
                fansNum = json.optString("fansnum");
                followNum = json.optString("follownum");
                starValue = json.optString("starval");
                roomLevel = json.optInt("roomlevel");
                roomLevelIcon = json.optString("roomlevelicon");

                guard = json.optString("guard");
                shareNum = json.optString("sharenum");
                guardUrl = json.optString("guard_url");
                siteLevel = json.optInt("sitelevel");

                exp = json.optLong("exp");
                levelMin = json.optLong("levelmin");
                levelMax = json.optLong("levelmax");

                JSONObject cardbgObj = json.optJSONObject("cardbg");
                if (cardbgObj != null) {
                    cardType = cardbgObj.optString("type");
                    cardTop = cardbgObj.optString("top");
                    cardBottom = cardbgObj.optString("bottom");
                    cardReport = cardbgObj.optString("report");
                    cardColor = cardbgObj.optString("color");
                    cardBackground = cardbgObj.optString("bg", cardBackground);
                }

                JSONArray labelObjs = json.optJSONArray("label");
                // An absent or empty label array leaves labels as it was, which is null on a new
                // instance.
                if (labelObjs != null && labelObjs.length() != 0) {
                    labels = new ArrayList<>();
                    for (int i = 0; i < labelObjs.length(); i++) {
                        String name = labelObjs.optJSONObject(i).optString("name");
                        // The list is fresh and filled in order, so adding at index i appends,
                        // keeping labels in the JSON order; only each entry's name is kept.
                        labels.add(i, name);
                    }
                }

                JSONArray medalObjs = json.optJSONArray("medal");
                if (medalObjs != null && medalObjs.length() != 0) {
                    medals = new ArrayList<>();
                    for (int i = 0; i < medalObjs.length(); i++) {
                        String medal = medalObjs.optString(i);
                        // Unlike labels, empty medal strings are skipped, so medals can be shorter
                        // than the array.
                        if (medal != null && !"".equals(medal)) {
                            medals.add(medal);
                        }
                    }
                }

                // Falls back to the current guardList, which is the empty string by default, when
                // the key is absent.
                guardList = json.optString("guardlist", guardList);

                // A new Role is built each time, so a reply without role resets it to level 0, an
                // empty name and no powers instead of keeping earlier data.
                role = new Role().parse(json.optJSONObject("role"));

                result = true;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints only the basic profile fields under their JSON key names; the card, label, medal,
        // role and level range fields are left out.
        return "XYUserInfo{"
                + "rid='" + roomId + '\'' + ", nickName='"
                + nickname + '\'' + ", avatar='" + avatar + '\'' + ", xid='"
                + userId + '\'' + ", gender='" + gender + '\'' + ", signature='"
                + signature + '\'' + ", is_anchor='" + isAnchor + '\''
                + ", level=" + level + ", levelicon='" + levelIcon + '\''
                + ", fansnum='" + fansNum + '\'' + ", follownum='"
                + followNum + '\'' + ", starval='" + starValue + '\''
                + ", roomlevel=" + roomLevel +
                ", roomlevelicon='" + roomLevelIcon + '\'' +
                ", guard='" + guard + '\'' +
                ", sharenum='" + shareNum + '\'' +
                ", guard_url='" + guardUrl + '\'' + '}';
    }
}
