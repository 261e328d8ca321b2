/*
 * Each of the four actions builds a path with roomid and rid as query values, plus role for
 * removeRole. It hands the path to command, which GETs it on the API base. The action's own
 * onSuccess is posted to the main thread only when the answer has errno 0. Other answers reach
 * onFailure through parseResponse, and transport failures reach it as errno "-2".
 */
package tv.panda.live.biz.manager;

import android.content.Context;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import tv.panda.live.biz.PandaBiz;

/**
 * What the anchor does to a viewer of the room from the user card: make or unmake a room manager,
 * ban from the chat or lift the ban.
 */
public class RoomManagerApi extends PandaBiz {
    private static final String API = "https://api.m.live.example";
    private static final RoomManagerApi instance = new RoomManagerApi();

    public static RoomManagerApi getInstance() {
        return instance;
    }

    public interface SetManagerCallback extends Callback {
        void onSuccess();
    }

    public interface RemoveForbidCallback extends Callback {
        void onSuccess();
    }

    public interface ForbidSpeakCallback extends Callback {
        void onSuccess();
    }

    public interface RemoveRoleCallback extends Callback {
        void onSuccess();
    }

    public void setRoomManager(Context context, String tag, String roomId, String rid, SetManagerCallback callback) {
        // callback must not be null, because callback::onSuccess is a bound method reference and
        // its receiver is evaluated here, before any request is made.
        command(context, tag, "/room_set_manager?roomid=" + roomId + "&rid=" + rid, callback, callback::onSuccess);
    }

    public void removeForbid(Context context, String tag, String roomId, String rid, RemoveForbidCallback callback) {
        command(context, tag, "/room_remove_forbid?roomid=" + roomId + "&rid=" + rid, callback, callback::onSuccess);
    }

    public void forbidSpeak(Context context, String tag, String roomId, String rid, ForbidSpeakCallback callback) {
        command(context, tag, "/room_forbid?roomid=" + roomId + "&rid=" + rid, callback, callback::onSuccess);
    }

    /** Takes the role (60: room manager) from user rid. */
    public void removeRole(Context context, String tag, int role, String roomId, String rid, RemoveRoleCallback callback) {
        // role is appended as a decimal number, so role 60 gives "&role=60".
        command(context, tag, "/room_remove_role?roomid=" + roomId + "&rid=" + rid + "&role=" + role, callback, callback::onSuccess);
    }

    /**
     * Failures go to callback, while success runs the separate onSuccess Runnable. This lets the
     * four callback interfaces, each with its own onSuccess, share one request path.
     */
    private void command(Context context, String tag, String path, final Callback callback, final Runnable onSuccess) {
        request(context, tag, API + path, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (parseResponse(response, callback).first) {
                    // onResponse runs on a NetImpl worker thread, so onSuccess is moved to the
                    // main thread.
                    post(onSuccess);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure is reported as errno "-2", the same as a missing or
                // unsuccessful HTTP answer in parseResponse.
                notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
            }
        });
    }
}
