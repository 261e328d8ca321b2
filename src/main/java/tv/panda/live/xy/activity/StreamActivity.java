/*
 * Drives a host's live-streaming screen through its phases: an agreement view, a prepare view for
 * title and cover, the streaming overlay with camera, beauty, sticker, chat and drawers, an error
 * view and an end view, all switched by visibility. Startup fetches a token and then room info,
 * which fill the views and the share text. A push URL from the prepare or error view starts
 * encoding and sends the backend connect call. Shared flags (pushing, needRepush, reconnecting,
 * pushDisconnected) tie lifecycle callbacks, socket reconnect requests and the exit paths
 * together. Socket, EventBus and network callbacks land here and are routed to the views on the
 * main thread; Weibo share results and picking, cropping and uploading a cover image are handled
 * here too.
 */
package tv.panda.live.xy.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.panda.BaseStreamView;
import tv.panda.StreamApi;
import tv.panda.listener.StreamListeners;
import tv.panda.session.AppSession;
import tv.panda.live.event.EventMessage;
import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.StreamConfig;
import tv.panda.live.biz.bean.gift.HostInfo;
import tv.panda.live.biz.bean.gift.RoomInfo;
import tv.panda.live.biz.bean.gift.VideoInfo;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.crop.CropperDialog;
import tv.panda.live.emoji.emoji.EmojiRenderer;
import tv.panda.live.image.ImageUrlUtil;
import tv.panda.live.log.Logger;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.push.xingyan.XySocketManager;
import tv.panda.live.push.message.GuardMessage;
import tv.panda.live.res.statistics.StatisticsReporter;
import tv.panda.live.res.sticker.StickerView;
import tv.panda.live.res.view.ConfirmDialog;
import tv.panda.live.router.LiveRouter;
import tv.panda.live.share.ShareHelper;
import tv.panda.live.sticker.StreamSticker;
import tv.panda.live.upgrade.UpdateChecker;
import tv.panda.live.util.DeviceUtil;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.util.GpsPrefs;
import tv.panda.live.util.LiveStateManager;
import tv.panda.live.util.VideoQualityConfig;
import tv.panda.live.xy.R;
import tv.panda.live.xy.chat.all.ChatAllView;
import tv.panda.live.xy.chat.single.ChatRoomView;
import tv.panda.live.xy.fans.FansDialog;
import tv.panda.live.xy.guard.GuardIconUtil;
import tv.panda.live.xy.guard.guardlist.GuardPopWindow;
import tv.panda.live.xy.manager.RoomManagerDialog;
import tv.panda.live.xy.prepare.XueBaEvent;
import tv.panda.live.xy.view.card.CardInfo;
import tv.panda.live.xy.view.card.CardMgr;
import tv.panda.live.xy.views.Agreement.AgreementView;
import tv.panda.live.xy.views.BeautySetting.BeautySettingListener;
import tv.panda.live.xy.views.BeautySetting.BeautySettingView;
import tv.panda.live.xy.views.ErrorStream.ErrorStreamView;
import tv.panda.live.xy.views.GiftAnim.GiftAnimView;
import tv.panda.live.xy.views.PrepareStream.AvatarPickerPopup;
import tv.panda.live.xy.views.PrepareStream.PrepareStreamView;
import tv.panda.live.xy.views.StreamEnd.StreamEndView;
import tv.panda.live.xy.views.Streaming.StreamingView;
import tv.panda.live.xy.views.ad.AdWebDialog;
import tv.panda.live.xy.views.label.AnchorLabelDialog;
import tv.panda.live.xy.views.left.LeftView;
import tv.panda.live.xy.views.right.RightView;
import tv.panda.live.xy.xyRoom.XYRoomInfoView;
import tv.panda.live.xy.xylove.XYLoveNotifyDialog;
import tv.panda.statistic.rbistatistics.utils.BaseUtils;

public class StreamActivity extends FragmentActivity implements WbShareCallback , StreamApi.StreamSource, StreamListeners.NetworkSpeedListener, StreamListeners.StreamStateListener, XySocketManager.ReconnectListener, XySocketManager.EndTimeListener, StickerView.StickerListener, ChatAllView.MessageListener, AgreementView.AgreementListener, BeautySettingListener, ErrorStreamView.ErrorViewListener, PrepareStreamView.PrepareStreamListener, StreamingView.StreamingListener, XYRoomInfoView.RoomInfoViewListener {
    final String tag = StreamActivity.class.getSimpleName();

    /**
     * Set while a socket-driven reconnect restarts the encoder, so onStreamErrorMain ignores
     * stream errors and the error view stays hidden during the restart. It turns true in
     * onReconnect's success path before stopStreaming runs, and false again in the delayed restart
     * one second later.
     */
    boolean reconnecting = false;
    /**
     * Time of the last back press on the prepare view that showed the exit toast. A second press
     * within 2000 ms of it exits the app.
     */
    private long lastBackPressTime = 0L;
    /**
     * Encoder and camera preview. initViews picks it by getName, and it must be bound before
     * getOptions runs, because getOptions calls setUseFrontCamera on it.
     */
    BaseStreamView streamView;
    private PrepareStreamView prepareStreamView;
    StreamingView streamingView;
    StreamEndView streamEndView;
    ErrorStreamView errorStreamView;
    private RoomInfo roomInfo;
    private GuardPopWindow guardListDialog;
    private SimpleDraweeView guardButton;
    ChatAllView chatAllView;
    private LeftView leftView;
    private RightView rightView;
    private DrawerLayout drawerLayout;
    private AgreementView agreementView;
    private BeautySettingView beautySettingView;
    private StickerView stickerView;

    private GiftAnimView giftAnimView;

    /**
     * Built lazily by getOptions and read by initViews when the sticker is created.
     */
    private StreamApi.StreamOptions streamConfig;
    private StreamSticker streamSticker;
    /**
     * The user's choice of whether the encoded picture is mirrored. onMirrorClick toggles it, and
     * it is applied again after a switch to the front camera.
     */
    private boolean encodingMirror = false;
    /**
     * True from startStreaming, or from the delayed restart in onReconnect, until stopStreaming or
     * onForbidden clears it. onPause sends the server pause and schedules a repush only while this
     * is true.
     */
    private boolean pushing = false;
    /**
     * Set by onPause when it paused a live push. onRestart uses it once to send the matching
     * repush request.
     */
    private boolean needRepush = false;
    /**
     * Turns true once the disconnect posted by postPendingRunnable has run, so onDestroy does not
     * disconnect the socket a second time.
     */
    private boolean pushDisconnected = false;
    /**
     * Badge icon returned by getGuardBadge. It reaches the guard popup only when that popup is
     * first created.
     */
    private String guardBadgeUrl;
    private ImageView closeStreamButton;
    private AvatarPickerPopup prepareDialog;
    ImageView chatReadIcon;

    private String xid;
    private View tipRootView;
    private TipCloseListener tipCloseListener = new TipCloseListener();
    private TextView tipContentText;
    /**
     * Hides the card tip. The CardInfo handler posts it with a 3000 ms delay, and TipCloseListener
     * cancels it.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            tipRootView.setVisibility(View.GONE);
        }
    };

    /**
     * Main-thread handler for the delayed runnables and for message codes 1001 and 1200. initViews
     * passes it to agreementView, streamEndView and giftAnimView, and onDestroy clears everything
     * still queued on it.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A logged-in user is logged out with the GPS pref turned off; anyone else just
                // leaves the screen.
                case 1001:
                    if (AppSession.getInstance().isLoggedIn()) {
                        GpsPrefs.setGpsEnabled(false);
                        LiveRouter.logout();
                    } else {
                        finish();
                    }
                    break;
                // Restarts this screen by finishing it and relaunching its own intent.
                // handleExitRequest and onForbidden use the same reset.
                case 1200:
                    finish();
                    Intent i = getIntent();
                    startActivity(i);
                    break;
            }
        }
    };

    /**
     * Kept current by the drawer listener. While either flag is true, onBackPressed closes the
     * drawers instead of exiting.
     */
    private boolean leftDrawerOpened = false;
    private boolean rightDrawerOpened = false;

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets the Weibo share handler read a share result that arrives as a new intent. The
        // result comes back through the three onWbShare callbacks.
        if (weiboShareHandler != null) {
            weiboShareHandler.doResultIntent(intent, this);
        }
    }

    private WbShareHandler weiboShareHandler;
    /**
     * All three share outcomes post the same EventMessage on the UI thread, so listeners learn
     * only that sharing ended, not how it ended.
     */
    @Override public void onWbShareSuccess() {
        runOnUiThread(() -> {
            Logger.e(tag, "onWbShareSuccess");
            EventBus.getDefault().post(new EventMessage(272, true, true));
        });
    }

    @Override public void onWbShareCancel() {
        runOnUiThread(() -> {
            Logger.e(tag, "onWbShareCancel");
            EventBus.getDefault().post(new EventMessage(272, true, true));
        });
    }

    @Override public void onWbShareFail() {
        runOnUiThread(() -> {
            Logger.e(tag, "onWbShareFail");
            EventBus.getDefault().post(new EventMessage(272, true, true));
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full chat view, then any open drawer. Only when neither is showing
        // does it fall through to the exit logic.
        if (null != chatAllView && chatAllView.getVisibility() == View.VISIBLE) {
            chatAllView.exitChat(true);
            chatAllView.setVisibility(View.GONE);
        } else if (leftDrawerOpened || rightDrawerOpened) {
            closeDrawers();
        }else{
            handleExitRequest();
        }
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(tag, tag + "----> onCreate");

        // The translucent status bar is requested before the layout is inflated.
        setTranslucentStatusBar(true);
        initWeiboShare();
        // The xid read here decides below whether the token chain starts, and initViews hands it
        // to several views. The push socket connects with the room id before the layout is set.
        xid = AppSession.getInstance().getUserInfo().xid;
        uploadDeviceId();
        String rid = AppSession.getInstance().getUserInfo().rid;
        XySocketManager.getInstance().connect(getApplicationContext(), rid);
        // setContentView must come before setChatRootFitsSystemWindows and initViews, which look
        // views up by id. initViews must in turn come before the drawer setup, which uses the
        // fields it fills.
        setContentView(R.layout.pl_libxy_activity_stream);
        setChatRootFitsSystemWindows(true);
        LiveStateManager.getInstance().setState(1);
        initViews();
        adjustDrawerWidth();
        setupDrawerListener();

        // Saved beauty levels are percentages scaled to 0..1, so a saved smoothness of 60 becomes
        // 0.6f. This runs after initViews because streamView is bound there.
        streamView.setBeautyWhite(GpsPrefs.getWhitenessProgress() / 100.0f);
        streamView.setBeautyRed(GpsPrefs.getRuddyProgress() / 100.0f);
        streamView.setBeautySmooth(GpsPrefs.getSmoothProgress() / 100.0f);

        // Starts the chain token → room info → share title and gift session. With an empty xid
        // none of it is requested.
        if (!TextUtils.isEmpty(xid)) loadXyToken();

        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // The preview extra makes the camera view visible at once instead of waiting for a
                // push URL. The from_login extra triggers an update check.
                if (bundle.getBoolean("INTENT_EXTRA_NAME_PREVIEW", false)) streamView.setVisibility(View.VISIBLE);
                boolean from_login = bundle.getBoolean("from_login", false);
                if (from_login) {
                    checkUpgrade();
                }
            }
        }
        // Only the full-screen gift flag from the anchor config is applied. On failure
        // giftAnimView keeps its own default.
        XYBiz.getInstance().getGiftAnchorConf(getApplicationContext(), "anchorConf", new XYBiz.GiftAnchorConfCallback() {
            @Override public void onSuccess(boolean enableGift, boolean enableFullScreenGift) {
                giftAnimView.setEnableFullScreenGift(enableFullScreenGift);
            }

            @Override public void onFailure(String code, String msg) {

            }
        });

        // onDestroy undoes these registrations. Registering with EventBus turns on the
        // GuardMessage and CardInfo subscribers further down.
        XySocketManager.getInstance().addEndTimeListener(this);
        XySocketManager.getInstance().addReconnectListener(this);
        EventBus.getDefault().register(this);

        // Only the failure path acts: any code other than "0" shows the returned message in a
        // notify dialog.
        XYBiz.getInstance().getTaskStatus(getApplicationContext(), "LoveTaskNotify", new XYBiz.TaskStatusCallback() {


            @Override public void onFailure(String code, String msg) {
                if (!"0".equals(code)) {
                    XYLoveNotifyDialog xyLoveNotifyDialog = new XYLoveNotifyDialog(StreamActivity.this, msg);
                    xyLoveNotifyDialog.show();
                }
            }
        });


    }

    private void initWeiboShare() {
        // Registers the Weibo SDK with the app key, redirect URL and scope list. It then builds
        // the share handler that onNewIntent feeds; the handler stored last in weiboShareHandler
        // is the one used later.
        WbSdk.install(this,new AuthInfo(this, ShareHelper.getWeiboAppKey(), ShareHelper.getWeiboRedirectUrl(), "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        weiboShareHandler = new WbShareHandler(StreamActivity.this);
        weiboShareHandler.registerApp();
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();
        weiboShareHandler.setProgressColor(0xff33b5e5);
    }

    private void showPromotionPopup() {
        // Shows the promotion popup only when the session's popup type is 1 and it has a URL. It
        // then stores type 0 with the same URL, so the popup does not show again until the session
        // sets type 1 again.
        int show = AppSession.getInstance().getPopupType();
        String url = AppSession.getInstance().getPopupUrl();
        if (show == 1 && !TextUtils.isEmpty(url) && !isFinishing()) {
            AnchorLabelDialog pop = new AnchorLabelDialog(this);
            pop.showDialog();
            pop.loadUrl(url);
            AppSession.getInstance().setPopup(0, url);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatusBar(boolean isTranslucentStatusFitSystemWindowTrue){
        // Only KitKat and newer get the translucent flag; older versions keep the normal status
        // bar.
        if(isTranslucentStatusFitSystemWindowTrue && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setChatRootFitsSystemWindows(boolean isTranslucentStatusFitSystemWindowTrue){
        // The chat root is marked fitsSystemWindows on Ice Cream Sandwich and newer, which pads
        // its content clear of the system bars.
        if(isTranslucentStatusFitSystemWindowTrue && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            findViewById(R.id.kps_chat_root_layout).setFitsSystemWindows(true);
        }
    }

    private void uploadDeviceId() {
        // Adds the device id under "guid" to the network layer's common parameters, so later
        // requests carry it.
        String deviceId = BaseUtils.getDeviceId(getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("guid", deviceId);
        NetImpl.getInstance().addCommonParams(getApplicationContext(), params);
    }

    private void loadXyToken() {
        // On success the token and its time are stored in the session, where reportStreamInfo
        // reads them, and then room info is loaded. On failure a toast shows the message and code,
        // but only when a message exists.
        XYBiz.getInstance().requestPtToken(getApplicationContext(), "getXYPtTokenRequest", new PandaBiz.PtTokenCallback() {

            @Override
            public void onSuccess(tv.panda.live.biz.bean.PtTokenInfo token) {
                AppSession.getInstance().setXyTime(token.time);
                AppSession.getInstance().setXyToken(token.token);
                loadRoomInfo();
            }

            @Override
            public void onFailure(String code, String msg) {
                Logger.e(tag, "onFailure, code:" + code + ", msg:" + msg);
                if (!TextUtils.isEmpty(msg)) Toast.makeText(getApplicationContext(), getString(R.string.pl_libres_error_, msg, code), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void loadRoomInfo() {
        // On success the room and host data fill the prepare and streaming views, and the drawers
        // get the room id. The share text is rebuilt with the room name, a custom share title is
        // requested and the gift session is reported. loadTempStatus starts right after the
        // request is sent, without waiting for it.
        XYBiz.getInstance().requestRoomInfo(getApplicationContext(), "getXYRoomInfo", xid, new XYBiz.RoomInfoCallback() {

            @Override public void onFailure(String code, String msg) {
                Logger.e(tag, "onFailure, code:" + code + ", msg:" + msg);
                if (!TextUtils.isEmpty(msg)) Toast.makeText(getApplicationContext(), getString(R.string.pl_libres_error_, msg, code), Toast.LENGTH_SHORT).show();
            }

            @Override public void onSuccess(RoomInfo roomInfo, VideoInfo videoInfo, HostInfo hostInfo) {
                // Kept in a field so that loadToolShare's callback can rebuild the share text with
                // the room name.
                StreamActivity.this.roomInfo = roomInfo;
                prepareStreamView.setXYHostInfo(hostInfo);
                prepareStreamView.setXYRoomInfo(roomInfo);
                streamingView.setData(roomInfo, hostInfo);
                setRidForDrawers(hostInfo);
                updateShareInfo(roomInfo, null);
                loadToolShare();
                StreamActivity.this.reportStreamInfo();
            }
        });
        loadTempStatus();
    }

    private void initViews() {
        // Binds every view and sets this activity as their listener. Order matters: streamView is
        // bound before getOptions, and getOptions runs before the sticker is built from
        // streamConfig.
        chatAllView = (ChatAllView) findViewById(R.id.chat_all_view_parent);

        chatAllView.attachActivity(this);
        chatAllView.setMessageListener(this);
        //滑页view
        leftView = (LeftView) findViewById(R.id.xy_left_view_root_layout);
        rightView = (RightView) findViewById(R.id.xy_right_view_root_layout);

        // getName returns "qiniu", so the qn layout is bound; any name other than "ks" also falls
        // back to it.
        String sdkName = getName();
        if (sdkName.equals("ks")) {
            streamView = (BaseStreamView) findViewById(R.id.layout_stream_ks);
        }
        else if (sdkName.equals("qiniu")) {
            streamView = (BaseStreamView) findViewById(R.id.layout_stream_qn);
        }
        else {
            streamView = (BaseStreamView) findViewById(R.id.layout_stream_qn);
        }

        prepareStreamView = (PrepareStreamView) findViewById(R.id.prepare_stream_view);
        prepareStreamView.setPrepareStreamListener(this);
        prepareStreamView.setAppPlat(DeviceUtil.getAppPlat());
        // Seeds the prepare view's share text with a random title and an empty room name before
        // room info arrives.
        updateShareInfo((RoomInfo)null, (String) null);

        streamingView = (StreamingView) findViewById(R.id.streaming_view);
        streamingView.setStreamingViewListener(this);
        streamingView.setRoomInfoViewListener(this);
        // The streaming overlay here and the camera view below stay hidden until onPushUrlReady
        // shows them.
        streamingView.setVisibility(View.GONE);

        streamView.setVisibility(View.INVISIBLE);
        streamView.setStreamStateListener(this);
        streamView.setStreamNetworkSpeedListener(this);

        agreementView = (AgreementView) findViewById(R.id.agreement_view);
        agreementView.setAgreementListener(this);
        agreementView.setHandler(handler);
        // The first run shows the agreement and keeps the soft keyboard hidden. Otherwise the
        // prepare view shows at once, along with the promotion popup.
        if(AppSession.getInstance().isShowAgreement()) {
            agreementView.setVisibility(View.VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        else {
            prepareStreamView.setVisibility(View.VISIBLE);
            prepareStreamView.focusTitleDelayed();
            showPromotionPopup();
        }

        getOptions();

        // The sticker gets the front camera id plus the sticker flag and name from streamConfig.
        // stickerView below is given the same instance.
        if (streamSticker == null) {
            int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            streamSticker = new StreamSticker(this, cameraId, streamConfig.enabled, false, streamConfig.url);
        }
        streamView.setSticker(streamSticker);
        streamView.setMirrorEnabled(false);
        streamView.onStreamStart();

        // Encoder settings come from the saved StreamConfig. startStreaming loads them again, so
        // any change made before going live is used.
        StreamConfig sc = new StreamConfig();
        sc.load();
        streamView.setFps((int) sc.fps);
        streamView.setBitrate(sc.bitrate);
        streamView.setEncodingSize(sc.width, sc.height);

        closeStreamButton = (ImageView) findViewById(R.id.btn_close_stream);
        // The close button shares the back-press exit logic, with no chat or drawer checks in
        // front of it.
        closeStreamButton.setOnClickListener(v -> handleExitRequest());

        stickerView = (StickerView) findViewById(R.id.tie_zhi_view);
        stickerView.setStickerViewListener(this);
        stickerView.setVisibility(View.GONE);
        stickerView.setSticker(streamSticker);

        beautySettingView = (BeautySettingView) findViewById(R.id.beauty_setting_view);
        beautySettingView.setBeautySettingListener(this);
        beautySettingView.setVisibility(View.GONE);

        errorStreamView = (ErrorStreamView) findViewById(R.id.error_stream_view);
        errorStreamView.setErrorViewListener(this);
        errorStreamView.setAppPlat(DeviceUtil.getAppPlat());

        streamEndView = (StreamEndView) findViewById(R.id.stream_end_view);
        streamEndView.setHandler(handler);

        streamingView.setXid(xid);
        streamingView.setAppPlat(DeviceUtil.getAppPlat());

        giftAnimView = (GiftAnimView) findViewById(R.id.gift_anim_view);
        giftAnimView.setHandler(handler);
        giftAnimView.setXid(xid);
        guardButton = (SimpleDraweeView) findViewById(R.id.guardBtn);
        guardButton.setOnClickListener(guardClickListener);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_root_layout);
        rightView.setXid(xid);
        tipRootView = findViewById(R.id.card_top_tip_root);
        tipContentText = (TextView) findViewById(R.id.tip_content_tv);
        chatReadIcon = (ImageView) findViewById(R.id.iv_xy_bottom_chat_read_icon);
    }

    private void adjustDrawerWidth() {
        // Sizes each drawer as a fraction of the screen width, truncated to an int; on a 1080 px
        // wide screen that gives about 807 px for the left and 778 px for the right.
        ViewGroup.LayoutParams lp = leftView.getLayoutParams();
        lp.width = (int) (DisplayUtil.getScreenWidth(this) * 0.74722224f);

        lp = rightView.getLayoutParams();
        lp.width = (int) (DisplayUtil.getScreenWidth(this) * 0.72037035f);

        leftView.setDrawerLayout(drawerLayout);
        rightView.setDrawerLayout(drawerLayout);

        // Both drawers start locked closed, so a swipe cannot open them; only onCqClick and
        // onRightEnterClick open them from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
    }

    private void setupDrawerListener() {
        // Drawers are told apart by their view tag, compared case-insensitively. Opening one
        // unlocks it so it can be swiped shut and shows its fragment; closing it locks it again
        // and hides the fragment. Callbacks that arrive while the activity is finishing are
        // ignored.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override public void onDrawerSlide(View drawerView, float slideOffset) {
            }
            @Override public void onDrawerOpened(View drawerView) {
                String tag = (String) drawerView.getTag();
                if (tag != null && tag.equalsIgnoreCase("LEFT")) {
                    if (!isFinishing()) {
                        leftDrawerOpened = true;
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                        leftView.showRankFragment(true);
                    }
                } else if (tag != null && tag.equalsIgnoreCase("RIGHT")) {
                    if (!isFinishing()) {
                        rightDrawerOpened = true;
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                        rightView.showOnlineFragment(true);
                    }
                }
            }
            @Override public void onDrawerClosed(View drawerView) {
                String tag = (String) drawerView.getTag();
                if (tag != null && tag.equalsIgnoreCase("LEFT")) {
                    if (!isFinishing()) {
                        leftDrawerOpened = false;
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                        leftView.showRankFragment(false);
                    }
                } else if (tag != null && tag.equalsIgnoreCase("RIGHT")) {
                    if (!isFinishing()) {
                        rightDrawerOpened = false;
                        rightView.showOnlineFragment(false);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                    }
                }
            }

            @Override public void onDrawerStateChanged(int newState) {
            }
        });
        // One listener instance serves both the tip body and its close icon.
        tipRootView.setOnClickListener(tipCloseListener);
        findViewById(R.id.card_top_tip_close_IV).setOnClickListener(tipCloseListener);
    }

    private void setRidForDrawers(HostInfo hostInfo) {
        // The drawers get a room id only when host info is present, the id passes
        // PandaBiz.isValidId and the activity is not finishing.
        if (null != hostInfo && PandaBiz.isValidId(hostInfo.roomId) && !isFinishing()) {
            leftView.setRid(hostInfo.roomId);
            rightView.setRid(hostInfo.roomId);
        }
    }

    private void joinPushRoom() {
        // Joins the push socket room for the host's xid; onPushUrlReady calls it when streaming
        // begins.
        XySocketManager.getInstance().joinRoom(xid);
    }

    static void disconnectPush() {
        XySocketManager.getInstance().disconnect();
    }

    /**
     * Posts the socket disconnect to the main handler instead of calling it directly. Once it has
     * run, onDestroy leaves the socket alone: the screen a restart opens connects it again.
     */
    final void postPendingRunnable() {
        handler.post(() -> {
            pushDisconnected = true;
            disconnectPush();
        });
    }

    private void showExitDialog() {
        // Shows a confirmation dialog, and onExitDialogDismissed decides what happens from its
        // result.
        if (!isFinishing()) {
            ConfirmDialog dlg = new ConfirmDialog(this);
            dlg.setOnDismissListener(dialogInterface -> onExitDialogDismissed(this, dlg));
            if (!isFinishing()) {
                dlg.show();
            }
        }
    }

    static void onExitDialogDismissed(StreamActivity activity, ConfirmDialog dlg) {
        // Only a result of 1 ends the broadcast: the push stops, the backend disconnect goes out,
        // the end page loads into streamEndView and the socket disconnect is posted. Any other
        // result leaves streaming running.
        if (dlg.result == 1) {
            activity.stopStreaming();
            activity.disconnectRoom();
            activity.streamingView.hideHelpView();
            activity.streamEndView.setVisibility(View.VISIBLE);
            activity.streamEndView.loadUrl("https://m.stream-host.example/liveEnd.html");
            activity.streamingView.hideRoomInfo();
            activity.postPendingRunnable();
        }
    }

    final void closeDrawers() {
        // Closes both sides, whichever one is open.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    final void handleExitRequest() {
        // What exit does depends on which view is showing and on the session type. With the end
        // view up, the screen restarts. A logged-in user is logged out from the agreement view,
        // needs a double press to quit from the prepare view, and gets the confirmation dialog
        // while streaming. A guest leaves from the prepare or agreement view and otherwise gets
        // the dialog. If the session is neither logged in nor a guest, nothing happens.
        if (streamEndView.getVisibility() == View.VISIBLE) {
            finish();
            Intent i = getIntent();
            startActivity(i);
        } else if (AppSession.getInstance().isLoggedIn()) {
            if (agreementView.getVisibility() == View.VISIBLE) {
                GpsPrefs.setGpsEnabled(false);
                LiveRouter.logout();
            } else if (prepareStreamView.getVisibility() == View.VISIBLE) {
                // Example: a press at time t shows the toast and stores t. A press at t+1500 exits
                // the app, while one at t+2500 shows the toast again and stores the new time.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                }else{
                    LiveRouter.exitApp();
                }
            }else{
                showExitDialog();
            }
        } else if (AppSession.getInstance().isGuest()) {
            if (prepareStreamView.getVisibility() == View.VISIBLE || agreementView.getVisibility() == View.VISIBLE) {
                finish();
            }
            else {
                showExitDialog();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.i(tag, tag + "----> onRestart");
        // On return from the background the stream view's stream is stopped. If onPause had paused
        // a live push, one repush request is sent, and clearing the flag first keeps later
        // restarts from repeating it.
        streamView.onStreamStop();
        String rid = AppSession.getInstance().getUserInfo().rid;
        String ptTime = AppSession.getInstance().getAuth().ptTime;
        String plat = DeviceUtil.getAppPlat();
        if (needRepush) {
            needRepush = false;
            XYBiz.getInstance().repush(getApplicationContext(), "repush", rid, ptTime, plat, new XYBiz.BackCallback() {

                @Override public void onSuccess() {

                }

                @Override public void onFailure(String code, String msg) {
                    Logger.e(tag, "code:" + code + ", msg:" + msg);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.i(tag, tag + "----> onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i(tag, tag + "----> onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(tag, tag + "----> onResume");
        // onResume and onPause mirror each other: stream, gift animation, analytics session and
        // keep-screen-on.
        streamView.resumeStream();
        giftAnimView.resumeAnimation();
        MobclickAgent.onResume(this);
        addKeepScreenOn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(tag, tag + "----> onPause");
        streamView.pauseStream();
        giftAnimView.pauseAnimation();
        MobclickAgent.onPause(this);
        clearKeepScreenOn();
        String rid = AppSession.getInstance().getUserInfo().rid;
        String ptTime = AppSession.getInstance().getAuth().ptTime;
        String plat = DeviceUtil.getAppPlat();
        // Only a live push is paused on the server. needRepush is set first so that onRestart
        // sends the matching repush.
        if (pushing) {
            needRepush = true;
            XYBiz.getInstance().pause(getApplicationContext(), "pause", rid, ptTime, plat, new XYBiz.BackCallback() {

                @Override public void onSuccess() {

                }

                @Override public void onFailure(String code, String msg) {
                    Logger.e(tag, "code:" + code + ", msg:" + msg);
                }
            });
        }
    }

    protected void addKeepScreenOn(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    protected void clearKeepScreenOn(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * LiveStateManager was set to 1 in onCreate and goes back to 0 here.
     */
    @Override
    protected void onDestroy() {
        ChatRoomView.installKeyboard(getApplicationContext());
        super.onDestroy();
        Logger.i(tag, tag + "----> onResume");
        EmojiRenderer.release();
        XySocketManager.getInstance().removeEndTimeListener(this);
        XySocketManager.getInstance().removeReconnectListener(this);
        LiveStateManager.getInstance().setState(0);
        // The socket is disconnected here only if the disconnect posted by postPendingRunnable has
        // not already run.
        if (!pushDisconnected) {
            disconnectPush();
        }
        streamView.releaseStream();
        if (null != handler) {
            // Drops queued tip hides, mirror re-applies and reconnect restarts so that none of
            // them runs on a destroyed screen.
            handler.removeCallbacksAndMessages(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        CardMgr.getInstance().clear();
    }

    public void startStreaming() {
        // Loads the saved encoder settings again, starts the preview and sends the backend
        // connect. The push URL must already be set, as onPushUrlReady, onPushUrlObtained and
        // onReconnect do. pushing becomes true without waiting for the connect result, and the
        // guard badge and game config are requested afterwards.
        StreamConfig sc = new StreamConfig();
        sc.load();
        streamView.setFps((int) sc.fps);
        streamView.setBitrate(sc.bitrate);
        streamView.setEncodingSize(sc.width, sc.height);
        streamView.startPreview();
        EventBus.getDefault().post(new XueBaEvent(1));
        String rid = AppSession.getInstance().getUserInfo().rid;
        String ptTime = AppSession.getInstance().getAuth().ptTime;
        XYBiz.getInstance().connect(getApplicationContext(), "connect", rid, ptTime,DeviceUtil.getAppPlat(), new XYBiz.BackCallback() {

            @Override public void onSuccess() {
            }

            @Override public void onFailure(String code, String msg) {
                Logger.e(tag, "code:" + code + ", msg:" + msg);
            }
        });
        pushing = true;
        XYBiz.getInstance().getGuardBadge(getApplicationContext(), "guardBadge", rid, new XYBiz.GuardBadgeCallback() {

            @Override public void onSuccess(XYBiz.GuardBadge guard) {
                guardBadgeUrl = guard.guardIcon;
                showGuardIcon(guard.guardIcon);
            }

            @Override public void onFailure(String s, String s1) {

            }
        });
        streamingView.requestGameConfig();
    }

    public void stopStreaming() {
        // Clearing pushing stops onPause from sending server pause requests. Cards and the
        // streaming view's window are dropped along with the preview.
        pushing = false;
        streamView.stopPreview();
        EventBus.getDefault().post(new XueBaEvent(2));
        streamingView.dismissCqWindow();
        CardMgr.getInstance().clear();
    }

    /**
     * These thin setters let onReconnect apply values pushed from the server.
     */
    public void setStreamFps(int val) {
        streamView.setFps(val);
    }

    public void setStreamBitrate(int val) {
        streamView.setBitrate(val);
    }

    public void setEncodingSize(int width, int height) {
        streamView.setEncodingSize(width, height);
    }

    public void setPushUrl(String url) {
        streamView.setPushUrl(url);
    }

    @Override public void onStreamReady() {
    }

    @Override public void onStreamError() {
        // Switches to the UI thread before any view is touched.
        runOnUiThread(() -> onStreamErrorMain(this));
    }
    static void onStreamErrorMain(StreamActivity activity){
        // Ignored while a reconnect is under way. Otherwise it shows the error view, stops
        // streaming and closes the drawers and guard list; a retry from the error view comes back
        // through onPushUrlObtained.
        if (!activity.reconnecting) {
            activity.errorStreamView.setVisibility(View.VISIBLE);
            activity.stopStreaming();
            activity.streamingView.onCqReset();
            activity.closeDrawers();
            activity.dismissGuardList();
        }
    }
    final void dismissGuardList() {
        if (null != guardListDialog && guardListDialog.isShowing()) {
            guardListDialog.dismiss();
        }
    }

    public void setAudioMuted(boolean muted) {
        streamingView.setFlashlightEnabled(muted);
    }

    @Override public void onCameraSwitched(int cameraId) {
        // Tells the streaming view the new camera. For the front camera, the mirror choice is
        // applied again 500 ms later.
        streamingView.setCameraId(cameraId);
        if (cameraId ==  Camera.CameraInfo.CAMERA_FACING_FRONT) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    streamView.setEncodingMirror(encodingMirror);
                }
            }, 500);
        }
    }

    @Override public void onNetworkSpeed(int val) {
        streamingView.setNetworkSpeed(val);
    }

    private void checkUpgrade() {
        // Runs the update check anchored on the root view, passing the device id and launcher
        // icon.
        UpdateChecker.getInstance().checkUpdate(this, "StreamActivity_checkUpdate", findViewById(R.id.activity_stream),
                BaseUtils.getDeviceId(getApplicationContext()), R.drawable.pl_libres_ic_launcher, true);
    }

    private void loadToolShare() {
        XYBiz.getInstance().requestToolShare(getApplicationContext(), "getToolShare", new XYBiz.TextCallback() {

            // A custom title replaces the random one. If the request fails, the current share text
            // stays.
            @Override public void onSuccess(String shareTitle) {
                //如果有自定义分享标题, 覆盖其他所有的分享文字
                updateShareInfo(StreamActivity.this.roomInfo, shareTitle);
            }

            @Override public void onFailure(String s, String s1) {

            }
        });
    }

    private  void updateShareInfo(RoomInfo roomInfo, String shareTitle) {
        // With no title, one of three is picked at random: nextInt(3) yields 0, 1 or 2, which
        // selects title 0, 1 or 2. A missing nickname or room name becomes an empty string, so the
        // content is always formatted.
        if (TextUtils.isEmpty(shareTitle)) {
            final Random random = new Random();
            int result = random.nextInt(3);
            if (0 == result) {
                shareTitle = getString(R.string.pl_libxy_share_title_0);
            } else if (1 == result) {
                shareTitle = getString(R.string.pl_libxy_share_title_1);
            } else {
                shareTitle = getString(R.string.pl_libxy_share_title_2);
            }
        }
        String nickname = "";
        AppSession.UserInfo shareInfo = AppSession.getInstance().getUserInfo();
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.nickName))
            nickname = shareInfo.nickName;
        String roomname = "";
        if (roomInfo != null && !TextUtils.isEmpty(roomInfo.name))
            roomname = roomInfo.name;
        String shareContent = getString(R.string.pl_libxy_share_content, nickname, roomname);
        prepareStreamView.setShareInfo(shareTitle, shareContent);
    } 

    @Override public void onForbidden(String xid, String time, String reason) {
        Logger.i(tag, "SocketMessage##forbidden, hostXid:" + this.xid + ", xid:" + xid + ", endTime:" + time + ", reason:" + reason);
        // Acts only when the forbidden xid is this host's, and an empty xid is ignored. pushing is
        // cleared first so the onPause on the way out skips the server pause. Then the socket
        // disconnect is posted, the backend disconnect is sent and the screen restarts with its
        // own intent.
        if (TextUtils.isEmpty(xid)) return;
        if (xid.equals(this.xid)) {
            pushing = false;
            postPendingRunnable();
            streamView.stopPreview();
            disconnectRoom();
            finish();
            Intent i = getIntent();
            startActivity(i);
        }
    }

    final void disconnectRoom() {
        // Sends the backend disconnect with the room id, pt time and platform; a failure is only
        // logged.
        String rid = AppSession.getInstance().getUserInfo().rid;
        String ptTime = AppSession.getInstance().getAuth().ptTime;
        XYBiz.getInstance().disconnect(getApplicationContext(), "disconnect", rid, ptTime,DeviceUtil.getAppPlat(), new XYBiz.BackCallback() {

            @Override public void onSuccess() {

            }

            @Override public void onFailure(String code, String msg) {
                Logger.e(tag, "code:" + code + ", msg:" + msg);
            }
        });
    }

    private void reportStreamInfo() {
        // Gives the gift animation view the room id, token time, token and app version. It relies
        // on loadXyToken having stored the token first.
        String rid = AppSession.getInstance().getUserInfo().rid;
        String xyTime = AppSession.getInstance().getXyTime();
        String xyToken = AppSession.getInstance().getXyToken();
        String version = DeviceUtil.getAppVersion(getApplicationContext());
        giftAnimView.onSessionStarted(rid, xyTime, xyToken, version);
    }

    @Override public void finish() {
        // Every finish posts XueBaEvent(2), the same event stopStreaming posts, even when no
        // stream was running.
        super.finish();
        EventBus.getDefault().post(new XueBaEvent(2));
    }

    @Override
    public String getName() {
        // Fixed backend name. initViews uses it to choose the layout, and getOptions stores it as
        // streamConfig.url.
        return "qiniu";
    }

    @Override
    public StreamApi.StreamOptions getOptions() {
        // Built once. Its width is element 1 of the low-resolution entry for the saved video size,
        // the same element onReconnect compares width against. Building it also switches
        // streamView to the front camera.
        if (null == streamConfig) {
            streamConfig = new StreamApi.StreamOptions();
            streamConfig.url = getName();
            streamConfig.width = VideoQualityConfig.getLowResolution(GpsPrefs.getVideoSize())[1];
            streamConfig.enabled = GpsPrefs.isStickerEnabled();
            streamConfig.flag = true;
            streamConfig.muted = true;
            streamView.setUseFrontCamera(true);
            streamConfig.mirrored = false;
            streamConfig.stabilized = true;
        }
        return streamConfig;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GuardMessage guardMessage) {
        // Only a guard update for this host that has a non-empty room icon changes the guard
        // button.
        if (PandaBiz.isValidId(guardMessage.xid) && guardMessage.xid.equals(xid) && null != guardMessage.guard && !TextUtils.isEmpty(guardMessage.guard.roomIcon)) {
            synchronized (this) {
                showGuardIcon(guardMessage.guard.roomIcon);
            }
        }
    }

    private void showGuardIcon(String icon) {
        // The button is shown only once the icon loads; if loading fails, the button is hidden.
        GuardIconUtil.show(getApplicationContext(), guardButton, icon, R.dimen.pl_libxy_common_dimen_lib_xy_stream_guard_width, R.dimen.pl_libxy_common_dimen_lib_xy_stream_guard_height, GuardIconUtil.ICON_TYPE.GUARD_LEVEL_ANCHOR, new GuardIconUtil.IconCallback() {

            @Override public void onSuccess() {

                guardButton.setVisibility(View.VISIBLE);
            }

            @Override public void onFailure() {
                guardButton.setVisibility(View.GONE);
            }
        });
    }

    private View.OnClickListener guardClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {

            // The popup is created once, sized WRAP_CONTENT (-2) both ways, with whatever badge is
            // known at the first click. Later clicks reuse it and just reload the list.
            if (guardListDialog == null) {
                guardListDialog = GuardPopWindow.create(StreamActivity.this, -2, -2, xid, guardBadgeUrl);
            }
            showGuardList();
        }
    };

    private void showGuardList() {
        String xid = AppSession.getInstance().getUserInfo().xid;
        String hostId = AppSession.getInstance().getUserInfo().rid;
        // The popup appears, centred on the streaming root, only after the host's guard list
        // request succeeds. On failure a toast shows the message if there is one.
        XYBiz.getInstance().getHostGuardList(getApplicationContext(), "guardList", hostId, new XYBiz.GuardListCallback() {
            @Override
            public void onSuccess(int totalCount, List<XYBiz.GuardItem> data) {
                if (null != guardListDialog) {
                    guardListDialog.showAtLocation((View) findViewById(R.id.streamingRoot), Gravity.CENTER, 0, 0);
                    guardListDialog.showGuards(totalCount, data);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void resetStreamingView() {
        streamingView.resumeCqWindow();
    }

    @Override
    public void onTieZhiClick() {
        // The sticker panel and the streaming content show alternately, and the close button hides
        // while the panel is up.
        stickerView.toggleVisibility();
        boolean visible = stickerView.getVisibility() == View.VISIBLE;
        streamingView.setContentVisible(!visible);
        closeStreamButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBeautyClick() {
        // Visibility is read before the toggle. Starting from a hidden panel, the panel is shown,
        // the close button hidden and the streaming content hidden.
        boolean visible = beautySettingView.getVisibility() == View.VISIBLE;
        beautySettingView.setVisibility(visible ? View.GONE : View.VISIBLE);
        closeStreamButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        streamingView.setContentVisible(visible);
    }

    @Override
    public void onFansClick() {
        if (!isFinishing()) {
            FansDialog fansDialog = new FansDialog(this);
            fansDialog.setOwnerActivity(this);
            fansDialog.show();
        }
    }

    @Override
    public void onFlashlightToggled(boolean turnOn) {
        if (turnOn)
            streamView.enableFlashlight();
        else
            streamView.disableFlashlight();
    }

    @Override
    public void onMirrorClick() {
        // Flips the mirror flag, applies it to the encoder and toasts a message that matches the
        // new state.
        encodingMirror = !encodingMirror;
        streamView.setEncodingMirror(encodingMirror);
        String text = encodingMirror ? "观众与你看到的是相同的" : "观众与你看到的是相反的";
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCameraClick() {
        String rid = AppSession.getInstance().getUserInfo().rid;
        StatisticsReporter.report(StatisticsReporter.EVENT_CAMERA, "1", rid);

        streamView.switchCamera();
    }

    @Override
    public void onMuteChanged(boolean mute) {
        String rid = AppSession.getInstance().getUserInfo().rid;
        StatisticsReporter.report(StatisticsReporter.EVENT_MUTE, "1", rid);
        streamView.setAudioMuted(mute);
    }

    @Override
    public void onRoomManagerClick() {
        RoomManagerDialog roomManagerDialog = new RoomManagerDialog(this, xid);
        roomManagerDialog.show();
    }

    @Override public void onReconnect(int fps, int bitrate, int width, int height, String pushUrl) {
        String rid = AppSession.getInstance().getUserInfo().rid;
        String ptTime = AppSession.getInstance().getAuth().ptTime;
        String plat = DeviceUtil.getAppPlat();
        // The reconnect request must succeed before anything changes. Then the stream stops with
        // reconnecting set and the speed reads 0. The new values are saved as preference indexes
        // and applied, and the preview restarts after 1000 ms.
        XYBiz.getInstance().reconnect(getApplicationContext(), "reconnect", rid, ptTime, plat, new XYBiz.BackCallback() {

            @Override public void onSuccess() {
                reconnecting = true;
                stopStreaming();
                onNetworkSpeed(0);
                // Each loop saves the index of a matching table entry. With no match the
                // preference stays unchanged, and with duplicates the last match wins; for
                // example, a bitrate equal to bitratesLow[2] saves index 2.
                for (int i = 0; i < VideoQualityConfig.bitratesLow.length; i++) {
                    if (bitrate == VideoQualityConfig.bitratesLow[i]) {
                        GpsPrefs.setBitrate(i);
                    }
                }
                for (int j = 0; j < VideoQualityConfig.resolutionsLow.length; j++) {
                    int[] res = VideoQualityConfig.resolutionsLow[j];
                    // A resolution entry matches when width equals its element 1 and height equals
                    // its element 0.
                    if (width == res[1] && height == res[0]) {
                        GpsPrefs.setVideoSize(j);
                    }
                }
                for (int k = 0; k < VideoQualityConfig.fpsLevelsLow.length; k++) {
                    if (fps == VideoQualityConfig.fpsLevelsLow[k]) {
                        GpsPrefs.setFramerate(k);
                    }
                }
                setStreamFps(fps);
                setStreamBitrate(bitrate);
                setEncodingSize(width, height);
                setPushUrl(pushUrl);
                // The delayed restart sets pushing again, clears reconnecting and posts
                // XueBaEvent(1), as startStreaming does.
                handler.postDelayed(() -> {
                    streamView.startPreview();
                    pushing = true;
                    reconnecting = false;
                    EventBus.getDefault().post(new XueBaEvent(1));
                }, 1000L);
            }

            @Override public void onFailure(String code, String msg) {
                Logger.e(tag, "code:" + code + ", msg:" + msg);
            }
        });
    }

    @Override public void onPushStats(int fps, int bit, int width, int height, String pushUrl) {
        // Push stats from the socket take the same path as a reconnect request, server round trip
        // included.
        onReconnect(fps, bit, width, height, pushUrl);
    }

    @Override
    public void onSettingClick() {
        Intent i = new Intent(StreamActivity.this, XySettingActivity.class);
        startActivity(i);
    }

    @Override
    public void onCqClick() {
        // The left drawer is locked closed, so this call is the only way it opens.
        drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void onChatClick() {
        runOnUiThread(() -> onChatClickMain(this));
    }
    static void onChatClickMain(StreamActivity activity){
        // Opening the chat clears the unread dot.
        activity.chatReadIcon.setVisibility(View.GONE);
        activity.chatAllView.show();
    }
    @Override
    public void onPaintToggled(boolean toggled) {
        streamView.setMuted(toggled);
    }

    private void clearChatNotice() {
        if (chatAllView != null) {
            chatAllView.reset();
        }
    }
    @Override public void onUnreadChanged(boolean val) {
        // Skipped if the unread icon is not bound yet. Otherwise the dot is shown or hidden on the
        // UI thread.
        if (null != chatReadIcon) {
            runOnUiThread(() -> onUnreadChangedMain(this, val));
        }
    }
    static void onUnreadChangedMain(StreamActivity activity, boolean val) {
        if (val) {
            activity.chatReadIcon.setVisibility(View.VISIBLE);
        } else {
            activity.chatReadIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPushUrlReady(String pushUrl) {
        // Switches from the prepare view to the streaming views, starts locating and joins the
        // socket room. The push URL is set before startStreaming because the preview uses it.
        prepareStreamView.setVisibility(View.GONE);
        streamView.setVisibility(View.VISIBLE);
        streamingView.setVisibility(View.VISIBLE);
        closeStreamButton.setVisibility(View.VISIBLE);
        streamingView.startLocating();
        streamingView.showRoomInfo();
        streamingView.refreshCqNumber();
        joinPushRoom();
        setPushUrl(pushUrl);
        startStreaming();
        clearChatNotice();
    }

    @Override
    public void onSwitchAccount() {
        GpsPrefs.setGpsEnabled(false);
        LiveRouter.logout();
    }

    @Override
    public void onBackClick() {
        // Runs the exit logic 100 ms later rather than at once.
        handler.postDelayed(() -> handleExitRequest(), 100);
    }

    @Override
    public void changeLiveRoomCover(View view) {
        showPrepareStreamPopup(view);
    }

    @Override
    public void onCameraClick2() {
        onCameraClick();
    }

    @Override
    public void onAgreed() {
        // After agreeing, the user follows the same path initViews takes when no agreement is
        // needed.
        agreementView.setVisibility(View.GONE);
        prepareStreamView.setVisibility(View.VISIBLE);
        prepareStreamView.focusTitleDelayed();
        showPromotionPopup();
    }

    @Override
    public void onPushUrlObtained(String pushUrl) {
        // Retry from the error view: hide it, resume the streaming window, set the new URL and
        // start again.
        errorStreamView.setVisibility(View.GONE);
        resetStreamingView();
        setPushUrl(pushUrl);
        startStreaming();
    }

    @Override
    public void onPanelClick() {
        onBeautyClick();
    }

    @Override
    public void setWhitenessLevel(float progress) {
        // The beauty setters pass progress through unchanged; onCreate supplies the starting
        // levels scaled to 0..1.
        streamView.setBeautyWhite(progress);
    }

    @Override
    public void setRuddyLevel(float progress) {
        streamView.setBeautyRed(progress);
    }

    @Override
    public void setSmoothLevel(float progress) {
        streamView.setBeautySmooth(progress);
    }

    @Override
    public void setEyeLevel(float progress) {
        streamView.setBeautyLargeEye(progress);
    }

    @Override
    public void setFaceLevel(float progress) {
        streamView.setBeautyShrinkFace(progress);
    }

    @Override
    public void setJawLevel(float progress) {
        streamView.setBeautyShrinkJaw(progress);
    }

    @Override
    public void onStickerToggle() {
        onTieZhiClick();
    }

    @Override
    public void onWeeklyGiftClick(String url, String s1) {
        onAdClick(url, s1);
    }

    @Override
    public void onAdClick(String url, String s1) {
        AdWebDialog adWebDialog = new AdWebDialog(this);
        adWebDialog.setAdUrl(url);
        adWebDialog.setAdTitle(s1);
        adWebDialog.show();
    }

    @Override
    public void onGiftListLoaded(String giftResp) {
        giftAnimView.setGiftResponse(giftResp);
    }

    @Override
    public void onRightEnterClick() {
        // The right drawer is locked closed, so this call is the only way it opens.
        drawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void onChatImArrived() {
        runOnUiThread(() -> onChatImArrivedMain(this));
    }
    static void onChatImArrivedMain(StreamActivity activity){
        // Shows the unread dot. If the chat view is open, it is also told that a message arrived.
        if (null != activity.chatReadIcon) {
            activity.chatReadIcon.setVisibility(View.VISIBLE);
        }
        if (null != activity.chatAllView && activity.chatAllView.getVisibility() == View.VISIBLE) {
            activity.chatAllView.setChatImArrived();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CardInfo event) {
        // Each card restarts the 3000 ms timer. A card at 0 ms and another at 2000 ms hide the tip
        // at 5000 ms.
        tipContentText.setText(event.content);
        tipRootView.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideTipRunnable);
        handler.postDelayed(hideTipRunnable, 3000L);
    }

    private void loadTempStatus() {
        String hostRid = AppSession.getInstance().getUserInfo().rid;
        // Each non-null part of the reply goes to the streaming view; a failure changes nothing.
        XYBiz.getInstance().getTempStatus(getApplicationContext(), "tempstatus", xid, hostRid, new XYBiz.ActivityStatusCallback() {
            @Override
            public void onSuccess(XYBiz.GiftWeekly giftWeekly, XYBiz.PacketInfo packetInfo) {
                if (null != giftWeekly) {
                    streamingView.setGiftWeekly(giftWeekly);
                }
                if (null != packetInfo) {
                    streamingView.setActivityHongbaoState(packetInfo);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }

    protected void showPrepareStreamPopup(View view) {
        // Shows the picker full width at the bottom of the screen.
        getPrepareDialog().showAtLocation(view, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
    }

    private AvatarPickerPopup getPrepareDialog() {
        // Created once. The album choice uses request code 272 and the camera choice 513, and
        // onActivityResult handles both. Every choice dismisses the popup.
        if (null == prepareDialog) {
            prepareDialog = AvatarPickerPopup.create(this, DisplayUtil.getScreenWidth(getApplicationContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
            prepareDialog.setListener(new AvatarPickerPopup.AvatarPickerListener() {
                @Override
                public void onAlbumClick() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, 272);
                        if (prepareDialog != null && !isFinishing()) {
                            prepareDialog.dismiss();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.pl_libxy_album_not_use_text, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCameraClick() {
                    // The target path is kept in imagePath so the 513 result can find the photo.
                    imagePath = createImageFile().getAbsolutePath();
                    startCameraCapture(StreamActivity.this, imagePath, 513);
                    if (prepareDialog != null && !isFinishing()) {
                        prepareDialog.dismiss();
                    }
                }

                @Override
                public void onCancelHeadImg() {
                    if (prepareDialog != null && !isFinishing()) {
                        prepareDialog.dismiss();
                    }
                }
            });
        }
        return prepareDialog;
    }

    /**
     * Shared between the camera launch and both result branches of onActivityResult.
     */
    private String imagePath = "";

    public static File createImageFile() {
        // Names the file with a fourteen-digit yyyyMMddHHmmss stamp plus .jpg in the public DCIM
        // folder, so two calls within the same second return the same file.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",  Locale.US);
        Date date = new Date(System.currentTimeMillis());
        String filename = format.format(date);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File imagePath = new File(pictures, filename + ".jpg");
        return imagePath;
    }

    public static void startCameraCapture(Activity activity, String strFilePathName, int requestCode) {
        // The camera writes to the file given in EXTRA_OUTPUT. If the launch throws, a toast is
        // shown instead of passing the error on.
        try {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri imageUri = Uri.fromFile(new File(strFilePathName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            activity.startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.pl_libxy_camera_no_use_text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final  String TAG = "onActivityResult";
        Logger.i(TAG, "requestCode:" + requestCode);
        switch (requestCode) {
            case 272:
                if (data != null) {
                    try {
                        Uri originalUri = data.getData();
                        if (null == originalUri) {
                            Logger.e(TAG, "选择图片文件 data == null");
                            return;
                        }
                        // Resolves a file path through the MediaStore DATA column, falling back to
                        // the URI's own path when the query gives no cursor.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                        if (cursor != null) {
                            try {
                                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                                cursor.moveToFirst();
                                imagePath = cursor.getString(column_index);
                            } finally {
                                cursor.close();
                            }
                        }else {
                            imagePath = originalUri.getPath();
                        }
                        // The type is taken from the lowercased path. An unsupported type, a
                        // missing file or any thrown error ends in a toast instead of the crop
                        // dialog.
                        String low_path = imagePath.toLowerCase();
                        String imgType = ImageUrlUtil.getImageType(low_path);
                        if (ImageUrlUtil.isSupportedType(imgType)) {
                            File file = new File(imagePath);
                            if (file.exists()) {
                                showCropDialog(imagePath);
                            } else {
                                Logger.e(TAG, "选择图片文件出错");
                                Toast.makeText(getApplicationContext(), R.string.pl_libimgcrop_get_image_notify_failed, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.pl_libxy_get_image_notify_un_support_failed, Toast.LENGTH_LONG).show();
                        }
                    } catch (Throwable e) {
                        Logger.e(TAG, e.toString());
                        Logger.e(TAG, "选择图片文件出错");
                        Toast.makeText(getApplicationContext(), R.string.pl_libimgcrop_get_image_notify_failed, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 513:
                // -1 is Activity.RESULT_OK; a cancelled capture does nothing.
                if (-1 == resultCode) {
                    File file = new File(imagePath);
                    if (file.exists()) {
                        showCropDialog(imagePath);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.pl_libxy_modify_image_notify_failed, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 10103:
                // Posts the same EventMessage as the Weibo share callbacks.
                EventBus.getDefault().post(new EventMessage(272, true, true));
                Logger.i(TAG,"QQ和QQ空间分享结束后");
                break;
        }
    }

    public void showCropDialog(String imagePath) {
        if (!isFinishing()) {
            // Crops the image, saves it under the name "cover" and passes the result path to
            // onCropResult.
            CropperDialog cropperDialog = new CropperDialog.Builder(this)
                    .setTheme(R.style.pl_libutil_translucent_no_title)
                    .setImageSaveName("cover")
                    .setImagePath(imagePath)
                    .setResultListener(imagePathResult -> onCropResult(this, imagePathResult))
                    .build();
            if (!isFinishing()) {
                cropperDialog.show();
            }
        }
    }

    // Uploads the cropped cover image, then applies it as the room cover.
    static void onCropResult(StreamActivity activity, String imagePathResult) {
        try {
            // An empty result path does nothing, and a missing file shows a toast. Upload and
            // apply run in sequence; a failure in either shows the message with its code, or a
            // generic toast when the message is empty. A successful apply puts the prepare view
            // into its waiting-cover state, and any throwable is only printed.
            if (!TextUtils.isEmpty(imagePathResult)) {
                File file = new File(imagePathResult);
                if (!file.exists()) {
                    Toast.makeText(activity.getApplicationContext(), R.string.pl_libxy_modify_image_notify_failed, Toast.LENGTH_LONG).show();
                } else {
                    XYBiz.getInstance().uploadCover(activity.getApplicationContext(), "uploadCover", file.getAbsolutePath(), new XYBiz.UploadCoverCallback() {
                        @Override
                        public void onSuccess(String coverUrl) {
                            XYBiz.getInstance().applyCover(activity.getApplicationContext(), "coverApply", coverUrl, new XYBiz.CoverApplyCallback() {
                                @Override
                                public void onSuccess() {
                                    activity.prepareStreamView.showWaitingCover();
                                    Toast.makeText(activity, R.string.pl_libxy_photo_upload_success, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailure(String code, String msg) {
                                    if (!TextUtils.isEmpty(msg)) {
                                        Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.pl_libres_error_, msg, code), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity.getApplicationContext(), R.string.pl_libxy_photo_upload_failure, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.pl_libres_error_, msg, code), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity.getApplicationContext(), R.string.pl_libxy_photo_upload_failure, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * One shared instance closes the tip from either view and cancels the timed hide so it cannot
     * run later.
     */
    private class TipCloseListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            handler.removeCallbacks(hideTipRunnable);
            tipRootView.setVisibility(View.GONE);
        }
    }
}
