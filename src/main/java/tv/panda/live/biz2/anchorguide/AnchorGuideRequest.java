/*
 * Fetches the anchor guide through one anonymous ApiRequest that, unlike the other request helpers
 * in these packages, overrides the base URL, and whose response is an AnchorGuideModel not wrapped
 * in NormalModel.
 */
package tv.panda.live.biz2.anchorguide;

import android.arch.lifecycle.LifecycleOwner;

import retrofit2.Call;
import retrofit2.Retrofit;

import tv.panda.live.biz2.model.anchorguide.AnchorGuideModel;
import tv.panda.live.net2.ApiRequest;
import tv.panda.live.net2.RequestListener;

public class AnchorGuideRequest {

    private static AnchorGuideRequest instance;

    /**
     * Lazily creates the shared instance, rechecking under the class lock.
     */
    public static AnchorGuideRequest getInstance() {
        if (instance == null) {
            synchronized (AnchorGuideRequest.class) {
                if (instance == null) {
                    instance = new AnchorGuideRequest();
                }
            }
        }
        return instance;
    }

    /**
     * 获取主播指导
     */
    public void loadHostGuide(LifecycleOwner lifecycleOwner, RequestListener<AnchorGuideModel> listener) {
        new ApiRequest<AnchorGuideModel>(lifecycleOwner, listener) {
            // Replaces ApiRequest's default host for this call only; the service path is resolved
            // against this host.
            @Override
            public String getBaseUrl() {
                return "https://static-api.example";
            }

            @Override
            public Call<AnchorGuideModel> createCall(Retrofit retrofit) {
                return retrofit.create(AnchorGuideService.class).getHostGuide();
            }

            @Override
            protected String getRequestCode() {
                return "0240";
            }
        }.execute();
    }
}
