/*
 * Declares the Retrofit endpoints behind the PK actions; each returns a Call that PkApi builds
 * inside an ApiRequest. Every path starts with a slash, so Retrofit resolves it against the host
 * of the base URL and drops any path in the base URL.
 */
package tv.panda.live.biz2.pk;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tv.panda.live.biz2.model.Pk.PkCommonModel;
import tv.panda.live.biz2.model.Pk.PkStateModel;

public interface PkService {
    @GET("/ajax_cmic_pkopen")
    Call<PkCommonModel> open();

    @GET("/ajax_cmic_pkcallback")
    Call<PkCommonModel> callback(@Query("status") int status);

    /**
     * The wire name is hostid; PkApi.queryPkState passes its rid here.
     */
    @GET("/ajax_cmic_pkstat")
    Call<PkStateModel> state(@Query("hostid") String hostid);

    @GET("/ajax_cmic_pkquit")
    Call<PkCommonModel> quit(@Query("rid") String rid, @Query("is_auto") int is_auto);

    @GET("/ajax_cmic_pkclose")
    Call<PkCommonModel> close();

    @GET("/ajax_cmic_pkresponseagain")
    Call<PkCommonModel> responseAgain(@Query("isagree") int isagree);

    @GET("/ajax_cmic_pkcancelapply")
    Call<PkCommonModel> cancelApply(@Query("torid") String torid);

    @GET("/ajax_cmic_pkresponse")
    Call<PkCommonModel> respond(@Query("fromrid") String fromrid, @Query("isagree") int isagree);

    @GET("/ajax_cmic_pkrand")
    Call<PkCommonModel> random();

    @GET("/ajax_cmic_pkapply")
    Call<PkCommonModel> apply(@Query("torid")String torid);

    @GET("/ajax_cmic_pkcheck")
    Call<PkCommonModel> check();

    @FormUrlEncoded
    @POST("/ajax_cmic_pkmark")
    Call<PkCommonModel> mark(@Field("log") String log);

    @GET("/ajax_cmic_pkapplyagain")
    Call<PkCommonModel> applyAgain();
}
