/*
 * Drives a share panel of five platform checkboxes that behave as a single-choice group, and sends
 * the chosen share through ShareHelper. The constructor binds the views, registers the panel as
 * their listener, restores saved choices and starts an asynchronous avatar fetch, in that order.
 * onCheckedChanged keeps shareTarget in step with the boxes and persists three of them in
 * GpsPrefs. performShare then either hands shareTarget to shareTo or posts an EventMessage when
 * nothing is selected. shareTo reads the title, content, flavour and Tencent listener as they
 * stand, so any setter not yet called leaves its field null or zero.
 */
package tv.panda.live.xy.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.orhanobut.logger.Logger;
import com.tencent.tauth.IUiListener;

import org.greenrobot.eventbus.EventBus;

import tv.panda.live.event.EventMessage;
import tv.panda.live.image.ImageLoadCallback;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.res.statistics.StatisticsReporter;
import tv.panda.live.share.R;
import tv.panda.live.share.ShareHelper;
import tv.panda.live.util.FastClickUtil;
import tv.panda.live.util.GpsPrefs;
import tv.panda.live.util.PreferenceUtil;
import tv.panda.live.util.ToastUtil;
import tv.panda.session.AppSession;

public class SharePanel implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = SharePanel.class.getSimpleName();
    private String shareUrl;
    public View rootView = null;
    private Activity activity = null;
    /**
     * Stays null until the avatar fetch succeeds, so a share started earlier, or after a failed
     * fetch, passes a null bitmap.
     */
    private Bitmap avatarBitmap = null;
    // Selected target: 0 none, 1 WeChat moments, 2 WeChat friend, 3 QQ, 4 Qzone, 5 Weibo
    private int shareTarget = 0;
    private String shareTitle;
    private String shareContent;
    private CheckBox pyqCheckBox;
    private CheckBox weChatCheckBox;
    private CheckBox qqCheckBox;
    private CheckBox qqZoneCheckBox;
    private CheckBox weiboCheckBox;
    private IUiListener tencentUiListener = null;
    private ShareHelper shareHelper;
    /**
     * Sent in the EventMessage posted when no target is selected; zero until setShareFlavour is
     * called.
     */
    private int shareFlavour;
    private AppSession.UserInfo shareInfo;
    private View platformLayout;
    private ShareCallback shareCallback;

    public SharePanel(Activity activity, View view) {
        this.rootView = view;
        this.activity = activity;
        this.shareHelper = new ShareHelper(activity);
        findViews();
        initListeners();
        loadShareInfo();
    }

    private void loadShareInfo() {
        this.shareInfo = AppSession.getInstance().getUserInfo();
        // The link appends the session user's xid as the xid query value, so xid 42 ends the link
        // in xid=42.
        this.shareUrl = "https://m.stream.example/live.html?xid=" + AppSession.getInstance().getUserInfo().xid;
        // With no avatar, no fetch starts and avatarBitmap stays null; otherwise a 100 by 100
        // bitmap is requested and arrives later on the callback.
        if (!TextUtils.isEmpty(this.shareInfo.avatar)) {
            Logger.t(TAG).d((Object) ("info.avatar:" + this.shareInfo.avatar));
            ImageLoader.getInstance().loadBitmap(this.shareInfo.avatar, 100, 100, new ImageLoadCallback<Bitmap>() {
                // Cancel and failure leave avatarBitmap unchanged, so the WeChat and Weibo share
                // calls receive null.
                @Override
                public void onCancel(Uri uri) {
                }

                @Override
                public void onSuccess(Uri uri, Bitmap bitmap) {
                    SharePanel.this.avatarBitmap = bitmap;
                }

                @Override
                public void onFailure(Uri uri, Throwable throwable) {
                }
            });
        }
    }

    private void findViews() {
        this.pyqCheckBox = (CheckBox) this.rootView.findViewById(R.id.checkbox_share_pyq);
        this.weChatCheckBox = (CheckBox) this.rootView.findViewById(R.id.checkbox_share_we_chat);
        this.qqCheckBox = (CheckBox) this.rootView.findViewById(R.id.checkbox_share_qq);
        this.qqZoneCheckBox = (CheckBox) this.rootView.findViewById(R.id.checkbox_share_qq_zone);
        this.weiboCheckBox = (CheckBox) this.rootView.findViewById(R.id.checkbox_share_weibo);
        this.platformLayout = this.rootView.findViewById(R.id.share_platform_root_layout);
    }

    private void initListeners() {
        // Listeners are attached before the saved states are restored, so each restoring
        // setChecked runs onCheckedChanged, which checks the install, clears the other boxes, sets
        // shareTarget and writes the preference back.
        this.pyqCheckBox.setOnCheckedChangeListener(this);
        this.weChatCheckBox.setOnCheckedChangeListener(this);
        this.qqCheckBox.setOnCheckedChangeListener(this);
        this.qqZoneCheckBox.setOnCheckedChangeListener(this);
        this.weiboCheckBox.setOnCheckedChangeListener(this);
        this.platformLayout.setOnClickListener(this);
        // Only the second value of the pyq pair is used. Restore order matters: if pyq and weibo
        // were both saved as checked, weibo unchecks pyq, the panel ends on target 5, and the pyq
        // preference is rewritten as false. WeChat friend and Qzone are not restored here.
        Pair<Boolean, Boolean> pyq = GpsPrefs.getPyqShareState();
        this.pyqCheckBox.setChecked(pyq.second.booleanValue());
        this.qqCheckBox.setChecked(GpsPrefs.isQqShareChecked());
        this.weiboCheckBox.setChecked(GpsPrefs.isWeiboShareChecked());
    }

    @Override
    public void onClick(View view) {
        // Fires the callback only for the platform layout, and only once one has been set through
        // setShareCallback.
        if (view.getId() == tv.panda.live.xy.R.id.share_platform_root_layout && this.shareCallback != null) {
            this.shareCallback.onPlatformLayoutClick();
        }
    }

    public void performShare() {
        // Presses that FastClickUtil judges too quick are dropped entirely; every other press
        // reports share event 8 with rid before dispatching, whether or not a target is selected.
        if (!FastClickUtil.isFastClick()) {
            String rid = AppSession.getInstance().getUserInfo().rid;
            StatisticsReporter.report(StatisticsReporter.SHARE_EVENT, "8", rid);
            if (this.shareTarget != 0) {
                shareTo(this.shareTarget);
            } else {
                // With no platform selected, nothing is shared here; the flavour and two fixed
                // flags are posted on the default EventBus for a subscriber to handle.
                EventBus.getDefault().post(new EventMessage(this.shareFlavour, false, true));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch follows one pattern: checking a box first verifies the app, then unchecks
        // the other four and records its target, while unchecking resets shareTarget to 0. Pyq, QQ
        // and Weibo also persist their state; WeChat friend and Qzone do not.
        int id = buttonView.getId();
        if (id == R.id.checkbox_share_pyq) {
            if (isChecked) {
                // When WeChat is missing, the box is unchecked again, which re-enters this method
                // with isChecked false, sets target 0 and saves false; the return then skips
                // saving true.
                if (!this.shareHelper.isWeixinInstalled()) {
                    ToastUtil.show(this.activity, String.format(this.activity.getResources().getString(R.string.pl_libshare_share_app_not_install), this.activity.getResources().getString(R.string.pl_libshare_share_to_name_weixin_friend)));
                    this.pyqCheckBox.setChecked(false);
                    return;
                }
                // The others are cleared before shareTarget is set, because each cleared box that
                // was checked runs its own unchecked branch and resets shareTarget to 0; reversing
                // the order would leave 0. setChecked on an already unchecked box fires nothing.
                this.weChatCheckBox.setChecked(false);
                this.qqCheckBox.setChecked(false);
                this.qqZoneCheckBox.setChecked(false);
                this.weiboCheckBox.setChecked(false);
                this.shareTarget = 1;
            } else {
                this.shareTarget = 0;
            }
            GpsPrefs.setPyqShareChecked(isChecked);
        } else if (id == R.id.checkbox_share_we_chat) {
            if (isChecked) {
                // WeChat friend has no stored state, so no return is needed: the failed case only
                // unchecks the box, and its re-entry sets target 0.
                if (!this.shareHelper.isWeixinInstalled()) {
                    ToastUtil.show(this.activity, String.format(this.activity.getResources().getString(R.string.pl_libshare_share_app_not_install), this.activity.getResources().getString(R.string.pl_libshare_share_to_name_weixin_friend)));
                    this.weChatCheckBox.setChecked(false);
                } else {
                    this.pyqCheckBox.setChecked(false);
                    this.qqCheckBox.setChecked(false);
                    this.qqZoneCheckBox.setChecked(false);
                    this.weiboCheckBox.setChecked(false);
                    this.shareTarget = 2;
                }
            } else {
                this.shareTarget = 0;
            }
        } else if (id == R.id.checkbox_share_qq) {
            if (isChecked) {
                // Same install gate as pyq: the forced uncheck re-enters with false, so the QQ
                // preference ends false.
                if (!this.shareHelper.isQqInstalled()) {
                    ToastUtil.show(this.activity, String.format(this.activity.getResources().getString(R.string.pl_libshare_share_app_not_install), this.activity.getResources().getString(R.string.pl_libshare_share_to_name_qq)));
                    this.qqCheckBox.setChecked(false);
                    return;
                }
                this.pyqCheckBox.setChecked(false);
                this.weChatCheckBox.setChecked(false);
                this.qqZoneCheckBox.setChecked(false);
                this.weiboCheckBox.setChecked(false);
                this.shareTarget = 3;
            } else {
                this.shareTarget = 0;
            }
            GpsPrefs.setQqShareChecked(isChecked);
        } else if (id == R.id.checkbox_share_qq_zone) {
            if (isChecked) {
                // Qzone shares the QQ install check and, like WeChat friend, persists nothing.
                if (!this.shareHelper.isQqInstalled()) {
                    ToastUtil.show(this.activity, String.format(this.activity.getResources().getString(R.string.pl_libshare_share_app_not_install), this.activity.getResources().getString(R.string.pl_libshare_share_to_name_qq)));
                    this.qqZoneCheckBox.setChecked(false);
                } else {
                    this.pyqCheckBox.setChecked(false);
                    this.weChatCheckBox.setChecked(false);
                    this.qqCheckBox.setChecked(false);
                    this.weiboCheckBox.setChecked(false);
                    this.shareTarget = 4;
                }
            } else {
                this.shareTarget = 0;
            }
        } else if (id == R.id.checkbox_share_weibo) {
            if (isChecked) {
                // A missing Weibo app leaves the box unchecked and the Weibo preference false.
                if (!this.shareHelper.isWeiboInstalled()) {
                    ToastUtil.show(this.activity, String.format(this.activity.getResources().getString(R.string.pl_libshare_share_app_not_install), this.activity.getResources().getString(R.string.pl_libshare_share_to_name_weibo)));
                    this.weiboCheckBox.setChecked(false);
                    return;
                }
                this.pyqCheckBox.setChecked(false);
                this.weChatCheckBox.setChecked(false);
                this.qqCheckBox.setChecked(false);
                this.qqZoneCheckBox.setChecked(false);
                this.shareTarget = 5;
            } else {
                this.shareTarget = 0;
            }
            GpsPrefs.setWeiboShareChecked(isChecked);
        }
    }

    /**
     * Each case checks the install again at share time, since a target restored or chosen earlier
     * may point to an app that is no longer present; a missing app shows the same toast as at
     * selection. Only moments (5), QQ (7) and Weibo (6) report a statistics event. Value 0 and
     * unknown values fall to default and do nothing.
     */
    private void shareTo(int shareTo) {
        String rid = AppSession.getInstance().getUserInfo().rid;
        switch (shareTo) {
            case 1:
                if (this.shareHelper.isWeixinInstalled()) {
                    StatisticsReporter.report(StatisticsReporter.SHARE_EVENT, "5", rid);
                    // WeChat shares pass the preloaded avatar bitmap, possibly null, while the QQ
                    // cases below pass the avatar URL string instead.
                    this.shareHelper.shareToWeixinMoments(this.shareTitle, this.shareContent, this.shareUrl, this.avatarBitmap);
                    return;
                }
                ToastUtil.show(this.activity, String.format(this.activity.getResources().getString(R.string.pl_libshare_share_app_not_install), this.activity.getResources().getString(R.string.pl_libshare_share_to_name_weixin_friend)));
                return;
            case 2:
                if (this.shareHelper.isWeixinInstalled()) {
                    this.shareHelper.shareToWeixinFriend(this.shareTitle, this.shareContent, this.shareUrl, this.avatarBitmap);
                    return;
                } else {
                    ToastUtil.show(this.activity, String.format(this.activity.getResources().getString(R.string.pl_libshare_share_app_not_install), this.activity.getResources().getString(R.string.pl_libshare_share_to_name_weixin_friend)));
                    return;
                }
            case 3:
                if (this.shareHelper.isQqInstalled()) {
                    StatisticsReporter.report(StatisticsReporter.SHARE_EVENT, "7", rid);
                    // The first argument separates the two QQ cases, false here for case 3 and
                    // true for case 4; tencentUiListener is passed as it stands and is null until
                    // setTencentUiListener is called.
                    this.shareHelper.shareToQq(false, this.shareTitle, this.shareContent, this.shareUrl, this.shareInfo.avatar, this.tencentUiListener);
                    return;
                }
                ToastUtil.show(this.activity, String.format(this.activity.getResources().getString(R.string.pl_libshare_share_app_not_install), this.activity.getResources().getString(R.string.pl_libshare_share_to_name_qq)));
                return;
            case 4:
                if (this.shareHelper.isQqInstalled()) {
                    this.shareHelper.shareToQq(true, this.shareTitle, this.shareContent, this.shareUrl, this.shareInfo.avatar, this.tencentUiListener);
                    return;
                }
                ToastUtil.show(this.activity, String.format(this.activity.getResources().getString(R.string.pl_libshare_share_app_not_install), this.activity.getResources().getString(R.string.pl_libshare_share_to_name_qq)));
                return;
            case 5:
                if (this.shareHelper.isWeiboInstalled()) {
                    StatisticsReporter.report(StatisticsReporter.SHARE_EVENT, "6", rid);
                    // Weibo takes the activity and the content but no title.
                    this.shareHelper.shareToWeibo(this.activity, this.shareContent, this.shareUrl, this.avatarBitmap);
                    return;
                }
                ToastUtil.show(this.activity, String.format(this.activity.getResources().getString(R.string.pl_libshare_share_app_not_install), this.activity.getResources().getString(R.string.pl_libshare_share_to_name_weibo)));
                return;
            default:
                return;
        }
    }

    public void setShareCallback(ShareCallback mXYShareCallback) {
        this.shareCallback = mXYShareCallback;
    }

    public void setTencentUiListener(IUiListener mTencentUiListener) {
        this.tencentUiListener = mTencentUiListener;
    }

    public void setShareContent(String shareTitle, String shareContent) {
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
    }

    /**
     * The flavour is kept for the EventMessage in performShare and also saved under
     * SHARE_COME_TYPE; a null context skips only the save.
     */
    public void setShareFlavour(int shareFlavour, Context context) {
        this.shareFlavour = shareFlavour;
        if (context != null) {
            PreferenceUtil.putInt(context, "SHARE_COME_TYPE", shareFlavour);
        }
    }
}
