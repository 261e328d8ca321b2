/*
 * Runs the anchor's live-broadcast screen. The user moves from an agreement or preparation panel
 * to a camera preview with a streaming overlay, while the StreamView encoder is driven and the
 * server is told through XyRequestManager when a stream connects, pauses, resumes, reconnects or
 * disconnects. On create a push token is fetched first, then room info, which fills the
 * preparation, streaming and drawer views. Starting a stream connects the XyPushClient socket and
 * posts StreamStateEvent to EventBus. The flags liveStarted, repushPending, reconnecting and
 * pushStarted tie lifecycle callbacks to stream state. A main-looper handler, shared with child
 * views, finishes or relaunches the activity and hides the tip banner after a delay.
 */
package tv.panda.live.xy;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pandatv.streamsdk.Sticker;
import com.pandatv.streamsdk.widget.StreamView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.panda.live.biz.BizUtils;
import tv.panda.live.biz.account.LiveSessionManager;
import tv.panda.live.biz.api.XyRequestManager;
import tv.panda.live.biz.bean.StreamConfig;
import tv.panda.live.biz.bean.user.UserInfo;
import tv.panda.live.biz.bean.xy.XYHostInfo;
import tv.panda.live.biz.bean.xy.XYRoomInfo;
import tv.panda.live.biz.bean.xy.XYStreamInfo;
import tv.panda.live.log.LogUtils;
import tv.panda.live.net.http.CommonParamsManager;
import tv.panda.live.push.xy.XyPushClient;
import tv.panda.live.push.xy.event.GuardEvent;
import tv.panda.live.res.cache.ResCache;
import tv.panda.live.res.stat.LiveCommonLog;
import tv.panda.live.res.sticker.StickerView;
import tv.panda.live.res.view.ConfirmEndDialog;
import tv.panda.live.router.LiveRouter;
import tv.panda.live.sticker.StickerManager;
import tv.panda.live.upgrade.UpdateChecker;
import tv.panda.live.upgrade.UpgradeService;
import tv.panda.live.util.AppUtils;
import tv.panda.live.util.LiveSettings;
import tv.panda.live.util.LiveStateManager;
import tv.panda.live.util.StreamParams;
import tv.panda.live.util.DensityUtils;
import tv.panda.live.util.share.ShareResultEvent;
import tv.panda.live.xy.event.StreamStateEvent;
import tv.panda.live.xy.guard.GuardBadgeLoader;
import tv.panda.live.xy.guard.list.GuardListPopup;
import tv.panda.live.xy.chat.all.ChatAllView;
import tv.panda.live.xy.room.RoomDialog;
import tv.panda.live.xy.tool.ToolDialog;
import tv.panda.live.xy.view.tip.TipEvent;
import tv.panda.live.xy.view.tip.TipManager;
import tv.panda.live.xy.views.Agreement.AgreementView;
import tv.panda.live.xy.views.BeautySetting.BeautySettingView;
import tv.panda.live.xy.views.ErrorStream.ErrorStreamView;
import tv.panda.live.xy.views.GiftAnim.GiftAnimView;
import tv.panda.live.xy.views.PrepareStream.PrepareStreamView;
import tv.panda.live.xy.views.StreamEnd.StreamEndView;
import tv.panda.live.xy.views.Streaming.StreamingView;
import tv.panda.live.xy.views.ad.AdDialog;
import tv.panda.live.xy.views.left.LeftView;
import tv.panda.live.xy.views.notice.NoticeDialog;
import tv.panda.live.xy.views.right.RightView;
import tv.panda.live.xy.xyRoom.XYRoomInfoView;
import tv.panda.statistic.rbistatistics.util.StatisticUtils;

/**
 * 直播推流页面
 */
@Route(path = "/live_xy/stream")
public class StreamActivity extends FragmentActivity implements StreamView.StreamStateListener,
        StreamView.NetworkSpeedListener, StreamView.StreamConfigProvider, XyPushClient.MessageListener,
        XyPushClient.ForbiddenListener, StickerView.StickerViewListener,
        ChatAllView.MessageListener, AgreementView.AgreementListener, BeautySettingView.BeautySettingListener,
        ErrorStreamView.ErrorViewListener,
        PrepareStreamView.PrepareStreamListener, StreamingView.StreamingViewListener,
        XYRoomInfoView.RoomInfoViewListener {

    /**
     * Camera preview and encoder; configured in bindViews and startStreaming, and receives
     * forwarded onRestart, onResume, onPause and onDestroy calls.
     */
    private StreamView streamView;
    private LeftView leftView;
    private RightView rightView;
    private ChatAllView chatAllView;
    /**
     * Xid from the XY user info, read once in onCreate; used for room requests, the push
     * connection, and to match forbidden and guard messages to this anchor. When empty, the token
     * request is skipped, so no room info loads.
     */
    private String hostXid;
    private PrepareStreamView prepareStreamView;
    private AgreementView agreementView;
    private StickerView stickerView;
    /**
     * Created once in bindViews as a StickerManager and handed to both streamView and stickerView,
     * so both act on the same instance.
     */
    private Sticker sticker;
    private ErrorStreamView errorStreamView;
    private GiftAnimView giftAnimView;
    private BeautySettingView beautySettingView;
    private StreamEndView streamEndView;
    private StreamingView streamingView;
    /**
     * Set from the room info response and reused by loadShareInfo when it rebuilds the share text;
     * null until that response arrives.
     */
    private XYRoomInfo roomInfo;
    private SimpleDraweeView guardBadgeView;

    private GuardListPopup guardListPopup;
    /**
     * Badge info from getGuardBadge; passed into GuardListPopup only when the popup is first
     * created in GuardOnClickListener.
     */
    private String guardInfo;
    private DrawerLayout drawerLayout;

    /**
     * Tip banner shown by a TipEvent and hidden by hideTipRunnable or by a tap on it or its close
     * icon.
     */
    private View tipRoot;
    private TextView tipContent;
    private TipCloseListener tipCloseListener = new TipCloseListener();
    /**
     * Posted on handler 3000 ms after each TipEvent, with any earlier post removed first, so the
     * banner stays up for 3 seconds after the latest tip.
     */
    private Runnable hideTipRunnable = new Runnable() {

        @Override
        public void run() {
            tipRoot.setVisibility(View.GONE);
        }
    };

    /**
     * Shared by the banner and its close icon; it drops any pending timed hide before hiding the
     * banner at once.
     */
    private class TipCloseListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            handler.removeCallbacks(hideTipRunnable);
            tipRoot.setVisibility(View.GONE);
        }

    }

    /**
     * Handler message code on which the activity only finishes.
     */
    private static final int MSG_ERROR_ROOM_EXIT = 101;

    /**
     * Handler message code on which the activity finishes and relaunches itself with the same
     * intent.
     */
    private static final int MSG_STREAM_TIME_UP = 1200;
    private final String logTag = StreamActivity.class.getSimpleName();
    /**
     * True from a successful reconnect request until the stream restarts 1000 ms later; while set,
     * onStreamError ignores errors, including those raised by the reconnect's own stopStreaming.
     */
    private boolean reconnecting = false;
    /**
     * Time in ms of the last exit warning toast; starts at 0, so the first exit press on the
     * preparation panel always shows the toast.
     */
    private long lastBackTime = 0;

    /**
     * Starts true; each onMirrorClick flips it and applies it to the encoder, so the first tap
     * sets it to false.
     */
    private boolean mirrorEncoding = true;

    /**
     * 是否已连接消息推送服务
     */
    private volatile boolean pushStarted;

    /**
     * 是否已经成功发起直播
     * 在进入开播界面后并不代表已经发起直播
     */
    private boolean liveStarted = false;

    /**
     * 是否需要重新推流
     */
    private boolean repushPending = false;
    /**
     * 右侧侧边栏是否打开
     */
    private boolean rightDrawerOpen = false;
    /**
     * 左侧侧边栏是否打开
     */
    private boolean leftDrawerOpen = false;

    /**
     * Unread marker; shown on new messages or unread state and hidden when the full chat panel
     * opens.
     */
    private ImageView chatReadIcon;
    /**
     * Shown while streaming and hidden while the sticker or beauty panel is open.
     */
    private ImageView closeButton;

    /**
     * Back closes the innermost open layer first: the full chat panel if visible, else any open
     * drawer, and only then runs the exit logic in handleExit.
     */
    @Override
    public void onBackPressed() {
        if (chatAllView != null && chatAllView.getVisibility() == View.VISIBLE) {
            chatAllView.close(true);
            chatAllView.setVisibility(View.GONE);
        } else if (leftDrawerOpen || rightDrawerOpen) {
            closeDrawers();
        } else {
            handleExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTranslucentStatus(true);
        // Read before bindViews, which passes hostXid to streamingView, giftAnimView and
        // rightView.
        hostXid = LiveSessionManager.getInstance().getXyUserInfo().xid;
        // Registers the device guid as a common request parameter before any request below is
        // made.
        uploadDeviceInfo();
        String xid = LiveSessionManager.getInstance().getUserInfo().id;
        // The push client is initialised with the user id, while startPushStream later connects
        // with hostXid.
        XyPushClient.getInstance().init(getApplicationContext(), xid);
        setContentView(R.layout.activity_stream);

        // Must come after setContentView, because it looks up a view of the inflated layout.
        applyFitsSystemWindows(true);

        // Set to 1 here and reset to 0 in onDestroy.
        LiveStateManager.getInstance().setState(1);

        // Must precede the drawer setup calls, which use leftView, rightView, drawerLayout and
        // tipRoot found here.
        bindViews();

        setupDrawerWidths();
        setupDrawerListener();

        // The token request chains into the room info request; with an empty hostXid neither runs.
        if (!TextUtils.isEmpty(hostXid)) {
            requestXyPtToken();
        }
        // 从登录页进入时检查版本更新
        Intent intent = getIntent();
        // The update check runs only when the launching intent carries from_login set to true; a
        // missing intent or missing extras skip it.
        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                boolean fromLogin = args.getBoolean("from_login", false);
                if (fromLogin) {
                    checkUpdate();
                }
            }
        }

        // On success, full-screen gift animations are enabled only when the room is already live;
        // on failure giftAnimView keeps its default.
        XyRequestManager.getInstance().getAnchorConf(getApplicationContext(), "anchorConf",
                new XyRequestManager.AnchorConfCallback() {
            @Override
            public void onSuccess(boolean isAnchor, boolean roomOnLive) {
                giftAnimView.setEnableFullScreenGift(roomOnLive);
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        // The casts pick the matching addListener overload, since the activity implements both
        // listener types; all three registrations are undone in onDestroy.
        XyPushClient.getInstance().addListener((XyPushClient.ForbiddenListener) this);
        XyPushClient.getInstance().addListener((XyPushClient.MessageListener) this);
        EventBus.getDefault().register(this);
    }

    /**
     * Shows the notice only when its type is 1 and the content is non-empty. It then stores type 0
     * with the same content, so later calls return early and the notice is shown once.
     */
    private void showStartupDialog() {
        int dialogCheckType = LiveSessionManager.getInstance().getNoticeType();
        String dialogContent = LiveSessionManager.getInstance().getNoticeContent();
        if (dialogCheckType != 1 || TextUtils.isEmpty(dialogContent)) {
            return;
        }
        NoticeDialog dialog = new NoticeDialog(this);
        dialog.display();
        dialog.setContent(dialogContent);
        LiveSessionManager.getInstance().setNotice(0, dialogContent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        // Does nothing when on is false or the device is older than KitKat.
        if (on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void applyFitsSystemWindows(boolean on) {
        // Lets the root layout pad itself for system bars; skipped below Ice Cream Sandwich.
        if (on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View container = findViewById(R.id.kps_chat_root_layout);
            container.setFitsSystemWindows(true);
        }
    }

    /**
     * 设置带有设备 guid 的公共请求参数
     */
    private void uploadDeviceInfo() {
        String guid = StatisticUtils.getGuid(getApplicationContext());
        // A one-entry map, so only the guid is passed in this call.
        Map<String, String> maps = new HashMap<>();
        maps.put("guid", guid);
        CommonParamsManager.getInstance().setCommonParams(getApplicationContext(), maps);
    }

    private void requestXyPtToken() {
        // On success the token and push URL go into the session, then room info is requested, so
        // room data never loads without a token. On failure a toast shows message and code, only
        // when the message is non-empty; nothing retries.
        XyRequestManager.getInstance().getXYPtToken(getApplicationContext(), "getXYPtTokenRequest",
                new XyRequestManager.XYPtTokenCallback() {

                    @Override
                    public void onSuccess(String xyPtToken, String pgyPushUrl) {
                        LiveSessionManager.getInstance().setXyPtToken(xyPtToken);
                        LiveSessionManager.getInstance().setPushUrl(pgyPushUrl);
                        requestRoomInfo();
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        LogUtils.d(logTag, "onFailure, code:" + code + ", msg:" + msg);

                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(StreamActivity.this, getString(
                                    R.string.error_, msg, code),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 请求房间信息
     */
    private void requestRoomInfo() {
        // On failure a toast is shown only for a non-empty message and the preparation and
        // streaming views keep whatever they already had.
        XyRequestManager.getInstance().getXYRoomInfo(getApplicationContext(), "getXYRoomInfo", hostXid,
                new XyRequestManager.XYRoomInfoCallback() {

                    @Override
                    public void onFailure(String code, String msg) {
                        LogUtils.d(logTag, "onFailure, code:" + code + ", msg:" + msg);

                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(StreamActivity.this, getString(
                                    R.string.error_, msg, code),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(XYRoomInfo roomInfo,
                                  XYStreamInfo streamConf, XYHostInfo hostInfo) {
                        // Stored before the calls below, because loadShareInfo's later callback
                        // reads this field.
                        StreamActivity.this.roomInfo = roomInfo;
                        prepareStreamView.setXYHostInfo(hostInfo);
                        prepareStreamView.setXYRoomInfo(roomInfo);
                        streamingView.setRoomInfo(roomInfo, hostInfo);
                        // Leaves the drawers without a rid when hostInfo is null or its rid is
                        // invalid.
                        applyHostInfo(hostInfo);
                        // Rebuilds the share text with the real room id and a random title;
                        // loadShareInfo may replace the title afterwards.
                        showShareDialog(roomInfo, null);
                        loadShareInfo();
                        // Reads rid and room id from the session, not from this response.
                        updateGiftAnimInfo();
                    }
                });
        // Issued right after the room request is sent, not from its callback, so it does not wait
        // for room info.
        loadTempStatus();
    }

    /**
     * 绑定View，并初始化和显示主播准备页面
     */
    private void bindViews() {
        chatAllView = (ChatAllView) findViewById(R.id.chat_all_view_parent);
        chatAllView.setActivity(this);
        chatAllView.setMessageListener(this);
        leftView = (LeftView) findViewById(R.id.xy_left_view_root_layout);
        rightView = (RightView) findViewById(R.id.xy_right_view_root_layout);
        streamView = (StreamView) findViewById(R.id.layout_stream);

        prepareStreamView = (PrepareStreamView) findViewById(R.id.prepare_stream_view);
        prepareStreamView.setPrepareStreamListener(this);
        prepareStreamView.setAppPlat(AppUtils.getAppPlat());
        prepareStreamView.setHandler(handler);
        // Share text is first built with no room info, so the room id part is empty until the room
        // response arrives.
        showShareDialog((XYRoomInfo) null, (String) null);

        streamingView = (StreamingView) findViewById(R.id.streaming_view);
        streamingView.setStreamingViewListener(this);
        streamingView.setRoomInfoViewListener(this);
        // The streaming overlay stays hidden and the encoder view invisible until onStartStream
        // switches them on.
        streamingView.setVisibility(View.GONE);
        streamingView.setHandler(handler);

        streamView.setVisibility(View.INVISIBLE);
        streamView.setStreamStateListener(this);
        streamView.setStreamNetworkSpeedListener(this);

        agreementView = (AgreementView) findViewById(R.id.agreement_view);
        agreementView.setAgreementListener(this);
        agreementView.setHandler(handler);

        // Either the agreement or the preparation panel shows first; accepting the agreement later
        // reaches the same preparation steps through onAgreementAccepted.
        if (LiveSessionManager.getInstance().needShowAgreement()) {
            agreementView.setVisibility(View.VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            prepareStreamView.setVisibility(View.VISIBLE);
            prepareStreamView.onShow();
            showStartupDialog();
        }

        // Reuses an existing sticker if one is already set, so a second bindViews call would not
        // replace the shared instance.
        if (sticker == null) {
            sticker = new StickerManager(this);
        }
        streamView.setSticker(sticker);
        streamView.setLandscape(false);
        // The camera preview starts at once, before any stream is pushed.
        streamView.startPreview();

        closeButton = (ImageView) findViewById(R.id.btn_close_stream);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit();
            }
        });
        // Sticker panel starts hidden and shares the sticker object with streamView.
        stickerView = (StickerView) findViewById(R.id.tie_zhi_view);
        stickerView.setStickerViewListener(this);
        stickerView.setVisibility(View.GONE);
        stickerView.setSticker(sticker);


        beautySettingView = (BeautySettingView) findViewById(R.id.beauty_setting_view);
        beautySettingView.setBeautySettingListener(this);
        beautySettingView.setVisibility(View.GONE);

        errorStreamView = (ErrorStreamView) findViewById(R.id.error_stream_view);
        errorStreamView.setErrorViewListener(this);
        errorStreamView.setAppPlat(AppUtils.getAppPlat());

        streamEndView = (StreamEndView) findViewById(R.id.stream_end_view);
        streamEndView.setHandler(handler);

        streamingView.setStreamView(streamView);
        streamingView.setXid(hostXid);
        streamingView.setAppPlat(AppUtils.getAppPlat());

        giftAnimView = (GiftAnimView) findViewById(R.id.gift_anim_view);
        giftAnimView.setHandler(handler);
        giftAnimView.setXid(hostXid);

        // Guard badge starts with the layout's visibility; showGuardBadge toggles it through the
        // loader callback.
        guardBadgeView = (SimpleDraweeView) findViewById(R.id.guardBtn);
        guardBadgeView.setOnClickListener(guardClickListener);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_root_layout);

        rightView.setXid(hostXid);

        tipRoot = findViewById(R.id.card_top_tip_root);
        tipContent = (TextView) findViewById(R.id.tip_content_tv);

        chatReadIcon = (ImageView) findViewById(R.id.iv_xy_bottom_chat_read_icon);

    }


    private void setupDrawerWidths() {
        // Drawer widths are fixed fractions of the screen width, truncated by the int cast: on a
        // 1080 px screen the left drawer gets 807 px and the right 777 px (777.99 truncated).
        leftView.getLayoutParams().width = (int) (0.74722224F * DensityUtils.getScreenWidth(this));
        rightView.getLayoutParams().width = (int) (0.72037035F * DensityUtils.getScreenWidth(this));

        leftView.setDrawerLayout(drawerLayout);
        rightView.setDrawerLayout(drawerLayout);

        // Both drawers start locked closed, so swipes cannot open them; they open only through
        // onOpenLeftDrawer and onOpenRightDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
    }

    private void setupDrawerListener() {
        // Drawers are told apart by their view tag, compared case-insensitively with LEFT and
        // RIGHT; untagged drawers are ignored.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                String drawTag = (String) drawerView.getTag();
                if (drawTag != null && drawTag.equalsIgnoreCase("LEFT")) {
                    if (!isFinishing()) {
                        leftDrawerOpen = true;
                        // Unlocked while open so the user can swipe it shut; the open flag is what
                        // onBackPressed checks.
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                        leftView.onDrawerVisibilityChanged(true);
                    }
                } else if (drawTag != null && drawTag.equalsIgnoreCase("RIGHT")) {
                    // Skipped while finishing, leaving flags and lock mode as they were.
                    if (!isFinishing()) {
                        rightDrawerOpen = true;
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                        rightView.onDrawerVisibilityChanged(true);
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                String drawTag = (String) drawerView.getTag();
                if (drawTag != null && drawTag.equalsIgnoreCase("LEFT")) {
                    if (!isFinishing()) {
                        leftDrawerOpen = false;
                        // Relocked on close so it cannot be swiped open again.
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                        leftView.onDrawerVisibilityChanged(false);
                    }
                } else if (drawTag != null && drawTag.equalsIgnoreCase("RIGHT")) {
                    if (!isFinishing()) {
                        rightDrawerOpen = false;
                        rightView.onDrawerVisibilityChanged(false);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Set here rather than in bindViews, but needs tipRoot found there.
        tipRoot.setOnClickListener(tipCloseListener);
        findViewById(R.id.card_top_tip_close_IV).setOnClickListener(tipCloseListener);
    }

    /**
     * 应用主播信息
     *
     * @param hostInfo 主播信息
     */
    private void applyHostInfo(XYHostInfo hostInfo) {
        // Returns early for a null host info, an invalid rid per BizUtils.isValidId, or a
        // finishing activity, so drawers keep any earlier rid.
        if (hostInfo == null || !BizUtils.isValidId(hostInfo.rid)) {
            return;
        }

        if (isFinishing()) {
            return;
        }
        leftView.setRid(hostInfo.rid);
        rightView.setRid(hostInfo.rid);
    }

    /**
     * 连接消息推送服务
     */
    private void startPushStream() {
        // Connects at most once while pushStarted is true; the flag is volatile because it is read
        // from several callbacks.
        if (!pushStarted) {
            XyPushClient.getInstance().connect(hostXid);
            pushStarted = true;
        }
    }

    /**
     * 断开消息推送服务
     */
    private void stopPushStream() {
        // Disconnects only if a connect was issued earlier.
        if (pushStarted) {
            XyPushClient.getInstance().disconnect();
        }
    }

    /**
     * 显示结束直播窗口
     */
    private void showStreamEndDialog(boolean calledByHost) {
        // Nothing is shown when the activity is finishing.
        if (isFinishing()) {
            return;
        }
        final ConfirmEndDialog dialog = new ConfirmEndDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Only a result of 1 ends the stream: the encoder stops, the server is told to
                // disconnect, the end page loads and the overlay is hidden. Any other result
                // leaves the stream running.
                if (dialog.result == 1) {
                    stopStreaming();
                    disconnectStream();
                    streamingView.onStreamEnd();
                    streamEndView.setVisibility(View.VISIBLE);
                    streamEndView.loadUrl("http://m.stream.example/liveEnd.html");
                    streamingView.hideAll();
                }
            }
        });
        // Rechecked because the activity may have started finishing while the dialog was built.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void closeDrawers() {
        // Closing a drawer that is already closed has no effect, so both sides are always
        // requested.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    /**
     * 处理退出事件
     */
    private void handleExit() {
        // Exit depends on the visible panel and account type. With the end page showing, the
        // activity relaunches itself. XY accounts log out from the agreement, need a double press
        // from preparation, and otherwise get the end dialog. Panda accounts finish from agreement
        // or preparation, else get the dialog. Other accounts get nothing.
        if (streamEndView.getVisibility() == View.VISIBLE) {
            finish();
            // Finishing and then starting the same intent creates a fresh instance that runs
            // onCreate again.
            startActivity(getIntent());
        } else if (LiveSessionManager.getInstance().isXyAccount()) {
            if (agreementView.getVisibility() == View.VISIBLE) {
                LiveSettings.setLogin(false);
                LiveRouter.toLogin();
            } else if (prepareStreamView.getVisibility() == View.VISIBLE) {
                long currentTime = System.currentTimeMillis();
                // A second press within 2000 ms exits: presses at 0 and 1500 ms exit, while
                // presses at 0 and 2500 ms only show the toast twice.
                if ((currentTime - lastBackTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序",
                            Toast.LENGTH_SHORT).show();
                    lastBackTime = System.currentTimeMillis();
                } else {
                    LiveRouter.exitApp();
                }
            } else {
                showStreamEndDialog(true);
            }
        } else if (LiveSessionManager.getInstance().isPandaAccount()) {
            // Panda accounts leave from the agreement or preparation panel without logging out.
            if (prepareStreamView.getVisibility() == View.VISIBLE || agreementView.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                showStreamEndDialog(true);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The encoder is restarted before any repush request is sent.
        streamView.onRestart();

        String xid = LiveSessionManager.getInstance().getUserInfo().id;
        String phpSessionid = LiveSessionManager.getInstance().getSessionInfo().sessionId;
        String guid = AppUtils.getAppPlat();
        // Set by onPause only during a live stream; cleared before the request, so one pause
        // yields at most one repush, and the result is only logged.
        if (repushPending) {
            repushPending = false;
            XyRequestManager.getInstance().repush(getApplicationContext(), "repush", xid, phpSessionid, guid,
                    new XyRequestManager.SimpleCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(String code, String msg) {
                    LogUtils.d(logTag, "code:" + code + ", msg:" + msg);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen is kept on while the activity is in front and released in onPause.
        streamView.onResume();
        giftAnimView.onResume();

        MobclickAgent.onResume(this);

        keepScreenOn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded to the encoder and gift animation before the pause request below.
        streamView.onPause();

        giftAnimView.onPause();

        MobclickAgent.onPause(this);

        allowScreenOff();

        String xid = LiveSessionManager.getInstance().getUserInfo().id;
        String phpSessionid = LiveSessionManager.getInstance().getSessionInfo().sessionId;
        String guid = AppUtils.getAppPlat();
        // Only a started live stream is paused on the server; setting repushPending makes the next
        // onRestart send repush.
        if (liveStarted) {
            repushPending = true;
            XyRequestManager.getInstance().pause(getApplicationContext(), "pause", xid, phpSessionid, guid,
                    new XyRequestManager.SimpleCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(String code, String msg) {
                    LogUtils.d(logTag, "code:" + code + ", msg:" + msg);
                }
            });
        }
    }

    /**
     * 阻止屏幕锁屏
     */
    protected void keepScreenOn() {
        // Paired with allowScreenOff in onPause.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 允许屏幕锁屏
     */
    protected void allowScreenOff() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ResCache.clear();
        // Removes the same two push listeners added in onCreate.
        XyPushClient.getInstance().removeListener((XyPushClient.ForbiddenListener) this);
        XyPushClient.getInstance().removeListener((XyPushClient.MessageListener) this);
        LiveStateManager.getInstance().setState(0);
        // Disconnects the push socket only if startPushStream connected it.
        stopPushStream();
        streamView.onDestroy();

        // Drops pending finish, relaunch and tip-hide posts so none run after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Guarded by isRegistered so the call is skipped when the activity is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 开始推流
     */
    public void startStreaming() {
        // Saved fps, bitrate and resolution are applied before startStream; fps is truncated to
        // int. The RTMP URL must already be set, which onStartStream and onRetryStream do first.
        StreamConfig streamConf = new StreamConfig();
        streamConf.load();
        streamView.setFps((int) streamConf.fps);
        streamView.setBitrate(streamConf.bitrate);
        streamView.setResolution(streamConf.width, streamConf.height);
        streamView.startStream();
        // Posted as soon as the encoder starts, before the server connect request returns.
        EventBus.getDefault().post(new StreamStateEvent(1));
        String xid = LiveSessionManager.getInstance().getUserInfo().id;
        String phpSessionid = LiveSessionManager.getInstance().getSessionInfo().sessionId;

        // The connect result is only logged; a failure does not stop the encoder.
        XyRequestManager.getInstance().connect(getApplicationContext(), "connect", xid, phpSessionid,
                AppUtils.getAppPlat(), new XyRequestManager.SimpleCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String code, String msg) {
                LogUtils.d(logTag, "code:" + code + ", msg:" + msg);
            }
        });
        // Set right after the connect request is issued, without waiting for its callback, so
        // onPause sends pause from here on.
        liveStarted = true;

        // On success the badge info is kept for the guard popup and the badge image is loaded;
        // failure leaves the badge as it was.
        XyRequestManager.getInstance().getGuardBadge(getApplicationContext(), "guardBadge", xid,
                new XyRequestManager.GuardBadgeCallback() {

            @Override
            public void onSuccess(XyRequestManager.GuardBadge guardInfo) {
                StreamActivity.this.guardInfo = guardInfo.badgeInfo;
                showGuardBadge(guardInfo.badgeUrl);
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });

        streamingView.onStreamStart();
    }

    /**
     * 停止推流
     */
    public void stopStreaming() {
        // Cleared first so a later onPause no longer sends a pause request; tips queued in
        // TipManager are cleared last.
        liveStarted = false;
        streamView.stopStream();
        EventBus.getDefault().post(new StreamStateEvent(2));
        streamingView.onStreamStop();
        TipManager.getInstance().clear();
    }

    public void setStreamFps(int fps) {
        streamView.setFps(fps);
    }

    public void setStreamBitrate(int bps) {
        streamView.setBitrate(bps);
    }

    public void setStreamResolution(int playWidth, int playHeight) {
        streamView.setResolution(playWidth, playHeight);
    }

    public void applyRtmpUrl(String url) {
        streamView.setRtmpUrl(url);
    }

    @Override
    public void onStreamStarted() {
    }

    @Override
    public void onStreamError() {
        // Posted to the UI thread because the encoder can report errors from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped during a reconnect; otherwise shows the retry view, stops the stream,
                // and closes drawers and the guard popup so the retry view is not covered.
                if (!reconnecting) {
                    errorStreamView.setVisibility(View.VISIBLE);
                    stopStreaming();
                    streamingView.onStreamError();
                    closeDrawers();
                    dismissGuardPopup();
                }

            }
        });
    }

    private void dismissGuardPopup() {
        if (guardListPopup != null && guardListPopup.isShowing()) {
            guardListPopup.dismiss();
        }
    }

    @Override
    public void onBeautyEnableChanged(boolean beautyEnable) {
        streamingView.setBeautyEnabled(beautyEnable);
    }

    @Override
    public void onUploadSpeedChanged(int progress) {
        streamingView.setUploadSpeed(progress);
    }

    @Override
    public void onNetworkSpeedChanged(int progress) {
        streamingView.setNetworkSpeed(progress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("onActivityResult", "requestCode:" + requestCode);
        // Both listed request codes post the same ShareResultEvent(true, true); other codes are
        // only logged.
        switch (requestCode) {
            case 765:
                EventBus.getDefault().post(new ShareResultEvent(true, true));
                LogUtils.i("onActivityResult", "微博分享结束");
                break;
            case 10103:
                EventBus.getDefault().post(new ShareResultEvent(true, true));
                LogUtils.i("onActivityResult", "QQ和QQ空间分享结束后");
                break;
            default:
                break;
        }
    }

    private void checkUpdate() {
        // The upgrade service is started before the check runs.
        startService(new Intent(this, UpgradeService.class));
        UpdateChecker.getInstance().check(this, "StreamActivity_checkUpdate", findViewById(R.id.activity_stream),
                StatisticUtils.getGuid(getApplicationContext()), R.drawable.ic_launcher, true);
    }

    private void loadShareInfo() {
        // On success the server's title replaces the random one while keeping the stored roomInfo;
        // on failure the random title stays.
        XyRequestManager.getInstance().getToolShare(getApplicationContext(), "getToolShare",
                new XyRequestManager.ToolShareCallback() {
            @Override
            public void onSuccess(String title) {
                showShareDialog(roomInfo, title);
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });

    }

    /**
     * 设置分享标题和内容
     *
     * @param title 分享的标题, 为空时随机选用默认标题
     */
    private void showShareDialog(XYRoomInfo roomInfo, String title) {
        // A random index 0 to 2 picks one of three titles evenly; for index 1 the title is
        // share_title_1, and indexes 2 and above fall to share_title_2.
        if (TextUtils.isEmpty(title)) {
            Random random = new Random();
            int index = random.nextInt(3);
            if (index == 0) {
                title = getString(R.string.share_title_0);
            } else if (1 == index) {
                title = getString(R.string.share_title_1);
            } else {
                title = getString(R.string.share_title_2);
            }

        }

        // A missing user or nickname, and a missing room or room id, each become an empty string
        // in the share content.
        UserInfo anchorInfo = LiveSessionManager.getInstance().getUserInfo();
        String nickName = "";
        if (anchorInfo != null && !TextUtils.isEmpty(anchorInfo.nickName)) {
            nickName = anchorInfo.nickName;
        }

        String roomId = "";
        if (roomInfo != null && !TextUtils.isEmpty(roomInfo.roomId)) {
            roomId = roomInfo.roomId;
        }

        String content = getString(R.string.share_content, nickName, roomId);

        // Only the text is passed to prepareStreamView; no dialog is shown here.
        prepareStreamView.setShareInfo(title, content);
    }

    @Override
    public void onForbidden(String xid, String time, String reason) {
        LogUtils.i(logTag, "SocketMessage##forbidden, hostXid:" + hostXid + ", xid:" + xid + ", "
                + "endTime:" + time + ", reason:" + reason);
        // Acts only on a ban for this anchor's xid; other xids are only logged. It stops push and
        // encoder, tells the server to disconnect, then relaunches a fresh instance.
        if (!TextUtils.isEmpty(xid) && xid.equals(hostXid)) {
            // Cleared first so the onPause that follows finish does not send a pause request.
            liveStarted = false;
            stopPushStream();
            streamView.stopStream();
            disconnectStream();
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * 通知服务端断开推流
     */
    private void disconnectStream() {
        String xid = LiveSessionManager.getInstance().getUserInfo().id;
        String phpSessionid = LiveSessionManager.getInstance().getSessionInfo().sessionId;
        // The server result is only logged; callers continue regardless.
        XyRequestManager.getInstance().disconnect(getApplicationContext(), "disconnect", xid, phpSessionid,
                AppUtils.getAppPlat(), new XyRequestManager.SimpleCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String code, String msg) {
                LogUtils.d(logTag, "code:" + code + ", msg:" + msg);
            }
        });
    }

    private void updateGiftAnimInfo() {
        String xid = LiveSessionManager.getInstance().getUserInfo().id;
        String rid = LiveSessionManager.getInstance().getRid();
        String roomId = LiveSessionManager.getInstance().getRoomId();
        // The session id comes from AppUtils here, while the other requests read it from
        // LiveSessionManager.
        String phpSessionid = AppUtils.getPhpSessionId(getApplicationContext());
        giftAnimView.init(xid, rid, roomId, phpSessionid);

    }

    @Override
    public void finish() {
        // Every finish, including finish-and-relaunch paths, posts StreamStateEvent(2), even after
        // stopStreaming already posted one.
        super.finish();
        EventBus.getDefault().post(new StreamStateEvent(2));
    }

    @Override
    public boolean isFrontCamera() {
        // Called by StreamView as its config provider; the answer comes from saved settings.
        return LiveSettings.isFrontCamera();
    }

    @Override
    public int getBeautyLevel() {
        return LiveSettings.getBeautyLevel();
    }


    /**
     * 收到本房间的守护消息时更新主播守护图标
     *
     * @param event 守护消息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GuardEvent event) {
        // Only messages for this anchor with a non-empty badge URL update the badge; an invalid or
        // foreign xid, or a missing badge, is ignored.
        if (!BizUtils.isValidId(event.xid)) {
            return;
        }
        if (!event.xid.equals(hostXid)) {
            return;
        }
        if (event.guardInfo == null || TextUtils.isEmpty(event.guardInfo.badgeUrl)) {
            return;
        }
        // Holds the activity's monitor while the badge load is started.
        synchronized (this) {
            showGuardBadge(event.guardInfo.badgeUrl);
        }
    }

    private void showGuardBadge(String url) {
        // The loader decides visibility through its callback: onShow makes the badge visible and
        // onHide removes it from layout.
        GuardBadgeLoader.load(getApplicationContext(), guardBadgeView,
                url, 42.3f, 36f, GuardBadgeLoader.GuardLevel.GUARD_LEVEL_ANCHOR,
                new GuardBadgeLoader.Callback() {
                    @Override
                    public void onShow() {
                        guardBadgeView.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onHide() {
                        guardBadgeView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 显示守护列表
     */
    private void showGuardList() {
        // The rid argument is the XY xid, the same value as hostXid.
        String rid = LiveSessionManager.getInstance().getXyUserInfo().xid;
        String xid = LiveSessionManager.getInstance().getUserInfo().id;
        XyRequestManager.getInstance().getGuardList(getApplicationContext(), "guardList", rid, xid,
                new XyRequestManager.GuardListCallback() {
            @Override
            public void onSuccess(int allCount, List<XyRequestManager.GuardInfo> guardInfos) {
                // The popup is shown centred on the streaming root before its data is set; if no
                // popup exists, the result is dropped.
                if (guardListPopup != null) {
                    guardListPopup.showAtLocation(findViewById(R.id.streamingRoot),
                            Gravity.CENTER, 0, 0);
                    guardListPopup.setData(allCount, guardInfos);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // A failure shows a toast only for a non-empty message.
                if(!TextUtils.isEmpty(msg)) {
                    Toast.makeText(StreamActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void stopStreamingView() {
        streamingView.reset();
    }

    @Override
    public void onStickerClick() {
        // Visibility is read after the toggle, so tools and close button are hidden exactly when
        // the sticker panel ends up visible.
        stickerView.toggle();
        boolean isShown = (stickerView.getVisibility() == View.VISIBLE);
        streamingView.setToolsVisible(!isShown);
        closeButton.setVisibility(isShown ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBeautyClick() {
        // Visibility is read before the toggle, so the values are inverted: a hidden panel becomes
        // visible with the close button removed and tools hidden.
        boolean isShown = (beautySettingView.getVisibility() == View.VISIBLE);
        beautySettingView.setVisibility(!isShown ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(isShown ? View.VISIBLE : View.GONE);
        streamingView.setToolsVisible(isShown);
    }

    @Override
    public void onToolClick() {
        ToolDialog dialog = new ToolDialog(this);
        dialog.show();
    }

    @Override
    public void onFlashChanged(boolean flash) {
        // True turns the flash on, false turns it off.
        if (flash) {
            streamView.turnOnFlash();
        } else {
            streamView.turnOffFlash();
        }
    }

    @Override
    public void onMirrorClick() {
        // The toast tells the anchor whether viewers see the mirrored or the same image after the
        // flip.
        mirrorEncoding = !mirrorEncoding;
        streamView.setEncodingMirror(mirrorEncoding);
        Toast.makeText(this, mirrorEncoding ? "观众与你看到的是相反的" : "观众与你看到的是相同的",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSwitchCameraClick() {
        String xid = LiveSessionManager.getInstance().getUserInfo().id;
        // The switch is logged with the user id before the camera changes.
        LiveCommonLog.log(LiveCommonLog.SWITCH_CAMERA, "1", xid);
        streamView.switchCamera();
    }

    @Override
    public void onMuteChanged(boolean flash) {
        String xid = LiveSessionManager.getInstance().getUserInfo().id;
        LiveCommonLog.log(LiveCommonLog.MUTE, "1", xid);
        // The received flag is passed straight to setMute; the log entry is written for either
        // value.
        streamView.setMute(flash);
    }

    @Override
    public void onRoomClick() {
        RoomDialog dialog = new RoomDialog(this, hostXid);
        dialog.show();
    }

    /**
     * Bound to the main looper, so posts from child views run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ERROR_ROOM_EXIT:
                    finish();
                    break;
                case MSG_FINISH_STREAMING:
                    // XY accounts go to the login page without finishing here; other accounts just
                    // finish.
                    if (LiveSessionManager.getInstance().isXyAccount()) {
                        LiveSettings.setLogin(false);
                        LiveRouter.toLogin();
                        return;
                    }
                    finish();
                    break;
                case MSG_STREAM_TIME_UP:
                    finish();
                    // Relaunches a fresh instance with the same intent.
                    Intent intent = getIntent();
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onReconnect(final int fps, final int bitrate, final int playWidth,
                  final int playHeight,
                  final String rtmpUrl) {
        String xid = LiveSessionManager.getInstance().getUserInfo().id;
        String phpSessionid = LiveSessionManager.getInstance().getSessionInfo().sessionId;
        String guid = AppUtils.getAppPlat();
        // Server agreement comes first; on failure the result is only logged and the stream keeps
        // its old parameters.
        XyRequestManager.getInstance().reconnect(getApplicationContext(), "reconnect", xid, phpSessionid, guid,
                new XyRequestManager.SimpleCallback() {
            @Override
            public void onSuccess() {
                // Set before stopStreaming so the error callback that the stop may raise is
                // ignored.
                reconnecting = true;
                stopStreaming();
                // Resets the speed display to 0 while the stream is down.
                onNetworkSpeedChanged(0);

                // 保存新推流参数在配置列表中的下标
                for (int i = 0; i < StreamParams.bitrateList.length; i++) {
                    if (bitrate == StreamParams.bitrateList[i]) {
                        LiveSettings.setBitrateIndex(i);
                    }
                }
                for (int i = 0; i < StreamParams.resolutionList.length; i++) {
                    int[] ress = StreamParams.resolutionList[i];
                    // Resolution entries are stored height first: for playWidth 540 and playHeight
                    // 960 only an entry {960, 540} matches.
                    if (playWidth == ress[1] && playHeight == ress[0]) {
                        LiveSettings.setResolutionIndex(i);
                    }
                }
                for (int i = 0; i < StreamParams.fpsList.length; i++) {
                    if (fps == StreamParams.fpsList[i]) {
                        LiveSettings.setFpsIndex(i);
                    }
                }
                setStreamFps(fps);
                setStreamBitrate(bitrate);
                setStreamResolution(playWidth, playHeight);
                applyRtmpUrl(rtmpUrl);
                // The restart waits 1000 ms; liveStarted and reconnecting are updated only then,
                // so errors in that window are ignored.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        streamView.startStream();
                        liveStarted = true;
                        reconnecting = false;
                        EventBus.getDefault().post(new StreamStateEvent(1));
                    }
                }, 1000);
            }

            @Override
            public void onFailure(String code, String msg) {
                LogUtils.d(logTag, "code:" + code + ", msg:" + msg);
            }
        });
    }


    @Override
    public void onOpenLeftDrawer() {
        // Programmatic opening works even though the drawer is locked closed.
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void onOpenChatAll() {
        // Posted to the UI thread; hides the unread marker before opening the panel.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatReadIcon.setVisibility(View.GONE);
                chatAllView.open();
            }
        });
    }

    private void hideChatAll() {
        // Resets the full chat panel if it was bound.
        if (chatAllView != null) {
            chatAllView.reset();
        }
    }

    /**
     * Single listener instance attached to the guard badge in bindViews.
     */
    private GuardOnClickListener guardClickListener = new GuardOnClickListener();

    private class GuardOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The popup is created on the first tap with the current guardInfo and reused
            // afterwards; each tap fetches a fresh guard list.
            if (guardListPopup == null) {
                guardListPopup = GuardListPopup.create(StreamActivity.this,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        hostXid, guardInfo);
            }
            showGuardList();
        }
    }

    @Override
    public void onUnreadStateChanged(final boolean anyUnreadMessage) {
        // Posted to the UI thread; does nothing when the marker view is not bound.
        if (chatReadIcon != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (anyUnreadMessage) {
                        chatReadIcon.setVisibility(View.VISIBLE);
                    } else {
                        chatReadIcon.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onStartStream(String rtmpUrl) {
        // Swaps the preparation panel for the encoder view and streaming overlay and starts the
        // live timer.
        prepareStreamView.setVisibility(View.GONE);
        streamView.setVisibility(View.VISIBLE);
        streamingView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        streamingView.showControls();
        streamingView.startLiveTimer();

        // Connects the push socket, then applies the URL before startStreaming, because the
        // encoder uses the URL already set.
        startPushStream();
        applyRtmpUrl(rtmpUrl);
        startStreaming();
        hideChatAll();
    }

    @Override
    public void onSettingClick() {
        startActivity(new Intent(this, XySettingActivity.class));
    }

    @Override
    public void onAgreementRefused() {
        // Refusing the agreement logs the user out and goes to the login page.
        LiveSettings.setLogin(false);
        LiveRouter.toLogin();
    }

    @Override
    public void onAgreementAccepted() {
        // Runs the same steps as bindViews' non-agreement branch, including the one-time startup
        // notice.
        agreementView.setVisibility(View.GONE);
        prepareStreamView.setVisibility(View.VISIBLE);
        prepareStreamView.onShow();
        showStartupDialog();
    }

    /**
     * Handler message code; XY accounts go to login, others finish.
     */
    private static final int MSG_FINISH_STREAMING = 1001;

    @Override
    public void onRetryStream(String rtmpUrl) {
        // Hides the retry view and resets the overlay before applying the URL and restarting, in
        // the same order as onStartStream.
        errorStreamView.setVisibility(View.GONE);
        stopStreamingView();
        applyRtmpUrl(rtmpUrl);
        startStreaming();
    }

    @Override
    public void onBeautySettingClose() {
        // Reuses the toggle; the panel is visible here, so the toggle hides it and restores tools
        // and close button.
        onBeautyClick();
    }

    @Override
    public void onBeautyWhiteChanged(float progress) {
        streamView.setBeautyWhite(progress);
    }

    @Override
    public void onBeautyRedChanged(float progress) {
        streamView.setBeautyRed(progress);
    }

    @Override
    public void onBeautySmoothChanged(float progress) {
        streamView.setBeautySmooth(progress);
    }

    @Override
    public void onStickerViewClose() {
        // Reuses the toggle, which hides the visible sticker panel and restores tools and close
        // button.
        onStickerClick();
    }

    @Override
    public void onAdClick(String name, String url) {
        // The ad name and URL go straight to the ad dialog.
        showAdDialog(name, url);
    }

    @Override
    public void showAdDialog(String name, String url) {
        AdDialog dialog = new AdDialog(this);
        dialog.setAdName(name);
        dialog.setAdUrl(url);
        dialog.show();
    }

    @Override
    public void onGiftResponse(String content) {
        // Passes the raw gift response text to the gift animation view.
        giftAnimView.setGiftResponse(content);
    }

    @Override
    public void onOpenRightDrawer() {
        drawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void onNewMessage() {
        // The marker update is posted to the UI thread, while the refresh below runs on the
        // calling thread and only when the full chat panel is visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatReadIcon != null) {
                    chatReadIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        if (chatAllView != null && chatAllView.getVisibility() == View.VISIBLE) {
            chatAllView.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TipEvent event) {
        // Each tip restarts the 3000 ms timer: tips at 0 and 2000 ms hide the banner at 5000 ms.
        tipContent.setText(event.content);
        tipRoot.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideTipRunnable);
        handler.postDelayed(hideTipRunnable, 3000);
    }

    private void loadTempStatus() {
        String xid = LiveSessionManager.getInstance().getUserInfo().id;
        // Each part of the response is applied only when non-null; a failure is ignored, leaving
        // the streaming view unchanged.
        XyRequestManager.getInstance().getTempStatus(getApplicationContext(), "tempstatus", hostXid, xid,
                new XyRequestManager.TempStatusCallback() {
            @Override
            public void onSuccess(XyRequestManager.GiftWeekly giftWeekly,
                                  XyRequestManager.HongbaoState activityHongbaoState) {
                if(giftWeekly != null) {
                    streamingView.setGiftWeekly(giftWeekly);
                }
                if(activityHongbaoState != null) {
                    streamingView.setActivityHongbaoState(activityHongbaoState);
                }
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }
}
