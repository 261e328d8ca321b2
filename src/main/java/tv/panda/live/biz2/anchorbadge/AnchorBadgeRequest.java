/*
 * Wraps the anchor badge endpoints: each method builds a one-off anonymous ApiRequest tied to the
 * caller's lifecycle owner and listener, gives it the Retrofit call from AnchorBadgeService and a
 * fixed request code, then executes it, so results reach the caller only through the listener.
 */
package tv.panda.live.biz2.anchorbadge;

import android.arch.lifecycle.LifecycleOwner;

import retrofit2.Call;
import retrofit2.Retrofit;

import tv.panda.live.biz2.model.badge.AnchorBadgeAddModel;
import tv.panda.live.biz2.model.badge.AnchorBadgeModel;
import tv.panda.live.net2.ApiRequest;
import tv.panda.live.net2.NormalModel;
import tv.panda.live.net2.RequestListener;

public class AnchorBadgeRequest {
	private static AnchorBadgeRequest instance;

	/**
	 * Creates the shared instance on first use, checking again under the class lock so two racing
	 * first callers do not each build one.
	 */
	public static AnchorBadgeRequest getInstance() {
		if (instance == null) {
			synchronized (AnchorBadgeRequest.class) {
				if (instance == null) {
					instance = new AnchorBadgeRequest();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取徽章
	 */
	public void loadBadge(LifecycleOwner lifecycleOwner, RequestListener<NormalModel<AnchorBadgeModel>> listener) {
		new ApiRequest<NormalModel<AnchorBadgeModel>>(lifecycleOwner, listener) {

			@Override
			public Call<NormalModel<AnchorBadgeModel>> createCall(Retrofit retrofit) {
				return retrofit.create(AnchorBadgeService.class).getBadge();
			}

			@Override
			protected String getRequestCode() {
				return "0200";
			}
		}.execute();
	}

	/**
	 * 主播请求增加自己徽章
	 */
	public void addBadge(LifecycleOwner lifecycleOwner, final String content, final int type, RequestListener<NormalModel<AnchorBadgeAddModel>> listener) {
		new ApiRequest<NormalModel<AnchorBadgeAddModel>>(lifecycleOwner, listener) {

			@Override
			public Call<NormalModel<AnchorBadgeAddModel>> createCall(Retrofit retrofit) {
				// content and type are final so this anonymous class can capture them.
				return retrofit.create(AnchorBadgeService.class).addBadge(content, type);
			}

			@Override
			protected String getRequestCode() {
				return "0201";
			}
		}.execute();
	}
}
