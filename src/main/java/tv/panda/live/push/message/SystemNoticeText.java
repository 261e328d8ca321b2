/*
 * Reads one text segment's text, color and icon, plus an optional "action" object handed to
 * SystemNoticeAction, whose param ids are filtered by PandaBiz.isValidId.
 */
package tv.panda.live.push.message;

import org.json.JSONObject;

public class SystemNoticeText {
    public String text;
    public String color;
    public SystemNoticeAction action;
    public String icon;

    public void parse(JSONObject jsonObject) {
        text = jsonObject.optString("text");
        color = jsonObject.optString("color");
        JSONObject jsonObjectAction = jsonObject.optJSONObject("action");
        // action stays null unless "action" is a JSON object; icon is read either way.
        if (jsonObjectAction != null) {
            action = new SystemNoticeAction();
            action.parse(jsonObjectAction);
        }
        icon = jsonObject.optString("icon");
    }

    @Override
    public String toString() {
        return "SystemNoticeText{" +
                "text='" + text + '\'' +
                ", color='" + color + '\'' +
                ", action=" + action +
                ", icon='" + icon + '\'' +
                '}';
    }
}
