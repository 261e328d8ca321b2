/*
 * Retrofit declarations of the three ranking GET calls; the host each one reaches is set by the
 * base URL of the ApiRequest that creates it, since every path starts at the root.
 */
package tv.panda.live.biz2.rank;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.panda.live.biz2.model.rank.RankModel;
import tv.panda.live.biz2.model.rank.RankWeekModel;

public interface RankService {

    @GET("/room_weekly_rank")
    Call<RankWeekModel> getWeeklyRank(@Query("anchor_id") String anchorId);

    @GET("/index.php?method=host.livedata")
    Call<RankModel> getHostLiveData(@Query("start") String start, @Query("end") String end);

    @GET("/room_total_rank")
    Call<RankWeekModel> getTotalRank(@Query("anchor_id") String anchorId);

}
