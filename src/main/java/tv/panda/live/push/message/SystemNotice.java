/*
 * Parses a notice from the top level of the JSON: scalar fields first, then an optional list of
 * text segments and an optional action, delegated to SystemNoticeText and SystemNoticeAction. It
 * does not call super.parse, and the argument must not be null.
 */
package tv.panda.live.push.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告消息
 */
public class SystemNotice extends BaseMessage {

    public String xid;
    public int level;
    public String levelIcon;
    public String text;
    public String color;
    public ArrayList<SystemNoticeText> texts;
    public SystemNoticeAction action;
    public boolean danMuConnected = false;

    @Override
    public void parse(JSONObject jsonObject) {
        xid = jsonObject.optString("xid");
        level = jsonObject.optInt("level");
        levelIcon = jsonObject.optString("levelicon");
        text = jsonObject.optString("text");
        color = jsonObject.optString("color");
        // The explicit fallback keeps danMuConnected false when "isDanMuConnect" is missing.
        danMuConnected = jsonObject.optBoolean("isDanMuConnect", false);
        parseTexts(jsonObject);
        parseAction(jsonObject);
    }

    private void parseTexts(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("texts");
        // texts stays null when the array is missing or empty, so readers must check for null as
        // well as size.
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        texts = new ArrayList<>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            // Entries that are not objects are skipped: [{"text":"a"}, "x", {}] yields two
            // segments, the second with empty text and color.
            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
            if (jsonObject1 == null) {
                continue;
            }
            SystemNoticeText systemNoticeText = new SystemNoticeText();
            // Adding before parsing is harmless, since the list holds the same reference that
            // parse then fills.
            texts.add(systemNoticeText);
            systemNoticeText.parse(jsonObject1);
        }
    }

    private void parseAction(JSONObject jsonObject) {
        // The "action" object is passed on, so id and param are read from inside "action".
        JSONObject actionObject = jsonObject.optJSONObject("action");
        // action stays null when "action" is missing or not an object.
        if (actionObject != null) {
            action = new SystemNoticeAction();
            action.parse(actionObject);
        }
    }

    @Override
    public String toString() {
        return "SystemNotice{" +
                "xid='" + xid + '\'' +
                ", level=" + level +
                ", levelicon='" + levelIcon + '\'' +
                ", text='" + text + '\'' +
                ", color='" + color + '\'' +
                ", texts=" + texts +
                ", action=" + action +
                ", isDanMuConnect=" + danMuConnected +
                '}';
    }
}
