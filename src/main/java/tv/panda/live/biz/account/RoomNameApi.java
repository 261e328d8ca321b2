/*
 * Sends a new room name to the live API as a GET query and reports through RoomNameCallback.
 * Success is posted to the main thread only for errno 0; any other answer has already gone to
 * onFailure inside parseResponse.
 */
package tv.panda.live.biz.account;

import android.content.Context;
import android.net.Uri;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import tv.panda.live.biz.PandaBiz;

/** Renames the logged-in anchor's live room. */
public class RoomNameApi extends PandaBiz {
    private static final RoomNameApi instance = new RoomNameApi();

    public static RoomNameApi getInstance() {
        return instance;
    }

    public interface RoomNameCallback extends Callback {
        void onSuccess();
    }

    public void modifyLiveRoomName(Context context, String tag, String name, final RoomNameCallback callback) {
        // Uri.encode keeps spaces, "&" and non-ASCII characters in the name from breaking the
        // query; "a&b" is sent as "a%26b".
        String url = "https://api.m.live.example/ajax_modify_roomname?name=" + Uri.encode(name);
        request(context, tag, url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (parseResponse(response, callback).first) {
                    post(callback::onSuccess);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure is reported as errno "-2".
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }
}
