/*
 * Declares the call-in endpoint as a GET, so content travels URL-encoded in the query string
 * rather than in a body.
 */
package tv.panda.live.biz2.fansnotify;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.panda.live.biz2.model.fansnotify.FansNotifyModel;
import tv.panda.live.net2.NormalModel;

public interface FansNotifyService {
    @GET("/ajax_host_callin")
    Call<NormalModel<FansNotifyModel>> sendCallIn(@Query("content") String content);
}
