/*
 * Adapts the room calls to the host page's callback shapes. enterRoom makes its own GET and reads
 * the envelope through parseResponse, then digs the room out of data.info.roominfo. The share
 * config, category list and category change are handed to LiveInfoBiz, and its results are
 * forwarded, reshaped only for the category list. Those three forward without a post of their own,
 * so they run on whatever thread LiveInfoBiz calls back on.
 */
package tv.panda.live.biz.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Response;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.ApiError;
import tv.panda.live.biz.bean.RoomInfoResponse;
import tv.panda.live.biz.bean.type.LiveType;
import tv.panda.live.biz.bean.type.LiveTypeInformation;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.util.Triple3;

/**
 * The host page's room calls, in the shape the host page takes them: the room's name and category
 * from its base info, and LiveInfoBiz's share config, category list and category change.
 */
public class LiveApi extends PandaBiz {
    private static final LiveApi instance = new LiveApi();

    public static LiveApi getInstance() {
        return instance;
    }

    public interface RoomInfoCallback extends Callback {
        void onSuccess(RoomInfoResponse response);
    }

    public interface StringCallback extends Callback {
        void onSuccess(String value);
    }

    /** Category names and their ids, as parallel lists. */
    public interface ListCallback extends Callback {
        void onSuccess(List<String> names, List<String> ids);
    }

    public interface EmptyCallback extends Callback {
        void onSuccess();
    }

    /** The room's name and category, from the live API's room base info. */
    public void enterRoom(Context context, String tag, String roomId, final RoomInfoCallback callback) {
        String url = "https://api.m.live.example/ajax_get_liveroom_baseinfo?roomid=" + roomId + "&type=json";
        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> result = parseResponse(response, callback);
                // parseResponse has already posted the failure to callback, so returning here
                // keeps it from being reported twice.
                if (!result.first) {
                    return;
                }
                // Any level of data.info.roominfo may be absent; a null at any step reports
                // UNKNOWN ("-1") instead of throwing.
                JSONObject data = result.third.optJSONObject("data");
                JSONObject info = data == null ? null : data.optJSONObject("info");
                JSONObject room = info == null ? null : info.optJSONObject("roominfo");
                if (room == null) {
                    notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                    return;
                }
                // optString gives "" for a missing key, so name, cateId and cateName are never
                // null.
                final RoomInfoResponse answer = new RoomInfoResponse();
                answer.data.name = room.optString("name");
                answer.data.cateId = room.optString("cate");
                answer.data.cateName = room.optString("cate_name");
                // onResponse runs on a NetImpl worker thread, so the result is posted to the main
                // thread.
                post(() -> callback.onSuccess(answer));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }

    public void getShareInfo(Context context, String tag, final StringCallback callback) {
        LiveInfoBiz.getInstance().fetchShareConfig(context, tag, new LiveInfoBiz.ShareConfigCallback() {
            @Override
            public void onShareConfig(String conf) {
                callback.onSuccess(conf);
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                callback.onFailure(errno, errmsg);
            }
        });
    }

    /** Every category and sub-category the anchor can choose. */
    public void getAllSubcate(Context context, String tag, final ListCallback callback) {
        LiveInfoBiz.getInstance().fetchCateShow(context, tag, new LiveInfoBiz.LiveTypeCallback() {
            @Override
            public void onLiveTypes(List<LiveTypeInformation> list) {
                // The two lists are built in step so that names.get(i) pairs with ids.get(i); the
                // id is the ename.
                List<String> names = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                // Each category is followed by its own sub-categories: category A with A1 and A2,
                // then B with none, gives names [A, A1, A2, B].
                for (LiveTypeInformation info : list) {
                    names.add(info.liveType.cname);
                    ids.add(info.liveType.ename);
                    for (LiveType sub : info.list) {
                        names.add(sub.cname);
                        ids.add(sub.ename);
                    }
                }
                // Called on LiveInfoBiz's callback thread, with no post here.
                callback.onSuccess(names, ids);
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                callback.onFailure(errno, errmsg);
            }
        });
    }

    public void modifyHostInfo(Context context, String tag, String cate, final EmptyCallback callback) {
        // cate goes through to LiveInfoBiz unchanged, and its success and failure are forwarded as
        // they are.
        LiveInfoBiz.getInstance().modifyHostInfo(context, tag, cate, new LiveInfoBiz.ModifyHostCallback() {
            @Override
            public void onHostModified() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                callback.onFailure(errno, errmsg);
            }
        });
    }
}
