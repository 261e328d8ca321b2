package tv.panda.live.biz2.anchorbadge;

import retrofit2.Call;
import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.t;

import tv.panda.live.biz2.model.badge.AnchorBadgeAddModel;
import tv.panda.live.biz2.model.badge.AnchorBadgeModel;
import tv.panda.live.net2.NormalModel;

/**
 * Paths are joined to the base URL the ApiRequest supplies, and AnchorBadgeRequest keeps the
 * default one.
 */
public interface AnchorBadgeService {

	/**
	 * 获取徽章
	 */
	@f(a = "/ajax_medal_get")
	Call<NormalModel<AnchorBadgeModel>> getBadge();

	/**
	 * 主播申请自己的徽章
	 */
	@o(a = "/ajax_medal_add")
	Call<NormalModel<AnchorBadgeAddModel>> addBadge(@t(a = "medal") String content, @t(a = "type") int type);
}
