/*
 * Parses a gift message: XYMessage reads sender, to and type, then gift details, the host_nick and
 * host_head values, level figures and badge and medal lists come from the nested "data" object.
 * Missing numeric keys become 0 and missing strings become empty, as the opt getters fall back to
 * those values. toString prepends the XYMessage text and labels each value with its JSON key.
 */
package tv.panda.live.push.message;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftMessage extends XYMessage {

    public String giftId;
    public int giftExp;
    public String giftName;
    public int giftType;
    public int count;
    public int combo;
    public int comboAction;
    public String head;
    public long roomOrder;
    public String hostNick;
    public String hostHead;
    public int levelOld;
    public int levelNow;
    public int levelMin;
    public int levelMax;
    public long exprAll;
    public long giftAll;
    public String levelIcon;
    public String special;
    public List<String> badges;
    public List<String> medal;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        // Without "data", only the XYMessage fields are set and every gift field keeps its
        // default: null for strings and lists, 0 for numbers.
        if (data != null) {
            giftId = data.optString("gift_id");
            // optInt gives 0 when the key is absent and coerces a numeric string such as "5" to 5.
            giftExp = data.optInt("gift_exp");
            giftName = data.optString("gift_name");
            giftType = data.optInt("gift_type");
            count = data.optInt("count");
            combo = data.optInt("combo");
            // comboAction is read from the key "cmbact"; renaming either side breaks the mapping.
            comboAction = data.optInt("cmbact");
            head = data.optString("head");
            // room_order, expr_all and gift_all use optLong, so they can hold values beyond the
            // int range the other counters are read with.
            roomOrder = data.optLong("room_order");
            hostNick = data.optString("host_nick");
            hostHead = data.optString("host_head");
            levelOld = data.optInt("level_old");
            levelNow = data.optInt("level_now");
            levelMin = data.optInt("level_min");
            levelMax = data.optInt("level_max");
            exprAll = data.optLong("expr_all");
            giftAll = data.optLong("gift_all");
            levelIcon = data.optString("level_icon");
            special = data.optString("special");
            JSONArray jsonArray = data.optJSONArray("badges");
            // Same rules as ChatMessage: badges stays null when the array is absent or empty, and
            // empty strings are skipped.
            if (jsonArray != null && jsonArray.length() > 0) {
                badges = new ArrayList<String>();
                String item = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    item = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(item)) {
                        badges.add(item);
                    }
                }
            }
            jsonArray = data.optJSONArray("medal");
            // medal keeps every entry, including empty strings, and stays null when the array is
            // absent or empty.
            if (jsonArray != null && jsonArray.length() > 0) {
                medal = new ArrayList<String>();
                String item = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    item = jsonArray.optString(i);
                    medal.add(item);
                }
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", GiftMessage{" +
                "gift_id='" + giftId + '\'' +
                ", gift_exp=" + giftExp +
                ", gift_name='" + giftName + '\'' +
                ", gift_type=" + giftType +
                ", count=" + count +
                ", combo=" + combo +
                ", cmbact=" + comboAction +
                ", head='" + head + '\'' +
                ", room_order=" + roomOrder +
                ", host_nick='" + hostNick + '\'' +
                ", host_head='" + hostHead + '\'' +
                ", level_old=" + levelOld +
                ", level_now=" + levelNow +
                ", level_min=" + levelMin +
                ", level_max=" + levelMax +
                ", expr_all=" + exprAll +
                ", gift_all=" + giftAll +
                ", level_icon='" + levelIcon + '\'' +
                '}';
    }
}
