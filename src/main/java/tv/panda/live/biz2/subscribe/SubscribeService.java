/*
 * Retrofit GET declarations used by SubscribeRepository; checkNeedAnchorGuide takes no parameters,
 * and batchSubscribe puts its whole argument into a single rids query value.
 */
package tv.panda.live.biz2.subscribe;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.panda.live.biz2.model.subscribe.NeedAnchorGuideModel;
import tv.panda.live.net2.NormalModel;

public interface SubscribeService {

    @GET("/ajax_is_new")
    Call<NormalModel<NeedAnchorGuideModel>> checkNeedAnchorGuide();

    @GET("/ajax_batch_anchor_sub")
    Call<NormalModel<HashMap<String, Integer>>> batchSubscribe(@Query("rids") String rids);
}
