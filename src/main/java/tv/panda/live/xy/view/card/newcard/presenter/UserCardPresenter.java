/*
 * Drives a user card for the target user set by setRid. start sends three requests, for profile,
 * mute status and room role, and the setters send mute, unmute, add-role and remove-role requests.
 * Results update the view and two cached flags, forbidden and inRoom, which isForbidden and
 * isInRoom return. Each mute and role outcome hides the view's loading state when a view is
 * attached and posts a CardInfo with a result message on the default EventBus. Every request sends
 * the target rid together with the session user's xid or rid.
 */
package tv.panda.live.xy.view.card.newcard.presenter;

import android.content.Context;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import tv.panda.live.biz.bean.gift.Permission;
import tv.panda.live.biz.bean.gift.UserInfo;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.log.Logger;
import tv.panda.live.xy.R;
import tv.panda.live.xy.view.card.CardInfo;
import tv.panda.live.xy.xyRoom.RoomRoleUtils;
import tv.panda.session.AppSession;

public class UserCardPresenter implements UserCardContract.UserPresenter<UserInfo> {
	private Context context;
	private UserCardContract.UserView<UserInfo> view;

	/**
	 * Starts empty, so any request made before setRid sends an empty rid.
	 */
	private String userRid = "";
	private boolean inRoom = false;
	private boolean forbidden = false;


	public UserCardPresenter(Context context, UserCardContract.UserView<UserInfo> view) {
		this.context = context;
		this.view = view;
		this.view.setPresenter(this);
	}

	@Override
	public void setRid(String mineRid) {
		// Ignores empty and unchanged ids, so view.refresh fires only when the user actually
		// changes; the cached flags are not reset here.
		if (userRid.equals(mineRid) || TextUtils.isEmpty(mineRid)) {
			return;
		}
		userRid = mineRid;
		if (null != view) {
			view.refresh();
		}
	}

	public void loadUserInfo() {
		String hostRid = AppSession.getInstance().getUserInfo().rid;
		// hostRid is the session user's room id; the other requests send the session xid instead.
		XYBiz.getInstance().getUserInfo(context.getApplicationContext(), "getUserInfo", userRid, hostRid, new XYBiz.HostInfoCallback() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				// Only a non-null profile reaches showInfo; a null result or a failure leaves the
				// view unchanged.
				if (null != userInfo) {
					Logger.info("XYUserCardPresenter", userInfo.toString());
					if (null != view) {
						view.showInfo(userInfo);
					}
				}
			}
			@Override
			public void onFailure(String code, String msg) {
				Logger.info("XYUserCardPresenter", "onFailure, code:" + code + ", msg:" + msg);
			}
		}, 2);
	}

	public void loadForbidSpeakStatus() {
		String xid = AppSession.getInstance().getUserInfo().xid;
		XYBiz.getInstance().getGag(this.context.getApplicationContext(), "getForbidSpeakStatus", userRid, xid, new XYBiz.GagGetCallback() {
			@Override
			public void onSuccess(boolean isForbid) {
				forbidden = isForbid;
				if (null != view) {
					view.showForbidSpeak(forbidden);
				}
			}

			@Override
			public void onFailure(String code, String msg) {
				Logger.info("XYUserCardPresenter", "onFailure, code:" + code + ", msg:" + msg);
				// A failed status check treats the user as not muted.
				forbidden = false;
				if (null != view) {
					view.showForbidSpeak(forbidden);
				}
			}
		});
	}

	public void loadInRoomStatus() {
		String xid = AppSession.getInstance().getUserInfo().xid;
		XYBiz.getInstance().getRoomRole(context.getApplicationContext(), "getUserInLivePermissions", userRid, xid, new XYBiz.RoomRoleCallback() {
			@Override
			public void onSuccess(Permission generalInfo) {
				Logger.info("XYUserCardPresenter", generalInfo.toString());
				// inRoom comes from RoomRoleUtils.isRoomRole applied to the level, and the raw
				// level goes to showRoleCode.
				inRoom = RoomRoleUtils.isRoomRole(generalInfo.level);
				if (null != view) {
					view.showRoleCode(generalInfo.level);
					view.showInRoom(inRoom);
				}
			}

			@Override
			public void onFailure(String code, String msg) {
				Logger.info("XYUserCardPresenter", "onFailure");
				if (null != view) {
					// Keeps the previous inRoom and shows the role codes the add and remove paths
					// use: 15 when in the room, otherwise -1.
					view.showRoleCode(inRoom ? 15 : -1);
					view.showInRoom(inRoom);
				}
			}
		});
	}

	@Override
	public void setForbidSpeak(boolean isForbid) {
		String xid = AppSession.getInstance().getUserInfo().xid;
		// The result comes back through the callbacks in forbidSpeak or deleteForbidSpeak, which
		// update forbidden.
		if (isForbid) {
			forbidSpeak(xid, userRid);
		} else {
			deleteForbidSpeak(xid, userRid);
		}
	}

	@Override
	public void setAdmin(boolean isAdmin) {
		String xid = AppSession.getInstance().getUserInfo().xid;
		if (isAdmin) {
			addInRoom(xid, userRid);
		} else {
			removeInRoom(xid, userRid);
		}
	}

	@Override
	public void reportUser() {
		// Sends no request; when a view is attached, it hides loading and posts the report text as
		// a CardInfo.
		if (null != view) {
			view.hideLoading();
			EventBus.getDefault().post(new CardInfo(context.getResources().getString(R.string.pl_libxy_xy_user_info_index_report_success)));
		}
	}

	@Override
	public boolean isForbidden() {
		return forbidden;
	}

	@Override
	public boolean isInRoom() {
		return inRoom;
	}

	@Override
	public void start() {
		// The three requests are independent, and each uses the userRid current at the moment of
		// the call.
		loadUserInfo();
		loadForbidSpeakStatus();
		loadInRoomStatus();
	}

	private void addInRoom(String xid, String rid) {
		XYBiz.getInstance().addRoleInRoom(context.getApplicationContext(), "addInRoom", xid, rid, new XYBiz.GagAddCallback() {
			@Override
			public void onSuccess() {
				inRoom = true;
				if (null != view) {
					view.showInRoom(inRoom);
					view.showRoleCode(15);
					view.hideLoading();
				}
				EventBus.getDefault().post(new CardInfo(context.getResources().getString(R.string.pl_libxy_xy_user_info_add_in_room_success)));
			}

			@Override
			public void onFailure(String code, String msg) {
				String failMsg;
				if (!TextUtils.isEmpty(msg)) {
					// A non-empty server message is formatted with the code into the shared error
					// string; otherwise the fixed unknown-reason text is used. The other three
					// actions follow the same pattern.
					failMsg = context.getString(R.string.pl_libres_error_, msg, code);
				} else {
					failMsg = context.getResources().getString(R.string.pl_libxy_xy_user_info_add_in_room_fail_reason_unknown);
				}
				if (null != view) {
					// inRoom is unchanged on failure, so the view goes back to the last known
					// state.
					view.showInRoom(inRoom);
					view.hideLoading();
				}
				EventBus.getDefault().post(new CardInfo(failMsg));
			}
		});
	}

	private void removeInRoom(String xid, String rid) {
		XYBiz.getInstance().delRoleInRoom(context.getApplicationContext(), "PersonInfoDialog_delInRoom", xid, rid, new XYBiz.GagAddCallback() {
			@Override
			public void onSuccess() {
				inRoom = false;
				if (null != view) {
					view.showInRoom(inRoom);
					view.showRoleCode(-1);
					view.hideLoading();
				}
				EventBus.getDefault().post(new CardInfo(context.getResources().getString(R.string.pl_libxy_xy_user_info_del_in_room_success)));
			}

			@Override
			public void onFailure(String code, String msg) {
				String failMsg;
				if (!TextUtils.isEmpty(msg)) {
					failMsg = context.getString(R.string.pl_libres_error_, msg, code);
				} else {
					failMsg = context.getResources().getString(R.string.pl_libxy_xy_user_info_del_in_room_fail_reason_unknown);
				}
				if (null != view) {
					view.showInRoom(inRoom);
					view.hideLoading();
				}
				EventBus.getDefault().post(new CardInfo(failMsg));
			}
		});
	}

	private void forbidSpeak(String currXid, String rid) {
		// addGag and deleteGag take rid before xid, the reverse order of addRoleInRoom and
		// delRoleInRoom.
		XYBiz.getInstance().addGag(this.context.getApplicationContext(),
				"forbidSpeak", rid, currXid, new XYBiz.GagCallback() {
					@Override
					public void onSuccess() {
						Logger.info("XYUserCardPresenter", "onSuccess");
						forbidden = true;
						if (null != view) {
							view.showForbidSpeak(forbidden);
							view.hideLoading();
						}
						EventBus.getDefault().post(new CardInfo("禁言成功"));
					}

					@Override
					public void onFailure(String code, String msg) {
						Logger.info("XYUserCardPresenter", "onFailure");
						String failMsg;
						if (!TextUtils.isEmpty(msg)) {
							failMsg = context.getString(R.string.pl_libres_error_, msg, code);
						} else {
							failMsg = "禁言失败";
						}
						if (null != view) {
							view.showForbidSpeak(forbidden);
							view.hideLoading();
						}
						EventBus.getDefault().post(new CardInfo(failMsg));
					}
				});
	}

	private void deleteForbidSpeak(String currXid, String rid) {
		XYBiz.getInstance().deleteGag(this.context.getApplicationContext(),
				"deleteForbidSpeak", rid, currXid, new XYBiz.GagDeleteCallback() {
					@Override
					public void onSuccess(boolean optSuc) {
						Logger.info("XYUserCardPresenter", "onSuccess:" + optSuc);
						// forbidden becomes !optSuc, so a reported false keeps the user muted and
						// posts the failure text.
						forbidden = !optSuc;
						if (null != view) {
							view.showForbidSpeak(forbidden);
							view.hideLoading();
						}
						String resultMsg = optSuc ? "解除禁言成功" : "解除禁言失败";
						EventBus.getDefault().post(new CardInfo(resultMsg));
					}

					@Override
					public void onFailure(String code, String msg) {
						Logger.info("XYUserCardPresenter", "onFailure");
						String failMsg;
						if (!TextUtils.isEmpty(msg)) {
							failMsg = context.getString(R.string.pl_libres_error_, msg, code);
						} else {
							failMsg = "解除禁言失败";
						}
						if (null != view) {
							view.showForbidSpeak(forbidden);
							view.hideLoading();
						}
						EventBus.getDefault().post(new CardInfo(failMsg));
					}
				});
	}
}
