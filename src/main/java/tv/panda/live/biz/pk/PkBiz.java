/*
 * Fetches PK data from three endpoints and turns each reply into a result for a callback supplied
 * by the caller, using one shared instance. Every fetch builds a URL and hands it to the inherited
 * request with a retrofit callback. On reply it runs parseResponse first, and a false first flag
 * ends handling there. The record and rank fetches copy fields from the "data" object into
 * PkRecordInfo or PkTopInfo and deliver them through post, while the stage fetch passes the raw
 * object on; a missing "data" or summary object becomes Error.UNKNOWN and a transport failure
 * Error.NETWORK, both through notifyError.
 */
package tv.panda.live.biz.pk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.ApiError;
import tv.panda.live.util.Triple3;

/**
 * pk相关接口
 */

public class PkBiz extends PandaBiz {
    /**
     * Created on the first call to getInstance and then shared by all callers.
     */
    private static PkBiz instance;
    private final String logTag = "PkBiz";

    private PkBiz() {
    }

    /**
     * Checks instance once without the lock and again inside it, so two first callers that both
     * see null still construct only one PkBiz under the class monitor.
     */
    public static PkBiz getInstance() {
        if (instance == null) {
            synchronized (PkBiz.class) {
                if (instance == null) {
                    instance = new PkBiz();
                }
            }
        }
        return instance;
    }

    /**
     * 拉取pk记录
     */
    public void fetchPkRecord(final Context context, final String tag, final PkRecordCallback callback) {
        String param = "/ajax_cmic_pkrecord";
        String url = "https://api.m.live.example" + param;
        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // parseResponse also receives the callback; when its first flag is false the reply
                // is dropped here and this method reports nothing further.
                Triple3<Boolean, ApiError, JSONObject> data = parseResponse(response, callback);
                if (!data.first) {
                    return;
                }
                // With no callback the parsed reply is discarded, so nothing is built and no error
                // is reported.
                if (callback != null) {
                    JSONObject obj = data.third;
                    // optJSONObject yields null when "data" is absent or not an object, and that
                    // case is reported as an unknown error.
                    final JSONObject json = obj.optJSONObject("data");
                    if (json == null) {
                        notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                    } else {
                        final PkRecordInfo result = new PkRecordInfo();
                        // success turns true only when "pkInfo" is an object; "list" is optional,
                        // so a reply with "pkInfo" but no "list" still succeeds with an empty
                        // items list.
                        boolean success = false;
                        JSONObject info = json.optJSONObject("pkInfo");
                        if (info != null) {
                            success = true;
                            // Missing numeric keys read as 0 through optInt and missing text keys
                            // as an empty string through optString; for example pkInfo
                            // {"playTotal":10,"winTotal":6,"winRate":"60%"} gives playTotal 10,
                            // winTotal 6 and winRate kept as the text "60%".
                            result.playTotal = info.optInt("playTotal");
                            result.winTotal = info.optInt("winTotal");
                            result.winRate = info.optString("winRate");
                            // "list" sits beside "pkInfo" inside "data", not inside it; items keep
                            // the server order, so a two-element array fills items at indices 0
                            // and 1.
                            JSONArray array = json.optJSONArray("list");
                            if (array != null) {
                                int size = array.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject current = array.optJSONObject(i);
                                    PkRecordInfo.Item item = new PkRecordInfo.Item();
                                    item.rid = current.optString("rid");
                                    item.stat = current.optString("stat");
                                    item.nickName = current.optString("nickName");
                                    item.avatar = current.optString("avatar");
                                    // The JSON keys mix spellings ("hostid", "roomid",
                                    // "person_num", "pk_stat") and must match the server exactly,
                                    // since optString or optInt silently return their defaults on
                                    // a mismatch.
                                    item.hostId = current.optString("hostid");
                                    item.roomId = current.optString("roomid");
                                    item.cname = current.optString("cname");
                                    item.level = current.optInt("level");
                                    item.personNum = current.optString("person_num");
                                    item.pkStat = current.optInt("pk_stat");
                                    // Both fields leave parsing equal, and they are parceled as
                                    // separate ints, so a later change to either one survives a
                                    // trip through a Parcel.
                                    item.pkStatCopy = item.pkStat;
                                    item.status = current.optInt("status");
                                    item.lianmai = current.optInt("lianmai");
                                    result.items.add(item);
                                }
                            }
                        }

                        if (!success) {
                            notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                        } else {
                            // The result goes out through post rather than a direct call to
                            // onRecordLoaded.
                            post(new Runnable() {

                                @Override
                                public void run() {
                                            callback.onRecordLoaded(result);
                                        }
                            });
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Any transport failure maps to Error.NETWORK whatever the Throwable is; the
                // throwable itself is not passed on.
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }

    /**
     * 拉取pk记录结果回调
     */
    public interface PkRecordCallback extends Callback {

        void onRecordLoaded(PkRecordInfo result);

    }

    /**
     * pk记录结果
     */

    public static class PkRecordInfo {

        public int playTotal; // pk总数

        public int winTotal; // 胜利场次

        public String winRate; // 胜率

        /**
         * items starts as an empty list and fetchPkRecord only appends to it, so a reply without
         * "list" leaves it empty rather than null.
         */
        public List<Item> items = new ArrayList<Item>();

        /**
         * Parcelable lets an Item travel in a Bundle or Intent; the Parcel constructor and
         * writeToParcel must handle the same fields in the same order.
         */
        public static class Item implements Parcelable {

            public String rid; // 房间号

            public String stat; // 直播状态

            public String nickName; // 主播昵称

            public String avatar; // 头像url

            public String hostId; // 主播id

            public String roomId; // 直播间号，非房间号

            public String cname; // 直播间名

            public int level; // 主播等级

            public String personNum; // 观看人数

            public int pkStat; // pk结果

            public int pkStatCopy; // pk结果副本，解析时从pkStat复制

            public int status; // pk状态

            public int lianmai; // 是否是连麦

            public Item() {
            }

            /**
             * Reads in exactly the order writeToParcel writes: seven strings, level, personNum,
             * then four ints; a new field must be added at the same position in both places, or
             * every later field is read misaligned.
             */
            public Item(Parcel in) {
                rid = in.readString();
                stat = in.readString();
                nickName = in.readString();
                avatar = in.readString();
                hostId = in.readString();
                roomId = in.readString();
                cname = in.readString();
                level = in.readInt();
                personNum = in.readString();
                pkStat = in.readInt();
                pkStatCopy = in.readInt();
                status = in.readInt();
                lianmai = in.readInt();
            }

            @Override
            public int describeContents() {
                // 0 declares that the parceled data holds no file descriptors, which fits since
                // only strings and ints are written.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(rid);
                dest.writeString(stat);
                dest.writeString(nickName);
                dest.writeString(avatar);
                dest.writeString(hostId);
                dest.writeString(roomId);
                dest.writeString(cname);
                dest.writeInt(level);
                dest.writeString(personNum);
                dest.writeInt(pkStat);
                dest.writeInt(pkStatCopy);
                dest.writeInt(status);
                dest.writeInt(lianmai);
            }

            /**
             * Android looks up this static CREATOR to rebuild Items from a Parcel; newArray lets
             * it allocate typed arrays, such as Item[3] for a parceled list of three.
             */
            public static final Creator<Item> CREATOR = new Creator<Item>() {
                @Override
                public Item createFromParcel(Parcel in) {
                    return new Item(in);
                }

                @Override
                public Item[] newArray(int size) {
                    return new Item[size];
                }
            };
        }

    }

    /**
     * 拉取pk排行榜
     *
     * @param context  Context
     * @param tag      请求tag
     * @param callback 请求结果回调
     */

    public void fetchPkTop(final Context context, final String tag, final PkTopCallback callback) {
        // Follows the same flow as fetchPkRecord; only the path, the summary key and the item
        // fields differ.
        String param = "/ajax_cmic_pktop";
        String url = "https://api.m.live.example" + param;
        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> data = parseResponse(response, callback);
                if (!data.first) {
                    return;
                }

                if (callback != null) {
                    JSONObject obj = data.third;
                    final JSONObject json = obj.optJSONObject("data");
                    if (json == null) {
                        notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                    } else {

                        final PkTopInfo result = new PkTopInfo();
                        boolean success = false;
                        // The summary key here is "pk_info" in snake case, unlike "pkInfo" in the
                        // record reply; without it the whole reply counts as an unknown error even
                        // when "list" is present.
                        JSONObject info = json.optJSONObject("pk_info");
                        if (info != null) {
                            success = true;
                            result.win = info.optInt("win");
                            result.nickName = info.optString("nickName");
                            result.avatar = info.optString("avatar");
                            result.top = info.optInt("top");
                            result.level = info.optInt("level");

                            // Each list entry becomes a PkTopItem in server order; top is read
                            // from the entry, not derived from its index, so gaps or ties in rank
                            // pass through unchanged.
                            JSONArray array = json.optJSONArray("list");
                            if (array != null) {
                                int size = array.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject o = array.optJSONObject(i);
                                    PkTopInfo.PkTopItem item = new PkTopInfo.PkTopItem();
                                    item.rid = o.optString("rid");
                                    item.win = o.optInt("win");
                                    item.top = o.optInt("top");
                                    item.roomid = o.optString("roomid");
                                    item.cname = o.optString("cname");
                                    item.level = o.optInt("level");
                                    item.avatar = o.optString("avatar");
                                    item.personNum = o.optString("person_num");
                                    item.nickName = o.optString("nickName");
                                    item.pkStat = o.optInt("pk_stat");
                                    item.lianmai = o.optInt("lianmai");
                                    item.status = o.optInt("status");
                                    result.items.add(item);
                                }
                            }
                        }

                        if (!success) {
                            notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                        } else {
                            // As with the record result, delivery goes through post.
                            post(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onTopLoaded(result);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }

    /**
     * 拉取pk排行榜结果回调
     */
    public interface PkTopCallback extends Callback {
        void onTopLoaded(final PkTopInfo result);
    }

    /**
     * Plain holder for the rank reply; unlike PkRecordInfo.Item, its PkTopItem is not Parcelable
     * and has no pkStatCopy field.
     */
    public static class PkTopInfo {

        public int win; // 用户的胜利场次

        public String nickName; // 用户昵称
        public String avatar; // 用户头像url

        public int top; // 用户当前排行

        public int level; // 用户等级

        public List<PkTopItem> items = new ArrayList<PkTopItem>();

        public static class PkTopItem {

            public String rid; // 房间号

            public int win; // 胜利次数

            public int top; // 排行位置

            public String roomid; // 直播间id

            public String cname; // 直播间名称

            public int level; // 主播等级

            public String avatar; // 头像url

            public String personNum; // 观看人数

            public String nickName; // 主播昵称

            public int pkStat; // pk结果

            public int lianmai; // 是否是连麦

            public int status; // pk状态
        }

    }

    /**
     * 拉取pk阶段详情
     *
     * @param context  Context
     * @param hostId   主播id
     * @param stage    pk阶段
     * @param tag      请求tag
     * @param callback 请求返回回调
     */

    public void fetchPkStageInfo(final Context context, final String hostId, final int stage, final String tag,
                                 final PkJsonCallback callback) {
        // stage becomes text through "" + stage to fill the second %s, so hostId "h1" with stage 2
        // gives ...?hostid=h1&stage_type=2.
        String url = String.format("https://api.m.live.example/ajax_pk_stage_info?hostid=%s&stage_type=%s", hostId,
                "" + stage);
        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> data = parseResponse(response, callback);
                if (!data.first) {
                    return;
                }

                if (callback != null) {
                    JSONObject obj = data.third;
                    final JSONObject json = obj.optJSONObject("data");
                    if (json == null) {
                        notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                    } else {
                        // Hands over the raw "data" object without post, unlike the
                        // record and rank results.
                        callback.onDataLoaded(json);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }

    /**
     * 拉取pk阶段详情结果回调
     */
    public interface PkJsonCallback extends Callback {
        /**
         * Receives the "data" object itself, because fetchPkStageInfo builds no typed result and
         * the caller reads its fields.
         */
        void onDataLoaded(final JSONObject json);
    }

}
