/*
 * Sends a content string to the host call-in endpoint: sendCallIn wraps the FansNotifyService call
 * in a one-off anonymous ApiRequest bound to the caller's lifecycle owner and listener, tags it
 * with a fixed request code and executes it at once.
 */
package tv.panda.live.biz2.fansnotify;

import android.arch.lifecycle.LifecycleOwner;

import retrofit2.Call;
import retrofit2.Retrofit;

import tv.panda.live.biz2.model.fansnotify.FansNotifyModel;
import tv.panda.live.net2.ApiRequest;
import tv.panda.live.net2.NormalModel;
import tv.panda.live.net2.RequestListener;

public class FansNotifyRequest {
    private static FansNotifyRequest instance;

    /**
     * Lazily creates the one shared instance, rechecking under the class lock.
     */
    public static FansNotifyRequest getInstance() {
        if (instance == null) {
            synchronized (FansNotifyRequest.class) {
                if (instance == null) {
                    instance = new FansNotifyRequest();
                }
            }
        }
        return instance;
    }

    /**
     * content is final so the anonymous request can capture it; it is sent unchanged as the
     * content query parameter.
     */
    public void sendCallIn(LifecycleOwner lifecycleOwner, final String content,
                                  RequestListener<NormalModel<FansNotifyModel>> listener) {
        new ApiRequest<NormalModel<FansNotifyModel>>(lifecycleOwner, listener) {

            @Override
            public Call<NormalModel<FansNotifyModel>> createCall(Retrofit retrofit) {
                return retrofit.create(FansNotifyService.class).sendCallIn(content);
            }

            @Override
            protected String getRequestCode() {
                return "0210";
            }
        }.execute();
    }
}
