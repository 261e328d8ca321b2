/*
 * Parses a notice: XYMessage fields first, then text, color, size and font from the nested "data"
 * object.
 */
package tv.panda.live.push.message;

import org.json.JSONObject;

public class NoticeMessage extends XYMessage {

    public String text;
    public String color;
    public int size;
    public String font;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            text = data.optString("text");
            color = data.optString("color");
            // Unlike ChatMessage and BambooMessage, size is an int here: missing gives 0, and a
            // value like 14.5 becomes 14.
            size = data.optInt("size");
            font = data.optString("font");
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", NoticeMessage{" +
                "text='" + text + '\'' +
                ", color='" + color + '\'' +
                ", size=" + size +
                ", font='" + font + '\'' +
                '}';
    }
}
