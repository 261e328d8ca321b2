/*
 * Retrofit GET declarations for the anchor-cash endpoints. The paths start with a slash, so
 * Retrofit resolves them from the root of the base URL the request supplies, and the host id goes
 * out as the hostid query parameter.
 */
package tv.panda.live.biz2.anchorcash;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.panda.live.biz2.model.anchorguide.AnchorcashConfModel;
import tv.panda.live.biz2.model.anchorguide.AnchorcashGuideModel;
import tv.panda.live.biz2.model.anchorguide.AnchorcashSignModel;

public interface AnchorCashService {
    /*
     * 主播签约
     */
    @GET("/ajax_anchorcash_sign")
    Call<AnchorcashSignModel> getSign(@Query("hostid") String hostId);

    /*
     * 指引样式配置
     */
    @GET("/ajax_anchorcash_guide")
    Call<AnchorcashGuideModel> getGuide(@Query("hostid") String hostId);

    /*
     * 活动配置
     */
    @GET("/ajax_anchorcash_conf")
    Call<AnchorcashConfModel> getConf();
}
