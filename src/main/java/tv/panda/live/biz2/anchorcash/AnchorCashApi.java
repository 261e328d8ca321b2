/*
 * Issues three anchor-cash requests through the shared ApiRequest pipeline: sign status and guide
 * style for a given host id, and the activity config. Each fetch method builds an anonymous
 * ApiRequest that supplies a request code, the activities gateway as base URL, and a createCall
 * that gets the matching Call from an AnchorCashService proxy made by the supplied Retrofit
 * instance. It then runs execute. Results go straight to the caller's RequestListener, and the
 * class holds no state beyond its lazily created single instance.
 */
package tv.panda.live.biz2.anchorcash;

import android.arch.lifecycle.LifecycleOwner;

import retrofit2.Call;
import retrofit2.Retrofit;

import tv.panda.live.biz2.model.anchorguide.AnchorcashConfModel;
import tv.panda.live.biz2.model.anchorguide.AnchorcashGuideModel;
import tv.panda.live.biz2.model.anchorguide.AnchorcashSignModel;
import tv.panda.live.net2.ApiRequest;
import tv.panda.live.net2.RequestListener;

public class AnchorCashApi {
    private static AnchorCashApi instance;

    /**
     * Creates the single instance lazily on first use. The lock around the second null check stops
     * two threads that both saw null from each building an object.
     */
    public static AnchorCashApi getInstance() {
        if (instance == null) {
            synchronized (AnchorCashApi.class) {
                if (instance == null) {
                    instance = new AnchorCashApi();
                }
            }
        }
        return instance;
    }

    /*
    主播签约
     */
    public void fetchSign(LifecycleOwner lifecycleOwner, final String hostid,
                          RequestListener<AnchorcashSignModel> listener){
        // The caller's listener goes to ApiRequest unwrapped, so success and failure reach it with
        // no processing in this class.
        ApiRequest<AnchorcashSignModel> request = new ApiRequest<AnchorcashSignModel>(lifecycleOwner, listener) {
            @Override
            protected String getRequestCode() {
                return "0250";
            }

            @Override
            public String getBaseUrl() {
                return "https://activities.gate.live.example";
            }

            @Override
            public Call<AnchorcashSignModel> createCall(Retrofit retrofit) {
                // hostid is captured as a final parameter, so the value passed to fetchSign is
                // sent unchanged as the hostid query parameter.
                return retrofit.create(AnchorCashService.class).getSign(hostid);
            }
        };

        request.execute();
    }


     /*
    指引样式配置
     */
    public void fetchGuide(LifecycleOwner lifecycleOwner, final String hostid,
                           RequestListener<AnchorcashGuideModel> listener){
        ApiRequest<AnchorcashGuideModel> request = new ApiRequest<AnchorcashGuideModel>(lifecycleOwner, listener) {
            @Override
            protected String getRequestCode() {
                return "0251";
            }

            @Override
            public String getBaseUrl() {
                return "https://activities.gate.live.example";
            }

            @Override
            public Call<AnchorcashGuideModel> createCall(Retrofit retrofit) {
                return retrofit.create(AnchorCashService.class).getGuide(hostid);
            }
        };

        request.execute();
    }



    /**
     * Unlike the other two fetches, the config request takes no host id. It still targets the same
     * base URL.
     */
    public void fetchConf(LifecycleOwner lifecycleOwner, RequestListener<AnchorcashConfModel> listener){
        ApiRequest<AnchorcashConfModel> request = new ApiRequest<AnchorcashConfModel>(lifecycleOwner, listener) {
            @Override
            protected String getRequestCode() {
                return "0252";
            }

            @Override
            public String getBaseUrl() {
                return "https://activities.gate.live.example";
            }

            @Override
            public Call<AnchorcashConfModel> createCall(Retrofit retrofit) {
                return retrofit.create(AnchorCashService.class).getConf();
            }
        };

        request.execute();
    }
}
