/*
 * Runs anchor searches on the live API and reads the logged-in anchor's own room the same way.
 * fetchHostInfo builds a search.deal URL from the session's room id and keeps only the first item
 * found, as a BeanModel. search takes a complete URL from the caller and turns every item into an
 * RtcUser whose toRid is the found room's rid. Both check the envelope with parseResponse first
 * and report network failures as the NETWORK error.
 */
package tv.panda.live.biz.search;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.BeanModel;
import tv.panda.session.AppSession;
import tv.panda.live.biz.bean.rtc.RtcUser;

/**
 * The anchor search of the live API: the caller gives the whole search URL, and the rooms found
 * come back as the anchors to PK or co-stream with.
 */
public class SearchApi extends PandaBiz {
    private static final SearchApi instance = new SearchApi();

    public static SearchApi getInstance() {
        return instance;
    }

    public interface SearchCallback extends Callback {
        void onSuccess(List<RtcUser> users);
    }

    public interface ResultCallback extends Callback {
        void onSuccess(BeanModel beanModel);
    }

    /** The logged-in anchor's own room as the search finds it; a room it does not find is reported as UNKNOWN. */
    public void fetchHostInfo(Context context, String tag, final ResultCallback callback) {
        // The room id is read from AppSession when the call is made, not when the singleton is
        // built.
        request(context, tag, "https://api.live.example/index.php?method=search.deal&roomid=" + AppSession.getInstance().getRoomId(),
                new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                tv.panda.live.util.Triple3<Boolean, tv.panda.live.biz.bean.ApiError, JSONObject> result = parseResponse(response, callback);
                if (!result.first) {
                    return;
                }
                JSONObject data = result.third.optJSONObject("data");
                // item is null when data is missing, when items is missing, or when items is
                // empty, because optJSONObject(0) on an empty array returns null. All three cases
                // fall to the UNKNOWN error below.
                JSONObject item = data == null || data.optJSONArray("items") == null ? null : data.optJSONArray("items").optJSONObject(0);
                if (item == null) {
                    notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                    return;
                }
                final BeanModel bean = new BeanModel();
                bean.rid = item.optString("rid");
                bean.nickName = item.optString("nickName");
                bean.avatar = item.optString("avatar");
                bean.level = item.optInt("level");
                // The category name comes from the answer's cname key; level is an int, 0 when
                // missing.
                bean.cateName = item.optString("cname");
                post(() -> callback.onSuccess(bean));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }

    /**
     * url is used exactly as given, query and all, and tag is passed separately from it.
     */
    public void search(Context context, String tag, String url, final SearchCallback callback) {
        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                tv.panda.live.util.Triple3<Boolean, tv.panda.live.biz.bean.ApiError, JSONObject> result = parseResponse(response, callback);
                if (!result.first) {
                    return;
                }
                JSONObject data = result.third.optJSONObject("data");
                JSONArray items = data == null ? null : data.optJSONArray("items");
                final List<RtcUser> users = new ArrayList<>();
                // An answer without data or items succeeds with an empty list, not an error.
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    RtcUser user = new RtcUser();
                    user.toRid = item.optString("rid");
                    user.nickName = item.optString("nickName");
                    user.avatar = item.optString("avatar");
                    users.add(user);
                }
                post(() -> callback.onSuccess(users));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }
}
