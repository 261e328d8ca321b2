package tv.panda.live.biz2.fansnotify;

import retrofit2.Call;
import retrofit2.b.f;
import retrofit2.b.t;

import tv.panda.live.biz2.model.fansnotify.FansNotifyModel;
import tv.panda.live.net2.NormalModel;

public interface FansNotifyService {
    /**
     * Uses the same NormalModel wrapper as the badge calls, and content is its only parameter.
     */
    @f(a = "/ajax_host_callin")
    Call<NormalModel<FansNotifyModel>> sendCallIn(@t(a = "content") String content);
}
