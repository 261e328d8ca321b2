/*
 * Singleton client for live-room calls: gift image config, room base info, host category change,
 * share config, the category list, and anchor profile, cover, avatar and host-application calls.
 * Each public method builds a URL and sends it through the inherited request, or for uploads a
 * multipart POST through NetImpl. Every response first goes to the inherited parseResponse with
 * the caller's callback and stops when its first element is false. Missing or unparseable data is
 * reported through notifyError as UNKNOWN, transport failures as NETWORK. Results are handed over
 * through post, except in fetchShareConfig, which calls its callback directly.
 */
package tv.panda.live.biz.liveinfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.EnterRoomInfo;
import tv.panda.live.biz.bean.ApiError;
import tv.panda.live.biz.bean.type.LiveType;
import tv.panda.live.biz.bean.type.LiveTypeInformation;
import tv.panda.live.log.Logger;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.statistic.rbistatistics.utils.PreferenceUtils;
import tv.panda.live.util.Triple3;

/**
 * 获取直播间信息、直播分类信息等
 */
public class LiveInfoBiz extends PandaBiz {

    /**
     * Log tag passed to Logger.error when room info or category parsing throws.
     */
    private final String tagName = LiveInfoBiz.class.getSimpleName();
    private static LiveInfoBiz instance;

    /**
     * Private so that getInstance is the only way to obtain the instance.
     */
    private LiveInfoBiz() {
    }

    /**
     * Creates the instance lazily; the second null check inside the class lock stops two threads
     * that both saw null from each constructing one.
     */
    public static LiveInfoBiz getInstance() {
        if (instance == null) {
            synchronized (LiveInfoBiz.class) {
                if (instance == null) {
                    instance = new LiveInfoBiz();
                }
            }
        }
        return instance;
    }

    /**
     * 获取礼物图片配置资源
     */
    public void fetchGiftImgConfig(Context context, String tag, final GiftImgCallback callback) {
        // Sign stored by the last load that returned a non-empty conf, or the empty string before
        // any such load; it goes out as the sign query value.
        String sign = PreferenceUtils.getString(context, "pd_gift_img_config_sign_key", "");
        String url = String.format("%s/get_imgresource?sign=%s", "https://static.api.m.live.example", sign);

        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> xyResult = parseResponse(response, callback);
                if (xyResult.first.booleanValue()) {
                    JSONObject json;
                    JSONObject data;
                    // optString returns an object value as its JSON text, which is parsed again
                    // below; a missing or empty data field is reported as UNKNOWN by the outer
                    // else.
                    String dataJson = xyResult.third.optString("data");

                    if (!TextUtils.isEmpty(dataJson)) {
                        data = null;
                        // A parse failure only prints the trace and leaves data null, which leads
                        // to the UNKNOWN report below.
                        try {
                            data = new JSONObject(dataJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (data != null) {
                            json = data;
                            String config = json.optString("conf");
                            String sign = json.optString("sign");

                            // Config and sign are written as a pair and only when conf is
                            // non-empty, so an empty conf keeps the previously cached pair while
                            // onGiftImgLoaded still fires.
                            if (!TextUtils.isEmpty(config)) {
                                PreferenceUtils.putString(context, "pd_gift_img_config_key", config);
                                PreferenceUtils.putString(context, "pd_gift_img_config_sign_key", sign);
                            }

                            if (callback != null) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onGiftImgLoaded();
                                    }
                                });
                            }
                        } else {
                            notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                        }
                    } else {
                        notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when no response arrived at all; HTTP and API errors come through
                // onResponse instead.
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });

    }

    /**
     * 获取直播间信息
     */
    public void fetchRoomBaseInfo(Context context, String tag, String roomId, final RoomInfoCallback callback) {
        String url = String.format("%s/ajax_get_liveroom_baseinfo?roomid=%s&type=json", "https://api.m.live.example", roomId);
        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // When the first element is false nothing further happens here; parseResponse has
                // already been given the callback.
                Triple3<Boolean, ApiError, JSONObject> xyResult = parseResponse(response, callback);
                if (xyResult.first.booleanValue()) {
                    String data = xyResult.third.optString("data");

                    // The data text is handed straight to the streaming parser; a missing data
                    // field gives the empty string and UNKNOWN.
                    if (TextUtils.isEmpty(data)) {
                        notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                    } else {
                        // Final so the Runnable below can capture it; it is delivered only when
                        // parseRoomInfo returns true.
                        final EnterRoomInfo enterRoomInfo = new EnterRoomInfo();
                        boolean ret = parseRoomInfo(data, enterRoomInfo);
                        if (!ret) {
                            notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                        } else if (callback != null) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onRoomInfo(enterRoomInfo);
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
     * 解析直播间信息
     *
     * @param enterRoomInfo 直播间信息
     */
    private boolean parseRoomInfo(final String data, final EnterRoomInfo enterRoomInfo) {
        // Streams data with JsonReader and expects a top-level object; only a member named info is
        // handed to EnterRoomInfo.parse. Any exception, such as malformed text or a top-level
        // array, is logged and gives false. Example: {"errno":0,"info":{...}} skips errno and
        // parses info.
        boolean success;
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes("UTF-8"));
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
            reader.beginObject();
            while (reader.hasNext()) {
                String strName = reader.nextName();
                // The name match ignores case, so Info or INFO also feed enterRoomInfo; a repeated
                // info member is parsed into the same object again.
                if ("info".equalsIgnoreCase(strName)) {
                    enterRoomInfo.parse(reader);
                } else {
                    // Skipping keeps the reader positioned at the next name, so unknown members of
                    // any shape are passed over.
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            success = true;
        } catch (Exception e) {
            Logger.error(tagName, e);
            success = false;
        }
        return success;
    }

    /**
     * 修改主播信息
     *
     * @param cate 分类ID
     */
    public void modifyHostInfo(Context context, String tag, String cate, final ModifyHostCallback callback) {
        String url = "https://api.m.live.example/ajax_modify_hostinfo?cate=" + cate;
        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> xyResult = parseResponse(response, callback);
                // Success needs only the first element; the body's data is not read, and with a
                // null callback nothing is posted.
                if (xyResult.first.booleanValue() && callback != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onHostModified();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });

    }

    /**
     * 获取分享配置
     */
    public void fetchShareConfig(Context context, String tag, final ShareConfigCallback callback) {
        String url = "https://m.live.example/activity/shareconf.json";
        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> xyResult = parseResponse(response, callback);
                if (xyResult.first.booleanValue()) {
                    // Here data must be a JSON object; a string or a missing value gives null and
                    // UNKNOWN.
                    JSONObject json = xyResult.third.optJSONObject("data");
                    if (json == null) {
                        notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                    } else {
                        // A missing content key yields the empty string, which is still delivered.
                        String conf = json.optString("content");
                        if (callback != null) {
                            // Called directly inside onResponse without post, unlike the other
                            // success paths in this class.
                            callback.onShareConfig(conf);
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
     * 获取房间分类列表
     */
    public void fetchCateShow(Context context, String tag, final LiveTypeCallback callback) {
        String url = "https://api.m.live.example/index.php?method=category.cateshow&type=1";

        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> xyResult = parseResponse(response, callback);
                if (xyResult.first.booleanValue()) {
                    // Read as text and parsed as a JSON array by parseLiveTypes.
                    String data = xyResult.third.optString("data");

                    if (TextUtils.isEmpty(data)) {
                        notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                    } else {
                        final List<LiveTypeInformation> beanList = new ArrayList<>();
                        // On false the partly filled list is dropped and UNKNOWN is reported
                        // instead.
                        boolean ret = parseLiveTypes(data, beanList);
                        if (ret) {
                            if (callback != null) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onLiveTypes(beanList);
                                    }
                                });
                            }
                        } else {
                            notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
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
     * Fills beanList from JSON array text: each object element becomes one LiveTypeInformation
     * whose liveType comes from the element itself and whose list holds the parsed entries of its
     * list array; non-object elements are skipped. Example: [{"cname":"a","list":[{...},{...}]},
     * 5] adds one entry with two sub-types and ignores 5. Returns false only when an exception is
     * thrown, for example when data is not an array; entries added before that stay in beanList.
     */
    private boolean parseLiveTypes(String data, List<LiveTypeInformation> beanList) {
        boolean success;
        try {
            JSONArray json = new JSONArray(data);

            int size = json.length();
            JSONObject cate;
            for (int i = 0; i < size; ++i) {
                cate = json.optJSONObject(i);
                if (cate == null) {
                    continue;
                }
                LiveTypeInformation liveTypeBean = new LiveTypeInformation();
                liveTypeBean.liveType = parseLiveType(cate);
                JSONArray adArr = cate.optJSONArray("list");
                // A missing or empty list array leaves the entry's list as it was constructed.
                if (adArr != null && adArr.length() > 0) {
                    ArrayList<LiveType> listBeans = parseLiveTypeList(adArr);
                    if (listBeans != null && listBeans.size() > 0) {
                        liveTypeBean.list.addAll(listBeans);
                    }
                }
                beanList.add(liveTypeBean);
            }
            success = true;
        } catch (Exception e) {
            Logger.error(tagName, e);
            success = false;
        }
        return success;
    }

    /**
     * Returns a new list, empty when adArr is null or empty; non-object elements parse to null and
     * are left out.
     */
    private ArrayList<LiveType> parseLiveTypeList(JSONArray adArr) {
        ArrayList<LiveType> liveTypeList = new ArrayList<>();
        if (adArr != null && adArr.length() > 0) {
            LiveType liveType;
            int sizeIndex = adArr.length();
            for (int i = 0; i < sizeIndex; ++i) {
                liveType = parseLiveType(adArr.optJSONObject(i));
                if (liveType != null) {
                    liveTypeList.add(liveType);
                }
            }
        }
        return liveTypeList;
    }

    /**
     * Returns null for a null object. cname and ename become empty strings when absent, and expand
     * becomes Integer.MAX_VALUE when missing or not numeric, which keeps it apart from a real 0.
     */
    private LiveType parseLiveType(JSONObject json) {
        LiveType obj;

        if (json == null) {
            obj = null;
        } else {
            obj = new LiveType();
            obj.cname = json.optString("cname");
            obj.ename = json.optString("ename");
            obj.expand = json.optInt("expand", Integer.MAX_VALUE);
        }

        return obj;
    }

    /**
     * 主播资料: avatar, name, coins, fans, levels, top contributors and the room
     */
    public void fetchAnchorDetail(Context context, String tag, DataCallback callback) {
        // A null body makes requestData issue a plain request.
        requestData(context, tag, "https://api.m.live.example/ajax_anchor_detail", null, callback);
    }

    /**
     * 修改直播间公告
     */
    public void updateAnnouncement(Context context, String tag, String notice, DataCallback callback) {
        // The notice is URL-encoded as UTF-8 before it is put in the query.
        requestData(context, tag, "https://api.m.live.example/ajax_update_notice?notice=" + encode(notice), null, callback);
    }

    /**
     * 修改直播间名称
     */
    public void updateRoomName(Context context, String tag, String name, DataCallback callback) {
        requestData(context, tag, "https://api.m.live.example/ajax_update_roomname?name=" + encode(name), null, callback);
    }

    /**
     * 上传直播间封面 (a JPEG); the answer holds the cover and its audit state
     */
    public void uploadCover(Context context, String tag, File image, DataCallback callback) {
        // Passing a body switches requestData to the multipart POST path.
        requestData(context, tag, "https://api.m.live.example/ajax_upload_cover", imageBody(image), callback);
    }

    /**
     * 封面审核状态
     */
    public void fetchCoverStatus(Context context, String tag, DataCallback callback) {
        requestData(context, tag, "https://api.m.live.example/ajax_cover_status", null, callback);
    }

    /**
     * 上传头像 (a JPEG)
     */
    public void uploadAvatar(Context context, String tag, File image, DataCallback callback) {
        requestData(context, tag, "https://api.m.live.example/ajax_upload_avatar", imageBody(image), callback);
    }

    /**
     * 申请成为主播 (实名认证): real name, ID card number and the chosen live category
     */
    public void applyHost(Context context, String tag, String name, String idCard, String cate, DataCallback callback) {
        // All three values are encoded separately and joined as query parameters.
        requestData(context, tag, "https://api.m.live.example/ajax_sesame_apply?name=" + encode(name)
                + "&idcard=" + encode(idCard) + "&cate=" + encode(cate), null, callback);
    }

    /**
     * 主播申请的审核结果
     */
    public void fetchApplyResult(Context context, String tag, DataCallback callback) {
        requestData(context, tag, "https://api.m.live.example/ajax_sesame_result", null, callback);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch only turns a checked
     * exception that does not occur into an unchecked one.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a form with a single part named file, carrying the file's name and labelled
     * image/jpeg whatever its contents; OkHttp reads the file when the body is written, so it must
     * still exist then.
     */
    private static MultipartBody imageBody(File image) {
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", image.getName(), RequestBody.create(MediaType.parse("image/jpeg"), image))
                .build();
    }

    /**
     * GET of the url, or a POST of the body when there is one; the answer's data object goes to
     * onData, a missing one is reported as UNKNOWN.
     */
    private void requestData(Context context, String tag, String url, MultipartBody body, final DataCallback callback) {
        // Delivers data only when it is a JSON object; an array, a string or a missing key all
        // count as missing and report UNKNOWN.
        retrofit2.Callback<ResponseBody> answer = new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> result = parseResponse(response, callback);
                if (result.first.booleanValue()) {
                    final JSONObject data = result.third.optJSONObject("data");
                    if (data == null) {
                        notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                    } else if (callback != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onData(data);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        };
        // No body means a plain request; a body goes through NetImpl.postAsync with the same
        // answer callback, so both paths report errors and data the same way.
        if (body == null) {
            request(context, tag, url, answer);
        } else {
            NetImpl.getInstance().postAsync(context, tag, url, null, null, false, null, body, false, answer);
        }
    }

    /**
     * 礼物图片配置的回调
     */
    public interface GiftImgCallback extends Callback {
        /**
         * Called after any load whose data parsed as an object, whether or not a new config was
         * saved.
         */
        void onGiftImgLoaded();
    }

    /**
     * Receives the filled EnterRoomInfo once parseRoomInfo has succeeded.
     */
    public interface RoomInfoCallback extends Callback {
        void onRoomInfo(EnterRoomInfo enterRoomInfo);
    }

    public interface ModifyHostCallback extends Callback {
        void onHostModified();
    }

    public interface ShareConfigCallback extends Callback {
        void onShareConfig(String conf);
    }

    /**
     * Receives one LiveTypeInformation per object element of the category array.
     */
    public interface LiveTypeCallback extends Callback {
        void onLiveTypes(List<LiveTypeInformation> beanList);
    }

    /**
     * Used by every requestData caller; receives the answer's data object.
     */
    public interface DataCallback extends Callback {
        void onData(JSONObject data);
    }

}
