/*
 * Declares the Retrofit endpoints behind AnchorBadgeRequest; addBadge is a POST yet sends medal
 * and type as URL query parameters, with no request body.
 */
package tv.panda.live.biz2.anchorbadge;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tv.panda.live.biz2.model.badge.AnchorBadgeAddModel;
import tv.panda.live.biz2.model.badge.AnchorBadgeModel;
import tv.panda.live.net2.NormalModel;

public interface AnchorBadgeService {

	/**
	 * 获取徽章
	 */
	@GET("/ajax_medal_get")
	Call<NormalModel<AnchorBadgeModel>> getBadge();

	/**
	 * 主播申请自己的徽章
	 */
	@POST("/ajax_medal_add")
	Call<NormalModel<AnchorBadgeAddModel>> addBadge(@Query("medal") String content, @Query("type") int type);
}
