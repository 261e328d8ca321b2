/*
 * Reads a room's gift ranks and the anchor room's manager and ban lists, and takes away a manager
 * role or a ban. It uses two hosts: the rank host for the week and total ranks, and the API host
 * for the rest. The public calls only build URLs; three private helpers do the requests, each
 * passing the URL as its own tag and checking the envelope with parseResponse before reading
 * anything. rank reads data as an array of rank entries, list reads data as an object with items
 * and total, and command ignores the data and posts the success Runnable. A network failure is
 * reported as the NETWORK error on the caller's callback.
 */
package tv.panda.live.biz.rank;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.ApiError;
import tv.panda.live.panda.giftrank.RankBean;
import tv.panda.live.util.Triple3;

/**
 * The anchor room's people: the gift senders' week and total ranks of a room; its room managers and
 * the users banned from its chat, page by page, and taking a manager's role or a ban away (the
 * logged-in anchor's room).
 */
public class GiftRankRepository extends PandaBiz {
    private static final String API = "https://api.m.live.example";
    private static final String RANK = "https://rank.streaming.example";
    private static final GiftRankRepository instance = new GiftRankRepository();

    public static GiftRankRepository getInstance() {
        return instance;
    }

    /** A user of a list: the room manager or the banned user. */
    public static class UserItem {
        public String rid;
        public String nickName;
        public String avatar;
    }

    public interface RoomListCallback extends Callback {
        void onSuccess(List<UserItem> rooms, int total);
    }

    public interface RankCallback extends Callback {
        void onSuccess(List<RankBean> rank);
    }

    public interface CancelManagerCallback extends Callback {
        void onSuccess();
    }

    public interface CancelBanCallback extends Callback {
        void onSuccess();
    }

    /** The week's rank of room rid. */
    public void requestFirstTabRank(Context context, String rid, RankCallback callback) {
        // The week and total tab calls differ only in the rank path; both share rank's parsing.
        rank(context, RANK + "/room_weekly_rank?anchor_id=" + rid, callback);
    }

    /** The all-time rank of room rid. */
    public void requestOtherTabRank(Context context, String rid, RankCallback callback) {
        rank(context, RANK + "/room_total_rank?anchor_id=" + rid, callback);
    }

    /**
     * Each rank entry maps xid to uid and level as ints (0 when missing), and nickName and avatar
     * as strings.
     */
    private void rank(Context context, String url, final RankCallback callback) {
        request(context, url, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> result = parseResponse(response, callback);
                if (!result.first) {
                    return;
                }
                JSONArray array = result.third.optJSONArray("data");
                final List<RankBean> rank = new ArrayList<>();
                // A missing data array leaves the loop at once, so the callback gets an empty rank
                // instead of an error.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    RankBean bean = new RankBean();
                    bean.uid = json.optInt("xid");
                    bean.nickname = json.optString("nickName");
                    bean.avatar = json.optString("avatar");
                    bean.level = json.optInt("level");
                    rank.add(bean);
                }
                post(() -> callback.onSuccess(rank));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }

    /**
     * page and pageSize go out as pageno and pagenum. list passes back the server's total
     * alongside this page's items.
     */
    public void getManagerList(Context context, int page, int pageSize, RoomListCallback callback) {
        list(context, API + "/room_manager_list?pageno=" + page + "&pagenum=" + pageSize, callback);
    }

    public void getBannedList(Context context, int page, int pageSize, RoomListCallback callback) {
        list(context, API + "/room_forbid_list?pageno=" + page + "&pagenum=" + pageSize, callback);
    }

    /** Takes the role (60: room manager) from user rid in the room. */
    public void cancelManager(Context context, int role, String roomId, String rid, final CancelManagerCallback callback) {
        // The role is sent as given. callback::onSuccess becomes the Runnable that command posts
        // once the answer checks out.
        command(context, API + "/room_remove_role?roomid=" + roomId + "&rid=" + rid + "&role=" + role, callback, callback::onSuccess);
    }

    public void cancelBan(Context context, String roomId, String rid, final CancelBanCallback callback) {
        command(context, API + "/room_remove_forbid?roomid=" + roomId + "&rid=" + rid, callback, callback::onSuccess);
    }

    /**
     * Expects data to be an object holding items and total. With no data object the callback still
     * succeeds, with an empty list and total 0.
     */
    private void list(Context context, String url, final RoomListCallback callback) {
        request(context, url, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Triple3<Boolean, ApiError, JSONObject> result = parseResponse(response, callback);
                if (!result.first) {
                    return;
                }
                JSONObject data = result.third.optJSONObject("data");
                final List<UserItem> items = new ArrayList<>();
                JSONArray array = data == null ? null : data.optJSONArray("items");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    UserItem item = new UserItem();
                    item.rid = json.optString("rid");
                    item.nickName = json.optString("nickName");
                    item.avatar = json.optString("avatar");
                    items.add(item);
                }
                // Example: data {items:[a,b], total:37} gives two UserItems and total 37, and a
                // data object without total gives 0.
                final int total = data == null ? 0 : data.optInt("total");
                post(() -> callback.onSuccess(items, total));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }

    /**
     * For calls whose answer carries nothing to read. A good envelope posts onSuccess; a failed
     * one stops here without running it.
     */
    private void command(Context context, String url, final Callback callback, final Runnable onSuccess) {
        request(context, url, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (parseResponse(response, callback).first) {
                    post(onSuccess);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }
}
