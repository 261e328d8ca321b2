/*
 * Fills the anchor's card through two chained requests. start fetches the guard badge for the
 * session's room id. A badge result shows the badge's icon and also starts the host-info request
 * with that icon and the badge's total. A missing badge or any failure clears the icon and shows
 * null info, so the view must accept null.
 */
package tv.panda.live.xy.view.card.newcard.presenter;

import android.content.Context;

import tv.panda.live.biz.bean.gift.UserInfo;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.log.Logger;
import tv.panda.session.AppSession;

public class AnchorCardPresenter implements GuardContract.GuardPresenter<UserInfo> {
	private final Context context;
	private final GuardContract.GuardView<UserInfo> view;

	public AnchorCardPresenter(Context context, GuardContract.GuardView<UserInfo> view) {
		this.context = context;
		this.view = view;
		this.view.setPresenter(this);
	}

	@Override
	public void setRid(String rid) {

	}

	public void loadHostInfo(String guardIconUrl, int guardCount) {
		String xid = AppSession.getInstance().getUserInfo().xid;
		XYBiz.getInstance().getHostInfo(context.getApplicationContext(), "getHostInfo", xid, guardIconUrl, guardCount, new XYBiz.HostInfoCallback() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				if (null != view) {
					view.showInfo(userInfo);
				}
			}
			@Override
			public void onFailure(String code, String msg) {
				Logger.info("XYAnchorCardPresenter", "onFailure, code:" + code + ", msg:" + msg);
				if (null != view) {
					// A failed host request still calls showInfo, passing null.
					view.showInfo(null);
				}
			}
		}, 2);
	}

	public void loadGuardBadge() {
		String rid = AppSession.getInstance().getUserInfo().rid;
		XYBiz.getInstance().getGuardBadge(context.getApplicationContext(), "guardBadge", rid, new XYBiz.GuardBadgeCallback() {
			@Override
			public void onSuccess(XYBiz.GuardBadge badge) {
				if (null == badge) {
					if (null != view) {
						view.showGuardIcon("");
						view.showInfo(null);
					}
				} else {
					// The host-info request runs only after a non-null badge and takes its guard
					// icon and total as arguments.
					loadHostInfo(badge.guardIcon, badge.total);
					if (null != view) {
						view.showGuardIcon(badge.guardIcon);
					}
				}
			}

			@Override
			public void onFailure(String code, String msg) {
				Logger.info("XYAnchorCardPresenter", "getGuardBadge, onFailure, code:" + code + ", msg:" + msg);
				if (null != view) {
					view.showGuardIcon("");
					view.showInfo(null);
				}
			}
		});
	}

	@Override
	public void start() {
		loadGuardBadge();
	}
}
