package tv.panda.live.push.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.panda.live.biz.PandaBiz;

public class SystemNoticeAction {
    public String id;
    public ArrayList<String> params;

    public void parse(JSONObject jsonObject) {
        // id becomes an empty string when absent.
        id = jsonObject.optString("id");
        JSONArray paramJSONArray = jsonObject.optJSONArray("param");
        // params stays null when "param" is missing or empty. It can still end up an empty list if
        // no entry passes PandaBiz.isValidId.
        if (paramJSONArray == null || paramJSONArray.length() == 0) {
            return;
        }
        params = new ArrayList<>();
        for (int j = 0; j < paramJSONArray.length(); j++) {
            // This local id shadows the field. The field keeps the value read above.
            String id = paramJSONArray.optString(j);
            if (PandaBiz.isValidId(id)) {
                params.add(id);
            }
        }
    }

    @Override
    public String toString() {
        return "SystemNoticeAction{" +
                "id='" + id + '\'' +
                ", paramList=" + params +
                '}';
    }
}
