/*
 * Parses a chat message: XYMessage fills sender, to and type, then text styling, badge and medal
 * lists and an optional "at" block come from the nested "data" object. The JSON argument must not
 * be null, because the super call dereferences it.
 */
package tv.panda.live.push.message;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessage extends XYMessage {
    private final String tag = ChatMessage.class.getSimpleName();

    public String text;
    public String color;
    public double size;
    public String font;
    public String special;
    public List<String> badges;
    public List<String> medal;
    public AtInfo at;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            text = data.optString("text");
            color = data.optString("color");
            // As with optDouble elsewhere here, a missing "size" leaves NaN, not 0.
            size = data.optDouble("size");
            font = data.optString("font");
            special = data.optString("special");
            JSONArray jsonArray = data.optJSONArray("badges");
            // badges stays null for a missing or empty array, and empty strings are dropped, so
            // ["a","",3] gives ["a","3"] and an all-empty array leaves an empty list.
            if (jsonArray != null && jsonArray.length() > 0) {
                badges = new ArrayList<>();
                String jsonObject1 = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject1 = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(jsonObject1)) {
                        badges.add(jsonObject1);
                    }
                }
            }

            jsonArray = data.optJSONArray("medal");
            // Unlike badges, medal keeps every entry, empty strings included: ["x",""] gives a
            // two-element list; it stays null when the array is missing or empty.
            if (jsonArray != null && jsonArray.length() > 0) {
                medal = new ArrayList<>();
                String jsonObject1 = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject1 = jsonArray.optString(i);
                    medal.add(jsonObject1);
                }
            }
            // has() only checks that the key exists; if "at" is not an object, AtInfo.parse
            // returns early and at is left with null fields.
            if (data.has("at")) {
                at = new AtInfo();
                at.parse(data);
            }
        }
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "TAG='" + tag + '\'' +
                ", text='" + text + '\'' +
                ", color='" + color + '\'' +
                ", size=" + size +
                ", font='" + font + '\'' +
                ", special='" + special + '\'' +
                ", badgeList=" + badges +
                '}';
    }
}
