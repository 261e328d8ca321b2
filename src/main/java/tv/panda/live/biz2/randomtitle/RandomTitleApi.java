/*
 * Fetches random titles for a room id, typed as a NormalModel wrapping a list of strings.
 * fetchRandomTitles builds an anonymous ApiRequest with its own request code and base URL, gets
 * the Call from a RandomTitleService proxy, and executes it. Results pass straight to the caller's
 * listener, and the class keeps no state besides its lazily created instance.
 */
package tv.panda.live.biz2.randomtitle;

import android.arch.lifecycle.LifecycleOwner;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Retrofit;

import tv.panda.live.net2.ApiRequest;
import tv.panda.live.net2.NormalModel;
import tv.panda.live.net2.RequestListener;

/**
 * Description:用于网络请求
 */

public class RandomTitleApi {
    private static RandomTitleApi instance;

    public static RandomTitleApi getInstance() {
        if (instance == null) {
            synchronized (RandomTitleApi.class) {
                if (instance == null) {
                    instance = new RandomTitleApi();
                }
            }
        }
        return instance;
    }

    public void fetchRandomTitles(LifecycleOwner lifecycleOwner, final String roomid,
                                  RequestListener<NormalModel<ArrayList<String>>> listener) {
        ApiRequest<NormalModel<ArrayList<String>>> request = new ApiRequest<NormalModel<ArrayList<String>>>(lifecycleOwner, listener) {
            @Override
            protected String getRequestCode() {
                return "0230";
            }

            @Override
            public String getBaseUrl() {
                return "https://static.api.m.live.example";
            }

            @Override
            public Call<NormalModel<ArrayList<String>>> createCall(Retrofit retrofit) {
                // roomid is captured as a final parameter and sent unchanged as the roomid query
                // parameter.
                return retrofit.create(RandomTitleService.class).getRandomTitles(roomid);
            }
        };

        request.execute();
    }
}
