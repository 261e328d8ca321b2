/*
 * Sends two subscription requests, each as an anonymous ApiRequest that creates its
 * SubscribeService call, tags it with a fixed request code and executes immediately. Neither
 * overrides getBaseUrl, so both go to ApiRequest's default host, and the listener is the only
 * channel for the result.
 */
package tv.panda.live.biz2.subscribe;

import android.arch.lifecycle.LifecycleOwner;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Retrofit;

import tv.panda.live.biz2.model.subscribe.NeedAnchorGuideModel;
import tv.panda.live.net2.ApiRequest;
import tv.panda.live.net2.NormalModel;
import tv.panda.live.net2.RequestListener;

public class SubscribeRepository {

    private static SubscribeRepository instance;

    public static SubscribeRepository getInstance() {
        if (instance == null) {
            synchronized (SubscribeRepository.class) {
                if (instance == null) {
                    instance = new SubscribeRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the shared instance.
     */
    private SubscribeRepository() {

    }

    public void fetchAnchorGuide(LifecycleOwner owner, RequestListener<NormalModel<NeedAnchorGuideModel>> listener) {
        new ApiRequest<NormalModel<NeedAnchorGuideModel>>(owner, listener) {
            @Override
            public Call<NormalModel<NeedAnchorGuideModel>> createCall(Retrofit retrofit) {
                return retrofit.create(SubscribeService.class).checkNeedAnchorGuide();
            }

            @Override
            protected String getRequestCode() {
                return "0260";
            }
        }.execute();
    }

    /**
     * rids is forwarded as one string in the rids query value, so any list must already be joined
     * by the caller; the response payload is a map from strings to integers.
     */
    public void subscribeAnchors(LifecycleOwner owner, String rids, RequestListener<NormalModel<HashMap<String, Integer>>> listener) {
        new ApiRequest<NormalModel<HashMap<String, Integer>>>(owner, listener) {
            @Override
            public Call<NormalModel<HashMap<String, Integer>>> createCall(Retrofit retrofit) {
                return retrofit.create(SubscribeService.class).batchSubscribe(rids);
            }

            @Override
            protected String getRequestCode() {
                return "0261";
            }
        }.execute();
    }
}
