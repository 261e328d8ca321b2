/*
 * Fetches ranking data through three fire-and-forget requests. Each method builds an anonymous
 * ApiRequest bound to the given LifecycleOwner and listener, supplies the matching RankService
 * call from createCall, tags it with a fixed request code and executes it at once. The methods
 * return nothing, so the listener is the caller's only way to receive the outcome.
 */
package tv.panda.live.biz2.rank;

import android.arch.lifecycle.LifecycleOwner;

import retrofit2.Call;
import retrofit2.Retrofit;

import tv.panda.live.biz2.model.rank.RankModel;
import tv.panda.live.biz2.model.rank.RankWeekModel;
import tv.panda.live.net2.ApiRequest;
import tv.panda.live.net2.RequestListener;

public class RankRepository {

    private static RankRepository instance;

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists, and the
     * second check stops two threads that both saw null from each creating one.
     */
    public static RankRepository getInstance() {
        if (instance == null) {
            synchronized (RankRepository.class) {
                if (instance == null) {
                    instance = new RankRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 按时间段加载主播直播数据
     */
    public void loadDailyRank(LifecycleOwner owner, String start, String end, RequestListener<RankModel> listener) {
        new ApiRequest<RankModel>(owner, listener) {

            @Override
            public Call<RankModel> createCall(Retrofit retrofit) {
                // No getBaseUrl override here, so this call uses ApiRequest's default host; start
                // and end go out unchanged as query values.
                return retrofit.create(RankService.class).getHostLiveData(start, end);
            }

            @Override
            protected String getRequestCode() {
                return "0120";
            }

        }.execute();

    }

    /**
     * 周榜
     */
    public void loadWeekRank(LifecycleOwner owner, String rid, RequestListener<RankWeekModel> listener) {
        new ApiRequest<RankWeekModel>(owner, listener) {

            @Override
            public Call<RankWeekModel> createCall(Retrofit retrofit) {
                return retrofit.create(RankService.class).getWeeklyRank(rid);
            }

            @Override
            public String getBaseUrl() {
                // Weekly and total ranks override the host, so RankService's root-relative paths
                // resolve against this host instead of the default.
                return "https://rank.streaming.example";
            }

            @Override
            protected String getRequestCode() {
                return "0121";
            }

        }.execute();

    }

    /**
     * 总榜
     */
    public void loadTotalRank(LifecycleOwner owner, String rid, RequestListener<RankWeekModel> listener) {
        new ApiRequest<RankWeekModel>(owner, listener) {

            @Override
            public Call<RankWeekModel> createCall(Retrofit retrofit) {
                return retrofit.create(RankService.class).getTotalRank(rid);
            }

            @Override
            public String getBaseUrl() {
                return "https://rank.streaming.example";
            }

            @Override
            protected String getRequestCode() {
                return "0122";
            }

        }.execute();

    }


}
