package tv.panda.live.biz.bean;

import android.util.JsonReader;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.live.biz.bean.gift.HostInfo;
import tv.panda.live.biz.bean.gift.RoomInfo;
import tv.panda.live.biz.bean.gift.VideoInfo;

/**
 * The room's base info: its "hostinfo", "roominfo" and "videoinfo", each read by its bean.
 */
public class EnterRoomInfo {

    public HostInfo hostInfo = new HostInfo();
    public RoomInfo roomInfo = new RoomInfo();
    public VideoInfo videoInfo = new VideoInfo();

    /**
     * Reads the "info" object at the reader's position. A missing part leaves its bean unfilled.
     */
    public void parse(JsonReader reader) throws IOException, JSONException {
        Object info = read(reader);
        if (info instanceof JSONObject) {
            JSONObject json = (JSONObject) info;
            hostInfo.parse(json);
            roomInfo.parse(json);
            videoInfo.parse(json);
        }
    }

    private static Object read(JsonReader reader) throws IOException, JSONException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    object.put(reader.nextName(), read(reader));
                }
                reader.endObject();
                return object;
            case BEGIN_ARRAY:
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) {
                    array.put(read(reader));
                }
                reader.endArray();
                return array;
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return JSONObject.NULL;
            default:
                // numbers are kept as their text; the beans read them with optInt/optString
                return reader.nextString();
        }
    }
}
