/*
 * Parses a message whose sender, to and type come from XYMessage and whose text, color, size, font
 * and special values come from the nested "data" object.
 */
package tv.panda.live.push.message;

import org.json.JSONObject;

public class BambooMessage extends XYMessage {

    public String text;
    public String color;
    public double size;
    public String font;
    public String special;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            text = data.optString("text");
            color = data.optString("color");
            // optDouble yields NaN when "size" is missing or not numeric, so size is NaN rather
            // than 0 in that case.
            size = data.optDouble("size");
            font = data.optString("font");
            special = data.optString("special");
        }

    }

    @Override
    public String toString() {
        return "BambooMessage{" +
                "text='" + text + '\'' +
                ", color='" + color + '\'' +
                ", size=" + size +
                ", font='" + font + '\'' +
                ", special='" + special + '\'' +
                '}';
    }
}
