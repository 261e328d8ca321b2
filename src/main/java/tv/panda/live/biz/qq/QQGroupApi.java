/*
 * Manages the logged-in anchor's QQ fan groups through one API host: the list, add or edit, and
 * delete. Each of the three calls builds its URL and hands it, with a Reader, to send. send issues
 * the request with the URL also as its tag, checks the envelope with parseResponse, and runs the
 * Reader only when that check passes. The list Reader turns the data array into beans, while the
 * add, edit and delete Readers just post onSuccess. A network failure becomes the NETWORK error on
 * the same callback.
 */
package tv.panda.live.biz.qq;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.qq.QQGroupBean;

/**
 * The logged-in anchor's QQ fan groups: the list, adding one, changing one (found by its former
 * number) and deleting one.
 */
public class QQGroupApi extends PandaBiz {
    private static final String API = "https://api.m.live.example";
    private static final QQGroupApi instance = new QQGroupApi();

    public static QQGroupApi getInstance() {
        return instance;
    }

    public interface ListCallback extends Callback {
        void onSuccess(List<QQGroupBean> groups);
    }

    public interface DoneCallback extends Callback {
        void onSuccess();
    }

    public void fetchList(Context context, final ListCallback callback) {
        send(context, API + "/ajax_qqgroup_list", callback, data -> {
            List<QQGroupBean> groups = new ArrayList<>();
            JSONArray array = data.optJSONArray("data");
            // A missing data array ends the loop at once, so the callback gets an empty list
            // rather than an error.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                QQGroupBean bean = new QQGroupBean();
                bean.name = json.optString("name");
                bean.number = json.optString("number");
                bean.link = json.optString("link");
                groups.add(bean);
            }
            post(() -> callback.onSuccess(groups));
        });
    }

    /** Adds the group, or changes the group whose number was oldNumber when that is given. */
    public void save(Context context, String oldNumber, QQGroupBean group, final DoneCallback callback) {
        // Example: oldNumber "12345" gives
        // /ajax_qqgroup_edit?old=12345&name=...&number=...&link=..., and a null oldNumber gives
        // /ajax_qqgroup_add?name=.... Each value goes through Uri.encode, so a space or & in a
        // name stays inside its own parameter.
        String url = API + (oldNumber == null ? "/ajax_qqgroup_add?" : "/ajax_qqgroup_edit?old=" + Uri.encode(oldNumber) + "&")
                + "name=" + Uri.encode(group.name) + "&number=" + Uri.encode(group.number) + "&link=" + Uri.encode(group.link);
        // Add and edit share one answer handling: the data is ignored and onSuccess is posted.
        send(context, url, callback, data -> post(callback::onSuccess));
    }

    public void delete(Context context, String number, final DoneCallback callback) {
        // The number is Uri.encoded, so any character in it stays inside the number parameter.
        send(context, API + "/ajax_qqgroup_del?number=" + Uri.encode(number), callback, data -> post(callback::onSuccess));
    }

    private interface Reader {
        void read(JSONObject json);
    }

    /**
     * Shared by the three calls. The URL doubles as the request tag, and reader gets the whole
     * envelope JSON (result.third), not just its data.
     */
    private void send(Context context, String url, final Callback callback, final Reader reader) {
        request(context, url, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                tv.panda.live.util.Triple3<Boolean, tv.panda.live.biz.bean.ApiError, JSONObject> result = parseResponse(response, callback);
                if (result.first) {
                    reader.read(result.third);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }
}
