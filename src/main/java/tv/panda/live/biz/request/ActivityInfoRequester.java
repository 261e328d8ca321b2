/*
 * Fetches the running event's info for one room and lets the caller cancel the request by tag.
 * request sends a GET to the activity info endpoint under the caller's tag and checks the envelope
 * with parseResponse. It then parses the data object with EntertainmentInfo.parse and posts the
 * result to the callback. A lazily created singleton, made under a synchronized getter, holds the
 * one instance.
 */
package tv.panda.live.biz.request;

import android.content.Context;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.ApiError;
import tv.panda.live.biz.bean.EntertainmentInfo;
import tv.panda.live.util.Triple3;

/** Asks for the room's part in the running event (the wulin panels). */
public class ActivityInfoRequester extends PandaBiz {
    private static ActivityInfoRequester instance;

    public interface InfoCallback extends Callback {
        void onSuccess(EntertainmentInfo info);
    }

    /**
     * synchronized makes the null check and the creation one step, so two threads can't each build
     * an instance.
     */
    public static synchronized ActivityInfoRequester getInstance() {
        if (instance == null) {
            instance = new ActivityInfoRequester();
        }
        return instance;
    }

    /** The event info of room rid; an answer without data is an unknown error. */
    public void request(Context context, String tag, String rid, final InfoCallback callback) {
        request(context, tag, "https://m.api.streaming.example/activity/info?rid=" + rid,
                new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Triple3<Boolean, ApiError, JSONObject> result = parseResponse(response, callback);
                        if (!result.first) {
                            return;
                        }
                        // Here the data object is required rather than replaced by an empty one,
                        // so EntertainmentInfo.parse is reached only with a non-null object.
                        JSONObject data = result.third.optJSONObject("data");
                        if (data == null) {
                            notifyError(Error.UNKNOWN.code(), Error.UNKNOWN.msg(), callback);
                            return;
                        }
                        final EntertainmentInfo info = EntertainmentInfo.parse(data);
                        post(() -> callback.onSuccess(info));
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        notifyError(Error.NETWORK.code(), Error.NETWORK.msg(), callback);
                    }
                });
    }

    /**
     * Takes the same tag that was given to request and passes it straight to cancelRequest.
     */
    public void cancel(String tag) {
        cancelRequest(tag);
    }
}
