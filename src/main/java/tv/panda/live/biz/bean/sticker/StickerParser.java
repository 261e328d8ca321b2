/*
 * Turns JSON sticker replies into Sticker objects. parse takes an object that is already parsed
 * and keeps authseq plus the data array, while parseList starts from raw text through
 * toJsonObject; both map each data entry through parseSticker.
 */
package tv.panda.live.biz.bean.sticker;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.live.log.Logger;

public class StickerParser {

    private static final String TAG = StickerParser.class.getSimpleName();

    public static StickerList parse(JSONObject json) {
        StickerList info = new StickerList();
        info.authSeq = json.optString("authseq");
        // stickers is null, not empty, when data is absent or has no elements.
        info.stickers = parseStickers(json);
        return info;
    }

    private static ArrayList<Sticker> parseStickers(JSONObject json) {
        ArrayList<Sticker> stickers = null;
        JSONArray jsonArray = json.optJSONArray("data");
        if (jsonArray != null && jsonArray.length() >= 1) {
            stickers = new ArrayList<Sticker>();
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Entries that are not objects come back null from optJSONObject and are skipped,
                // as are empty objects, which parseSticker turns into null.
                if (jsonObject != null) {
                    Sticker sticker = parseSticker(jsonObject);
                    if (sticker != null) {
                        stickers.add(sticker);
                    }
                }
            }
        }
        return stickers;
    }

    public static ArrayList<Sticker> parseList(String json) {
        // Unlike parseStickers, this always returns a list, which is empty for blank or malformed
        // text or a missing data array.
        ArrayList<Sticker> stickers = new ArrayList<Sticker>();
        JSONObject jsonObject = toJsonObject(json);
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject jsonObjectData = jsonArray.optJSONObject(i);
                    if (jsonObjectData != null) {
                        Sticker sticker = parseSticker(jsonObjectData);
                        if (sticker != null) {
                            stickers.add(sticker);
                        }
                    }
                }
            }
        }
        return stickers;
    }

    private static Sticker parseSticker(JSONObject json) {
        Sticker sticker = null;
        // An empty object such as {} yields null so callers drop it; every other object gives a
        // Sticker whose absent keys read as empty strings.
        if (json != null && json.length() > 0) {
            sticker = new Sticker();
            sticker.englishName = json.optString("ename");
            sticker.name = json.optString("cname");
            sticker.description = json.optString("desc");
            sticker.imageUrl = json.optString("img");
            sticker.bigImageUrl = json.optString("bigimg");
            sticker.downloadUrl = json.optString("downloadurl");
            sticker.md5 = json.optString("md5");
            sticker.enabled = json.optString("isable");
        }
        return sticker;
    }

    public static JSONObject toJsonObject(String json) {
        JSONObject jsonObject = null;
        // Blank input returns null without parsing, and malformed text is logged and also returns
        // null.
        if (!TextUtils.isEmpty(json)) {
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                Logger.error(TAG, e);
            }
        }
        return jsonObject;
    }

}
