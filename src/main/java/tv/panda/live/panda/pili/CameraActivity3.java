/*
 * Runs the camera live-broadcast screen. It sets up the camera preview and encoder settings on the
 * Pili streaming manager, starts and stops publishing, and draws chat, gifts, beauty controls,
 * stickers and a conference window over the preview. A start request from onBtnStart or a
 * StartLiveEvent goes through an RTMP address request into startStreaming and fetchChatInfo.
 * onStateChanged and the uiHandler messages 512 and 513 lead back to stopStream when the encoder
 * fails. Room messages arrive through onMessage and are routed by type into the chat and gift
 * adapters kept on the ActivityViews holder. Flags such as streamStarted, startPending,
 * remoteWindowClosing and the reconnect counters are shared between callbacks, many of which move
 * to the UI thread with runOnUiThread.
 */
package tv.panda.live.panda.pili;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.pili.droid.a.e_2;
import com.qiniu.pili.droid.a.f_2;
import com.qiniu.pili.droid.a.i;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.sensetime.stmobile.STMobileStickerNative;
import com.skyfishjy.library.RippleBackground;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import danmaku.client.DanmakuClient;
import danmaku.client.DanmakuException;
import kd.push.panda.WKMsgHandler;
import tv.panda.component.ComponentManager;
import tv.panda.live.log.Logger;
import tv.panda.live.biz.LiveRoomUtils;
import tv.panda.live.biz.account.LiveSessionManager;
import tv.panda.live.biz.bean.ChatServerInfo;
import tv.panda.live.biz.bean.StreamQuality;
import tv.panda.live.biz.bean.room.RoomInfo;
import tv.panda.live.biz.bean.stream.StreamParams;
import tv.panda.live.panda.rtc.entity.ConferenceUser;
import tv.panda.live.biz.manager.RoomManagerApi;
import tv.panda.live.biz.stream.StreamApi;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.panda.LiveStartChecker;
import tv.panda.live.panda.R;
import tv.panda.live.panda.RoomEventListener;
import tv.panda.live.panda.message.MessageTypes;
import tv.panda.live.panda.message.RoomMessage;
import tv.panda.live.panda.message.RoomMessageListener;
import tv.panda.live.panda.activity.CameraActivity2;
import tv.panda.live.xy.views.ActivityHongBao.HongbaoDialog;
import tv.panda.live.res.statistics.StatisticsReporter;
import tv.panda.live.panda.giftrank.GiftRankFragment;
import tv.panda.live.panda.rtc.ConferenceWindow;
import tv.panda.live.panda.view.ChatListAdapter;
import tv.panda.live.panda.view.DrawingView;
import tv.panda.live.panda.view.GiftAdapter;
import tv.panda.live.panda.view.RemoteCloseDialog;
import tv.panda.live.panda.view.RoomManagerDialog;
import tv.panda.live.res.sticker.StickerFragment;
import tv.panda.live.res.view.CloseLiveDialog;
import tv.panda.live.xy.share.SharePanel;
import tv.panda.live.sticker.StickerManager;
import tv.panda.live.util.ClickUtils;
import tv.panda.live.util.LiveSettings;
import tv.panda.live.util.LiveStateManager;
import tv.panda.live.util.NetworkUtil;
import tv.panda.live.util.NumberUtils;
import tv.panda.live.util.StreamUtils;
import tv.panda.live.util.ToastUtil;
import tv.panda.live.util.event.StartLiveEvent;

/**
 * Implements the SDK, sticker, room-message and conference callback interfaces itself, so every
 * one of those sources calls back into this single object; initViews registers it as the room
 * listener and setupConference registers it with the conference window.
 */
public class CameraActivity3 extends BaseStreamActivity implements StreamStatusCallback, StreamingPreviewCallback, SurfaceTextureCallback, STMobileStickerNative.ItemCallback,
        RoomMessageListener, RoomEventListener, ConferenceWindow.ConferenceListener {
    private static final String TAG = CameraActivity3.class.getSimpleName();
    /**
     * Holds every overlay view lookup; it is created in initViews and is non-null afterwards,
     * which stopStream, showSystemMessage and the scroll helpers rely on.
     */
    private ActivityViews viewHolder = null;
    private ChatListAdapter danmakuAdapter = null;
    private GiftAdapter giftAdapter = null;
    private Handler uiHandler = null;
    /**
     * Torch state is tracked only here: onSwitchFlashlight flips it and swaps the button image,
     * starting from off, and nothing reads it back from the camera.
     */
    boolean flashlightOn = false;
    private long lastActionTime = 0;
    private Handler cameraHandler = null;
    /**
     * Written only when the SDK reports READY.
     */
    private StreamingState streamingState = StreamingState.UNKNOWN;
    private CameraPreviewFrameView cameraPreviewFrameView = null;
    /**
     * True from startStreaming until stopStream; it decides whether a stop is reported and,
     * together with startPending, whether READY republishes.
     */
    private boolean streamStarted = false;
    /**
     * Read from the force_vertical intent extra; when true it overrides the saved horizontal
     * setting in initViews.
     */
    private boolean forceVertical = false;
    private int frameCounter = 0;

    private ScreenOffReceiver screenOffReceiver;

    private GiftRankFragment giftRankFragment;
    private StickerFragment stickerFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private StreamingProfile streamingProfile;
    private CameraStreamingSetting cameraSetting;
    private String roomId;
    private StickerManager stickerManager;
    private ImageButton danmakuButton;
    private View connectingView;
    private View remoteWindowView;
    private GLSurfaceView remoteGLSurfaceView;
    /**
     * Ordinal of the active camera facing; CameraSwitchTask advances it modulo the device's camera
     * count, and onCreate seeds it from getCameraFacing.
     */
    private int cameraFacingIndex;
    /**
     * Null until setupConference runs, which is why most lifecycle and stream code checks it
     * before use.
     */
    private ConferenceWindow conferenceManager;
    /**
     * Assigned by the ActivityViews constructor rather than by the activity. It may be null when
     * the layout lacks the view, so every ripple helper checks for null.
     */
    private RippleBackground rippleBackground;

    public StickerManager getStickerManager() {
        return stickerManager;
    }

    /**
     * Static, so it keeps the last orientation chosen by any instance of this screen; initViews
     * writes it on every creation.
     */
    public static boolean verticalMode = true;

    /**
     * Walks the list in order and stops at the first size whose height is 720; if none matches,
     * the last size examined is returned. For example [640x480, 1280x720, 1920x1080] gives
     * 1280x720, while [640x480, 1920x1080] gives 1920x1080. A null or empty list yields null.
     */
    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> previewSizeList) {
        Camera.Size previewSize = null;
        if (previewSizeList != null) {
            Iterator<Camera.Size> iterator = previewSizeList.iterator();
            while (iterator.hasNext()) {
                previewSize = iterator.next();
                Logger.debug(TAG, "w:" + previewSize.width + ", h:" + previewSize.height);
                if (previewSize.height == 720) {
                    break;
                }
            }
        }
        // The sticker renderer is told the chosen preview size so its processing matches the
        // frames the camera will deliver.
        if (stickerEnabled) {
            stickerManager.setPreviewSize(previewSize.width, previewSize.height);
        }
        return previewSize;
    }

    /**
     * Posted on workHandler by onClickSwitchCamera; it picks the next camera, hands its facing id
     * to the streaming manager and lets the sticker pipeline know.
     */
    private class CameraSwitchTask implements Runnable {

        @Override
        public void run() {
            // Wraps around the device's camera count; with two cameras the index alternates 0, 1,
            // 0, and with three it cycles 0, 1, 2, 0.
            cameraFacingIndex = (cameraFacingIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
            CameraStreamingSetting.CAMERA_FACING_ID facingId;
            // Maps the index back to an enum constant by ordinal; any index matching neither the
            // back nor the front ordinal is treated as the third camera.
            if (cameraFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
            } else if (cameraFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
            } else {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
            }

            Logger.debug(TAG, "switchCamera:" + facingId);
            streamingManager.a(facingId);
            // Sticker processing depends on which camera is active, so it is notified after every
            // switch.
            if (stickerEnabled) {
                stickerManager.onCameraSwitched();
            }
        }
    }

    /**
     * Wrapped as a Runnable so it can be posted to a handler; it stops with restart false, so the
     * conference window is not asked to restart.
     */
    private Runnable stopStreamTask = new Runnable() {
        @Override
        public void run() {
            stopStream(false);
        }
    };

    private CameraSwitchTask switchCameraTask = new CameraSwitchTask();

    /**
     * Chooses between the SDK's built-in beauty filter (false) and the sticker pipeline (true).
     * Every sticker call in this class is gated on it, and stickerManager exists only when it is
     * true at onCreate.
     */
    private boolean stickerEnabled = false;
    /**
     * Derived in initStreamingPreview from the orientation that setupLayout requested; it decides
     * camera facing, encoding size and the shape of the conference window.
     */
    private boolean portrait = false;
    /**
     * Set by onConferenceEnabled and cleared by onConferenceDisabled.
     */
    private boolean conferenceActive = false;
    /**
     * Raised by closeConference so that the next detach in streamListener clears it instead of
     * notifying conferenceManager.
     */
    private boolean remoteWindowClosing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with setState(0) in onDestroy, so the live state reflects whether this screen
        // exists.
        LiveStateManager.getInstance().setState(1);
        // Needed for onEventMainThread to receive StartLiveEvent; it is undone first thing in
        // onDestroy.
        EventBus.getDefault().register(this);
        forceVertical = getIntent().getBooleanExtra("force_vertical", false);
        setContentView(R.layout.activity_camera);
        // Registers and starts the push component, with its user, before any view or stream work.
        initSdk();
        com.qiniu.pili.droid.a.e_2.a(getApplicationContext());
        fragmentManager = getSupportFragmentManager();
        // Empty when no session is logged in; see getRoomId.
        roomId = getRoomId();
        // initViews must run before initStreamingPreview. setupLayout requests the orientation
        // that initStreamingPreview reads into portrait, and applyCameraFacing needs the
        // flashlight button that ActivityViews finds.
        initViews();
        // uiHandler must exist before any stream callback can post message 512 or 513 to it.
        initHandler();
        initHandlers();
        initStreamingPreview();
        // A screen-off broadcast ends the live and closes the screen; the receiver is unregistered
        // in onDestroy.
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, intentFilter);
        danmakuButton = findViewById(R.id.btn_switch_danmaku);

        // Built only when stickers are on; every other use of stickerManager checks stickerEnabled
        // first.
        if (stickerEnabled) {
            stickerManager = new StickerManager(this);
            stickerManager.init();
        }

    }

    /**
     * Registers WKMsgHandler with the component manager and starts it, then sets the user from the
     * current room id and token. The room id falls back to an empty string when the session has no
     * room info, and no user is set when there is no session instance.
     */
    private void initSdk() {
        ComponentManager.getInstance(getApplicationContext()).register(WKMsgHandler.class);
        ComponentManager.getInstance(getApplicationContext()).start();
        LiveSessionManager liveManager = LiveSessionManager.getInstance();
        if (liveManager != null) {
            RoomInfo roomInfo = liveManager.getRoomInfo();
            // Local variable that shadows the roomId field; the field itself is filled later in
            // onCreate.
            String roomId = "";
            if (roomInfo != null) {
                roomId = roomInfo.id;
            }
            ComponentManager.getInstance(getApplicationContext()).setUser(roomId, LiveRoomUtils.getToken(getApplicationContext()));
        }
    }

    /**
     * Ignores rapid repeated calls, as judged by ClickUtils, and calls made while finishing.
     * Showing creates the fragment once and replaces the rank container with top slide animations.
     * The transaction goes on the back stack so that hiding, which goes through onBackPressed, can
     * pop it again.
     */
    @SuppressLint("CommitTransaction")
    public void showGiftRank(boolean show) {
        if (ClickUtils.isFastClick() || isFinishing()) {
            return;
        }
        if (show) {
            if (giftRankFragment == null) {
                giftRankFragment = new GiftRankFragment();
                giftRankFragment.updateRoomState(roomId);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_top_in, R.anim.anim_top_out, R.anim.anim_top_in, R.anim.anim_top_out);
            // commitAllowingStateLoss lets the transaction run even after the activity state has
            // been saved, at the cost of not restoring it.
            transaction.replace(R.id.fragment_container_rank, giftRankFragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        } else {
            onBackPressed();
        }
    }

    /**
     * The first show adds the fragment under the tag StickerFragment with a back stack entry;
     * later shows reuse the added fragment with show() and refresh(). Hiding only hides it, so the
     * fragment must already have been created by an earlier show.
     */
    @SuppressLint("CommitTransaction")
    public void showStickerPanel(boolean show) {
        if (ClickUtils.isFastClick() || isFinishing()) {
            return;
        }
        if (show) {
            if (stickerFragment == null) {
                stickerFragment = new StickerFragment();
                stickerFragment.setStickerListener(stickerListener);
            }
            if (!stickerFragment.isAdded()) {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.fragment_container_stickers_root_layout, stickerFragment, "StickerFragment");
                fragmentTransaction.addToBackStack("a");
                fragmentTransaction.commitAllowingStateLoss();
                Logger.info(TAG, "mStickerFragment is ADD");
            } else {
                fragmentTransaction = fragmentManager.beginTransaction();
                Logger.info(TAG, "mStickerFragment is show");
                fragmentTransaction.show(stickerFragment);
                fragmentTransaction.commitAllowingStateLoss();
                stickerFragment.refresh();
            }
        } else {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(stickerFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Routes panel actions to the sticker manager; every action except onClose does nothing when
     * stickers are off.
     */
    StickerFragment.StickerListener stickerListener = new StickerFragment.StickerListener() {

        @Override
        public void onClose() {
            showStickerPanel(false);
        }

        @Override
        public void onClearSticker() {
            if (stickerEnabled) {
                // An empty path with index 0 is how the current sticker is cleared.
                getStickerManager().setSticker("", 0);
            }
        }

        @Override
        public void onStickerSelected(String path, int index, String xl) {
            if (stickerEnabled) {
                getStickerManager().setSticker(path, index);
            }
        }
    };

    /**
     * Returns the session room's id, or an empty string when no one is logged in.
     */
    private String getRoomId() {
        return LiveSessionManager.getInstance().isLoggedIn() ? LiveSessionManager.getInstance().getRoomInfo().id : "";
    }

    /**
     * Forwards the resume to the streaming manager, to the conference window when one exists, and
     * to the sticker manager when stickers are on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        streamingManager.c();
        if (conferenceManager != null) {
            conferenceManager.onResume();
        }

        if (stickerEnabled) {
            stickerManager.onResume();
        }
    }

    /**
     * Besides forwarding the pause, it runs pauseStreamIfNeeded, which clears isStreaming if it
     * was set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        streamingManager.d();
        if (conferenceManager != null) {
            conferenceManager.onPause();
        }
        pauseStreamIfNeeded();
        if (stickerEnabled) {
            stickerManager.onPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Tears down in this order: event bus, pending uiHandler work, owned resources, the screen-off
     * receiver, the stream, the chat client, then the camera handler's looper. When a conference
     * window exists it is released and dismissed; only when none exists does this method call
     * streamingManager.e() and the static e_2.a().
     */
    @Override
    protected void onDestroy() {
        LiveStateManager.getInstance().setState(0);
        EventBus.getDefault().unregister(this);
        // Removing all callbacks keeps a pending 1200 ms start or a queued 512/513 message from
        // reaching views after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        releaseResources();
        unregisterReceiver(screenOffReceiver);
        stopStream(false);
        DanmakuClient.getInstance().disconnect();
        if (cameraHandler != null) {
            cameraHandler.getLooper().quit();
        }
        if (conferenceManager != null) {
            conferenceManager.release();
            if (conferenceManager.isShowing()) {
                conferenceManager.dismiss();
            }
        } else {
            streamingManager.e();
            com.qiniu.pili.droid.a.e_2.a();
        }
        super.onDestroy();
    }

    /**
     * Ignores events whose start flag is false. Delayed events wait 1200 ms on uiHandler and then
     * take the same path as the start button.
     */
    @Subscribe
    public void onEventMainThread(StartLiveEvent event) {
        if (event.start) {
            if (event.delayed) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBtnStart(null);
                    }
                }, 1200);
            } else {
                onBtnStart(null);
            }
        }
    }


    /**
     * Used by the backup path; it behaves exactly like calling connectChat directly.
     */
    private void handleChatInfo(ChatServerInfo chatInfo) {
        connectChat(chatInfo);
    }

    /**
     * Drops messages until both adapters exist, and drops any whose room id differs, ignoring
     * case, from the session's room id. Types 1 and 206 go to the chat list (206 through
     * addSpecialMessage) and 306 goes to the gift list. 207 updates the audience count, 1010 adds
     * a system line when a prize name is present, 20 and 22 show the info dialog and 21 and 23
     * dismiss it. 208, 10 and any unlisted type do nothing.
     */
    @Override
    public void onMessage(RoomMessage message) {
        if (danmakuAdapter == null) {
            return;
        }
        if (giftAdapter == null) {
            return;
        }
        if (!message.roomId.equalsIgnoreCase(LiveSessionManager.getInstance().getRoomId())) {
            return;
        }
        if (message.type.equalsIgnoreCase("1")) {
            danmakuAdapter.addMessage(message.nickName, message.content, message.msgType, message.userId, message.identity);
            // Auto-scroll is skipped if the user touched the list in the last few seconds; see
            // scrollChatToBottom.
            viewHolder.scrollChatToBottom();
        } else if (message.type.equalsIgnoreCase("206")) {
            danmakuAdapter.addSpecialMessage(message.nickName, message.content, message.msgType, message.userId, message.identity);
            viewHolder.scrollChatToBottom();
        } else if (message.type.equalsIgnoreCase("306")) {
            // 礼物消息
            int combo = 0;
            // A missing or non-numeric count leaves combo at 0, because the parse exception is
            // swallowed. For example count "5" gives the gift name, the combo text and "5" as
            // extra content, while "0" or "x" shows just the gift name.
            try {
                combo = Integer.parseInt(message.gift.count);
            } catch (Exception e) {
                // ignore
            }
            if (combo > 0) {
                String extraContent = message.gift.name + getResources().getString(R.string.send_gift_combo) + message.gift.count;
                giftAdapter.addGift(message.gift.name, message.nickName, message.gift.count, message.msgType, message.gift.getIconUrl(), extraContent, message.userId, message.identity, message.gift.effectId);
            } else {
                giftAdapter.addGift(message.gift.name, message.nickName, message.gift.count, message.msgType, message.gift.getIconUrl(), message.gift.name, message.userId, message.identity, message.gift.effectId);
            }
            viewHolder.scrollGiftToBottom();
        } else if (message.type.equalsIgnoreCase("207")) {
            // 观众人数
            showAudienceNumber(message.content);
        } else if (message.type.equalsIgnoreCase("208") || message.type.equalsIgnoreCase("10")) {
            // ignore
        } else if (message.type.equalsIgnoreCase("1010")) {
            if (!TextUtils.isEmpty(message.prizeName)) {
                showSystemMessage(message.nickName + "抢到了" + LiveSessionManager.getInstance().getRoomInfo().hostName + "的" + message.prizeName);
            }
        } else if (message.type.equalsIgnoreCase("20")) {
            if (!TextUtils.isEmpty(message.content)) {
                showInfoDialog(message.content);
            }
        } else if (message.type.equalsIgnoreCase("21")) {
            dismissInfoDialog();
        } else if (message.type.equalsIgnoreCase("22")) {
            if (!TextUtils.isEmpty(message.content)) {
                showInfoDialog(message.content);
            }
        } else if (message.type.equalsIgnoreCase("23")) {
            dismissInfoDialog();
        }
    }

    /**
     * Does nothing when no dialog has been created yet or the dialog is not showing.
     */
    private void dismissInfoDialog() {
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
    }

    /**
     * Created on first use and then reused for every later message.
     */
    private InfoDialog infoDialog = null;

    /**
     * The first message goes to the constructor and is also passed to showMessage; later calls
     * only update the existing dialog through showMessage.
     */
    private void showInfoDialog(String message) {
        if (infoDialog == null) {
            infoDialog = new InfoDialog(this, message);
        }
        infoDialog.showMessage(message);
    }

    /**
     * Asks for the primary chat server of the session's room. Success reports result 5 and
     * connects; failure reports 6 and falls back to fetchBackupChatInfo.
     */
    private void fetchChatInfo() {
        RoomInfo roomInfo = LiveSessionManager.getInstance().getRoomInfo();
        String rid = LiveSessionManager.getInstance().getRoomId();
        StreamApi.getInstance().getChatInfo(getApplicationContext(), "CameraActivity3_getChatInfo",
                rid, roomInfo.id, "", "", new StreamApi.ChatInfoCallback() {
                    @Override
                    public void onSuccess(ChatServerInfo chatInfo) {
                        reportDanmakuStatus(chatInfo.getServerAddress(), "5", "", "", "");
                        connectChat(chatInfo);
                    }

                    @Override
                    public void onFailure(String errno, String message) {
                        reportDanmakuStatus("", "6", "", "", "");
                        fetchBackupChatInfo();
                    }
                });
    }

    /**
     * Counts consecutive onDisconnected calls and returns to 0 after the fifth one in a cycle.
     */
    private int reconnectCount = 0;
    /**
     * Never reset, so only the first exhausted reconnect cycle refetches the backup address; later
     * cycles end with the failure line.
     */
    private int backupRetryCount = 0;

    /**
     * Backup server lookup. Success reports 7 and connects through handleChatInfo; failure reports
     * 8 and posts a system line, and nothing here retries after that.
     */
    private void fetchBackupChatInfo() {
        RoomInfo roomInfo = LiveSessionManager.getInstance().getRoomInfo();
        String rid = LiveSessionManager.getInstance().getRoomId();
        StreamApi.getInstance().getBackupChatInfo(getApplicationContext(), "CameraActivity3_getBackupChatInfo",
                rid, roomInfo.id, "", "", new StreamApi.BackupChatInfoCallback() {
                    @Override
                    public void onSuccess(ChatServerInfo chatInfo) {
                        reportDanmakuStatus(chatInfo.getServerAddress(), "7", "", "", "");
                        handleChatInfo(chatInfo);
                    }

                    @Override
                    public void onFailure(String errno, String message) {
                        reportDanmakuStatus("", "8", "", "", "");
                        showSystemMessage("获取弹幕服务器地址失败");
                    }
                });
    }

    /**
     * Adds a broadcast-type line with empty user fields to the chat and scrolls. danmakuAdapter
     * and viewHolder must already exist, so this only works after initViews.
     */
    private void showSystemMessage(String message) {
        danmakuAdapter.addMessage(message, "", MessageTypes.Type.MSG_BROADCAST, "", "");
        viewHolder.scrollChatToBottom();
    }

    /**
     * Runs on the UI thread because it writes to the chat list. Starting from 0, the 1st
     * disconnect only raises the count to 1. The 2nd to 4th report result 2 and show a
     * reconnecting line, taking the count to 2, 3 and 4. The 5th finds 4 > 3, resets to 0 and
     * either refetches the backup address once or shows the final failure line, disconnecting the
     * client in both branches.
     */
    @Override
    public void onDisconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (reconnectCount == 0) {
                    reconnectCount++;
                } else if (reconnectCount <= 3) {
                    reportDanmakuStatus(DanmakuClient.getInstance().getServerAddress(), "2", "", "", "");
                    showSystemMessage("正在重新连接弹幕服务器...");
                    reconnectCount++;
                } else {
                    reconnectCount = 0;
                    if (backupRetryCount < 1) {
                        fetchBackupChatInfo();
                        backupRetryCount++;
                        showSystemMessage("重新获取弹幕服务器地址...");
                        try {
                            DanmakuClient.getInstance().disconnect();
                        } catch (Exception ex) {
                            Logger.error(TAG, ex.toString());
                        }
                    } else {
                        showSystemMessage("弹幕服务器连接失败，请退出直播间重试");
                        try {
                            DanmakuClient.getInstance().disconnect();
                        } catch (Exception ex) {
                            Logger.error(TAG, ex.toString());
                        }
                    }
                }
            }
        });

    }

    /**
     * Adds the room info id and the session room id and forwards to reportDanmakuEvent with an
     * empty last argument; callers in this class pass result codes 1, 2, 5, 6, 7, 8 and 10.
     */
    private void reportDanmakuStatus(String danmakuIp, String result, String status, String errCode, String errDesc) {
        reportDanmakuEvent(LiveSessionManager.getInstance().getRoomInfo().id, LiveSessionManager.getInstance().getRoomId(),
                danmakuIp, result, status, errCode, errDesc, "");
    }

    /**
     * Reports result 1 with the client's current server address rather than the danmakuIp
     * argument, then posts a success line to the chat.
     */
    @Override
    public void onConnected(String danmakuIp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reportDanmakuStatus(DanmakuClient.getInstance().getServerAddress(), "1", "", "", "");
                showSystemMessage("直播间弹幕连接成功");
            }
        });

    }

    /**
     * Maps the error to a status code, reports it with result 10 and, for DanmakuException only,
     * disconnects and refetches the backup address on the UI handler.
     */
    @Override
    public void onError(String danmakuIp, Throwable throwable) {
        // Errors from servers whose address does not end with chatServerHost are ignored entirely,
        // and nothing is reported for them.
        if (!danmakuIp.endsWith(chatServerHost)) {
            return;
        }
        String status = "0";
        String errDesc = "";
        // SocketTimeoutException is a subclass of IOException, so it has to be tested first or
        // every timeout would be reported as status 2.
        if (throwable instanceof SocketTimeoutException) {
            status = "1";
        } else if (throwable instanceof IOException) {
            status = "2";
        } else if (throwable instanceof DanmakuException) {
            status = "3";
            errDesc = ((DanmakuException) throwable).code;
            short errNo = 0;
            try {
                errNo = Short.parseShort(errDesc);
            } catch (Exception e) {
                // ignore
            }
            int error = errNo | 0x3020000;
        }
        reportDanmakuStatus(DanmakuClient.getInstance().getServerAddress(), "10", "0", status, errDesc);
        if (throwable instanceof DanmakuException) {
            // Handled on uiHandler because it writes chat lines. retryCount allows three
            // refetches, at counts 0, 1 and 2, and keeps counting afterwards without refetching.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DanmakuClient.getInstance().disconnect();
                    } catch (Exception ex) {
                        Logger.error(TAG, ex.toString());
                    }
                    if (retryCount < 3) {
                        fetchBackupChatInfo();
                        showSystemMessage("重新获取弹幕服务器地址...");
                    }
                    retryCount++;
                }
            });
        }
    }

    /**
     * Shared by all DanmakuException errors for the life of this screen and never reset.
     */
    private int retryCount = 0;

    /**
     * Converts the total audio and video bitrate in bits per second to kilobytes per second with
     * integer division. For example 819200 / 1024 / 8 = 100 is shown as 100KB/s.
     */
    @Override
    public void notifyStreamStatusChanged(final StreamingProfile.StreamStatus status) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                viewHolder.netSpeedText.setText(status.totalAVBitrate / 1024 / 8 + "KB/s");
            }
        });
    }

    /**
     * Builds the camera setting and the output options, creates the streaming manager around the
     * preview views, attaches the remote window and registers this activity for each SDK callback.
     * Portrait always uses option level 1. Landscape maps the saved quality height 240, 480, 544,
     * 720 and 1088 to levels 0 to 4, and any other height falls back to 3; a height of 600, for
     * example, gives 3.
     */
    private void initStreamingPreview() {
        AspectFrameLayout afl = findViewById(R.id.cameraPreview_afl);
        afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        cameraPreviewFrameView = findViewById(R.id.cameraPreview_surfaceView);
        cameraPreviewFrameView.setListener(this);
        // Relies on setupLayout having requested an orientation already; any request other than
        // portrait counts as landscape here.
        portrait = (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // getCameraFacing reads portrait, so this call must follow the line above.
        CameraStreamingSetting.CAMERA_FACING_ID facingId = getCameraFacing();
        cameraFacingIndex = facingId.ordinal();
        applyCameraFacing(cameraFacingIndex);
        cameraSetting = new CameraStreamingSetting();
        // The built-in beauty filter and the beauty video filter are on only when stickers are
        // off; the sticker path takes beauty values through setBeautyParam instead. Saved 0 to 100
        // settings become 0.0 to 1.0 here, so 80 becomes 0.8.
        cameraSetting.setCameraFacingId(facingId)
                .setContinuousFocusModeEnabled(false)
                .setRecordingHint(false)
                .setBuiltInFaceBeautyEnabled(!stickerEnabled) // Using sdk built in face beauty algorithm
                .setResetTouchFocusDelayInMs(3000)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
                .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(LiveSettings.getBeautyLevel() / 100.0f, LiveSettings.getWhiten() / 100.0f, LiveSettings.getRedden() / 100.0f))
                .setVideoFilter(stickerEnabled ? CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE : CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);

        streamingManager = new e_2(this, afl, cameraPreviewFrameView);
        streamingManager.a(streamListener);
        streamingManager.b(false);
        com.qiniu.pili.droid.a.a_2 options = new com.qiniu.pili.droid.a.a_2();
        options.a(com.qiniu.pili.droid.a.a_2.a_3.RATIO_16_9);
        StreamQuality mQuality = new StreamQuality();
        mQuality.load();
        Logger.info(TAG, "####" + mQuality);
        // Remote window geometry: in portrait it is offset 180 from the left and 280 from the top,
        // in landscape 280 and 180. Its size subtracts the matching offset from d() and c(), with
        // the two values swapped between orientations.
        int width = 0, height = 0, left = 0, top = 0;
        if (portrait) {
            options.a(1);
            width = options.d() - 180;
            height = options.c() - 280;
            left = 180;
            top = 280;
        } else {
            if (mQuality.height == 240) {
                options.a(0);
            } else if (mQuality.height == 480) {
                options.a(1);
            } else if (mQuality.height == 544) {
                options.a(2);
            } else if (mQuality.height == 720) {
                options.a(3);
            } else if (mQuality.height == 1088) {
                options.a(4);
            } else {
                options.a(3);
            }
            width = options.c() - 280;
            height = options.d() - 180;
            left = 280;
            top = 180;
        }
        options.a(100000, 300000);
        options.b(20);
        options.c(3);
        options.a(true);
        streamingManager.a(options);

        {
            i remoteWindowA = new i(findViewById(R.id.RemoteWindowA), (GLSurfaceView) this.findViewById(R.id.RemoteGLSurfaceViewA));
            // Each side is shrunk by a further 10, so a computed 500x300 becomes 490x290.
            remoteWindowA.a(width - 10, height - 10, left, top);
            streamingManager.a(remoteWindowA);
        }
        // The preview profile's preferred encoding size comes from the same option values, c() as
        // width and d() as height.
        streamingProfile = createStreamingProfile(options.c(), options.d(), portrait);
        streamingManager.a(cameraSetting, null, streamingProfile);
        initViews2();
        streamingManager.a((StreamingPreviewCallback) this);
        streamingManager.a((SurfaceTextureCallback) this);
        streamingManager.a((StreamingSessionListener) this);
        streamingManager.a((StreamingStateChangedListener) this);
        streamingManager.a((StreamStatusCallback) this);
        streamingManager.a(publishListener);
    }

    /**
     * Only the back camera's ordinal enables the flashlight button; any other id disables it. The
     * id comes from getCameraFacing at setup and from the CAMERA_SWITCHED extra afterwards.
     */
    private void applyCameraFacing(int cameraFacingId) {
        if (cameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
            viewHolder.flashlightButton.setEnabled(true);
        } else {
            viewHolder.flashlightButton.setEnabled(false);
        }
    }

    /**
     * Passes false for the back camera, and the saved mirror setting for any other camera, to
     * streamingManager.a(boolean).
     */
    private void updateMirror(int cameraFacingId) {
        if (cameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
            streamingManager.a(false);
        } else {
            boolean perm = LiveSettings.isMirrorEnabled();
            streamingManager.a(perm);
        }
    }

    /**
     * forceVertical can only switch vertical on; otherwise vertical is the opposite of the saved
     * horizontal setting. The ActivityViews constructor requests the screen orientation and
     * attaches the preview surface. Then the chat and gift adapters are bound and this activity is
     * registered as the room listener.
     */
    private void initViews() {
        boolean defaultMode = !LiveSettings.isHorizontal();
        if (forceVertical) {
            defaultMode = forceVertical;
        }
        verticalMode = defaultMode;
        viewHolder = new ActivityViews(this, defaultMode);
        danmakuAdapter = new ChatListAdapter(this);
        viewHolder.chatList.setAdapter(danmakuAdapter);
        danmakuAdapter.notifyDataSetChanged();

        giftAdapter = new GiftAdapter(this);
        viewHolder.giftList.setAdapter(giftAdapter);
        giftAdapter.notifyDataSetChanged();
        setRoomListener(this);
    }


    /**
     * Created on the thread running onCreate, so its messages run on the main thread. 512 stops
     * with restart requested and toasts only if a stream had actually started. 513 stops without
     * restart and always toasts.
     */
    private void initHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 512:
                        // Captured before stopStream, because stopStream clears streamStarted.
                        boolean wasStarted = streamStarted;
                        stopStream(true);
                        if (wasStarted)
                            Toast.makeText(getBaseContext(), "网络已断开，请重新尝试。", Toast.LENGTH_SHORT).show();
                        viewHolder.netSpeedText.setText("0KB/s");
                        break;
                    case 513:
                        stopStream(false);
                        Toast.makeText(getBaseContext(), "启动录制引擎失败，请重新尝试。", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    /**
     * Requires canStartStreaming and an attached beautyView. Publishes to the room's rtmpUrl
     * followed directly by its streamKey, with the saved quality's fps and bitrate and 44100 Hz
     * audio at 96 * 1024 = 98304 bps. The encoding size is 848x480 in portrait or the saved width
     * and height in landscape. The same values are uploaded as stream parameters with source 2
     * before the profile is applied and publishing begins.
     */
    public void startStreaming() {
        if (!canStartStreaming()) {
            return;
        }
        viewHolder.showStreaming();
        if (viewHolder.beautyView == null) {
            return;
        }
        // Set before publishing so that a READY state arriving later can republish through
        // onStateChanged while startPending is still set.
        streamStarted = true;

        StreamQuality mQuality = new StreamQuality();
        mQuality.load();
        String rtmp_adress = LiveSessionManager.getInstance().getRoomInfo().rtmpUrl + LiveSessionManager.getInstance().getRoomInfo().streamKey;
        StreamingProfile.VideoProfile videoProfileProfile = new StreamingProfile.VideoProfile((int) mQuality.fps, mQuality.bitrate);
        StreamingProfile.AudioProfile audioProfile = new StreamingProfile.AudioProfile(44100, 96 * 1024);
        StreamingProfile.AVProfile profile = new StreamingProfile.AVProfile(videoProfileProfile, audioProfile);
        try {
            streamingProfile.setPublishUrl(rtmp_adress).setAVProfile(profile)
                    .setPreferredVideoEncodingSize(portrait ? 848 : mQuality.width, portrait ? 480 : mQuality.height);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        StreamParams streamInfo = new StreamParams();
        streamInfo.bitrate = mQuality.bitrate;
        streamInfo.fps = (int) mQuality.fps;
        streamInfo.height = mQuality.height;
        streamInfo.source = 2;
        streamInfo.width = mQuality.width;
        StreamApi.getInstance().uploadVideoSettings(getApplicationContext(), LiveSessionManager.getInstance().getRoomId(), streamInfo);
        streamingManager.a(streamingProfile);
        startPublishing();
    }

    /**
     * restart is only forwarded to the conference window. The stop report needs streamStarted,
     * which this method clears, so a second stop in a row does not report again. The conference
     * UI, remote window and ripple are reset whenever a conference window exists.
     */
    private void stopStream(boolean restart) {
        if (viewHolder.beautyView != null) {
            if (streamStarted) {
                StreamApi.getInstance().reportStreamStop(getApplicationContext(), "CameraActivity3_stopStream");
            }
            streamingManager.g();
            viewHolder.showStopped();
            viewHolder.showStartButton();
        }

        if (conferenceManager != null) {
            if (conferenceManager.isShowing()) {
                conferenceManager.dismiss();
            }
            conferenceManager.onStreamStopped(restart);
            findViewById(R.id.RemoteWindowA).setVisibility(View.INVISIBLE);
            findViewById(R.id.conferenceImageView).setVisibility(View.GONE);
            if (rippleBackground != null) {
                stopRipple(rippleBackground);
            }
        }
        // Cleared last so the check at the top of the method sees the state from before this call.
        streamStarted = false;
    }

    /**
     * Ignores null or empty counts so the layout keeps its last value.
     */
    private void showAudienceNumber(String audienceNumber) {
        if (audienceNumber == null || audienceNumber.isEmpty()) {
            return;
        }

        viewHolder.setAudienceNumber(audienceNumber);
    }

    /**
     * Swaps the icon together with the local torch flag; the state is never read back from the
     * camera.
     */
    public void onSwitchFlashlight(View v) {
        if (flashlightOn) {
            flashlightOn = false;
            viewHolder.flashlightButton.setBackground(getResources().getDrawable(R.drawable.button_close_flash));
            streamingManager.i();
        } else {
            flashlightOn = true;
            viewHolder.flashlightButton.setBackground(getResources().getDrawable(R.drawable.button_open_flash));
            streamingManager.j();
        }
    }

    /**
     * Toggles the beauty panel. On opening, the seek bars load from saved settings in sticker
     * mode, or from the camera setting's 0.0 to 1.0 values times 100 otherwise (0.8 gives 80).
     * setProgress fires the change listeners whenever the value changes, so loading writes the
     * same values back.
     */
    public void onBeautyFace(View v) {
        if (viewHolder.filterSettingView.getVisibility() == View.VISIBLE) {
            viewHolder.filterSettingView.setVisibility(View.GONE);
        } else {
            viewHolder.whitenLabel.setText("美白");
            viewHolder.reddenLabel.setText("红润");
            viewHolder.beautyLevelLabel.setText("磨皮");
            if (stickerEnabled) {
                viewHolder.beautyWhitenSeekBar.setProgress(LiveSettings.getWhiten());
                viewHolder.beautyReddenSeekBar.setProgress(LiveSettings.getRedden());
                viewHolder.beautyLevelSeekBar.setProgress(LiveSettings.getBeautyLevel());
            } else {
                CameraStreamingSetting.FaceBeautySetting faceBeautySetting = cameraSetting.getFaceBeautySetting();
                viewHolder.beautyWhitenSeekBar.setProgress((int) (faceBeautySetting.whiten * 100));
                viewHolder.beautyReddenSeekBar.setProgress((int) (faceBeautySetting.redden * 100));
                viewHolder.beautyLevelSeekBar.setProgress((int) (faceBeautySetting.beautyLevel * 100));
            }
            viewHolder.filterSettingView.setVisibility(View.VISIBLE);
        }
    }

    public void onTieZhi(View v) {
        showStickerPanel(true);
    }

    /**
     * Setting each bar to 80 goes through the seek bar listeners, so the reset is both applied
     * (0.8) and saved.
     */
    public void onResetBeautyface(View v) {
        viewHolder.beautyWhitenSeekBar.setProgress(80);
        viewHolder.beautyReddenSeekBar.setProgress(80);
        viewHolder.beautyLevelSeekBar.setProgress(80);
    }

    /**
     * Closes the sticker panel first, then the gift rank, by popping the back stack; with neither
     * visible it asks through the close dialog before ending the live.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }
        if (stickerFragment != null && stickerFragment.isVisible()) {
            fragmentManager.popBackStack();
        } else if (!isFinishing()) {
            if (giftRankFragment != null && giftRankFragment.isVisible()) {
                fragmentManager.popBackStack();
            } else {
                onCloseView(null);
            }
        }
    }

    /**
     * Stops publishing and hands over to CameraActivity2, finishing this screen.
     */
    public void onSwitchEngine(View v) {
        stopStream(false);
        startActivity(new Intent(this, CameraActivity2.class));
        finish();
    }

    /**
     * Only a dialog result of 1 stops the stream and finishes; any other dismissal leaves the live
     * running.
     */
    public void onCloseView(View v) {
        if (isFinishing()) {
            return;
        }
        final CloseLiveDialog dialog = new CloseLiveDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialog.result == 1) {
                    stopStream(false);
                    finish();
                }
            }
        });
        if (!isFinishing() && dialog != null) {
            dialog.show();
        }
    }

    /**
     * Hides the clicked view itself.
     */
    public void onClickRoomManager(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Flips and saves the chat visibility setting, then shows or hides both the chat and gift
     * lists to match.
     */
    public void onSwitchDanmaku(View v) {
        boolean show = !LiveSettings.isDanmakuOn();
        LiveSettings.setDanmakuOn(show);
        viewHolder.setDanmakuVisible(show);
    }

    /**
     * LiveStartChecker runs first, whatever the network state. An empty error string from
     * NetworkUtil lets the start go ahead: the button shows its starting state and stream stats
     * are prepared and reset. The RTMP address request then leads to startStreaming and
     * fetchChatInfo on success, or back to the start button with a toast of the message and status
     * code on failure.
     */
    public void onBtnStart(View v) {
        LiveStartChecker.check(this, LiveStartChecker.DEFAULT_MODE);
        String error = NetworkUtil.getNetworkError(getBaseContext());
        if (!error.equals("")) {
            Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
        } else {
            // Lets onStateChanged publish when READY arrives after startStreaming.
            startPending = true;
            viewHolder.showStarting();
            StreamUtils.prepare(getApplicationContext());
            StreamUtils.reset();
            LiveSessionManager.getInstance().getRtmpAddress(getApplicationContext(), "getRTMPAddress",
                    new LiveSessionManager.RtmpAddressCallback() {
                        @Override
                        public void onSuccess(String pullRTMPUrl, String danmakuIP, String danmakuPort) {
                            startStreaming();
                            fetchChatInfo();
                            showSystemMessage("获取弹幕服务器地址...");
                        }

                        @Override
                        public void onFailure(String statusCode, String message) {
                            viewHolder.showStartButton();
                            Toast.makeText(CameraActivity3.this, message + "(" + statusCode + ")", Toast.LENGTH_SHORT).show();
                        }
                    });
            // Posted right after the address request is issued, without waiting for its callback.
            showSystemMessage("开始连接房间弹幕");
        }
    }

    /**
     * Preview frames are neither inspected nor changed here.
     */
    @Override
    public boolean onPreviewFrame(byte[] data, int width, int height, int rotation, int fmt, long tsInNanoTime) {
        return true;
    }

    /**
     * Surface lifecycle events are forwarded to the sticker renderer only when stickers are on.
     */
    @Override
    public void onSurfaceCreated() {
        Logger.info(TAG, "onSurfaceCreated");
        if (stickerEnabled) {
            stickerManager.onSurfaceCreated();
        }

    }

    @Override
    public void processTextureCallback(String facepoints, int faceid) {
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Logger.info(TAG, "onSurfaceChanged width:" + width + ",height:" + height);
        if (stickerEnabled) {
            stickerManager.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        Logger.info(TAG, "onSurfaceDestroyed");
        if (stickerEnabled) {
            stickerManager.onSurfaceDestroyed();
        }
    }

    /**
     * Returns the texture id to display: the sticker manager's output, drawn for the requested
     * camera id, or the camera texture unchanged when stickers are off.
     */
    @Override
    public int onDrawFrame(int texId, int texWidth, int texHeight, float[] transformMatrix) {
        if (stickerEnabled) {
            return stickerManager.drawFrame(texId, texWidth, texHeight, transformMatrix, cameraSetting.getReqCameraId());
        }
        return texId;
    }

    /**
     * a hides the connecting label and tells conferenceManager that the remote window is attached.
     * b hides both remote views and reports the detach, unless closeConference raised
     * remoteWindowClosing, in which case it only clears the flag.
     */
    private f_2 streamListener = new f_2() {
        @Override
        public void a(i window, String anchorId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectingView.setVisibility(View.GONE);
                }
            });
            conferenceManager.onRemoteWindowAttached();
        }

        @Override
        public void b(i window, String anchorId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    remoteGLSurfaceView.setVisibility(View.INVISIBLE);
                    remoteWindowView.setVisibility(View.INVISIBLE);
                }
            });
            // Consumes the flag, so only the detach that follows closeConference is kept from the
            // conference manager.
            if (!remoteWindowClosing) {
                conferenceManager.onRemoteWindowDetached();
            } else {
                remoteWindowClosing = false;
            }

        }
    };


    /**
     * READY marks the camera usable, reads the zoom limit and publishes if a start is pending;
     * SHUTDOWN only allows starting again. IOERROR, audio and camera failures and DISCONNECTED all
     * go through pauseStreamIfNeeded, and IOERROR also triggers the 512 stop.
     */
    @Override
    public void onStateChanged(StreamingState state, Object extra) {
        if (state == StreamingState.PREPARING) {
            showStatus(getString(R.string.preparing));
            Logger.info(TAG, "onStateChanged state:preparing");
        } else if (state == StreamingState.READY) {
            readyToStart = true;
            cameraReady = true;
            maxZoom = streamingManager.k();
            streamingState = state;
            // Both flags are needed, startPending from onBtnStart and streamStarted from
            // startStreaming, so READY on its own never starts publishing.
            if (startPending && streamStarted) {
                startPublishing();
            }
        } else if (state == StreamingState.CONNECTING) {
            Logger.info(TAG, "onStateChanged state:connecting");
        } else if (state == StreamingState.STREAMING) {
            showStatus(getString(R.string.streaming));
            Logger.info(TAG, "onStateChanged state:streaming");
        } else if (state == StreamingState.SHUTDOWN) {
            readyToStart = true;
            showStatus(getString(R.string.ready));
            Logger.info(TAG, "onStateChanged state:shutdown");
        } else if (state == StreamingState.IOERROR) {
            // sendMessage retargets the message to uiHandler, so case 512 in initHandler handles
            // it even though it was obtained from workHandler.
            uiHandler.sendMessage(workHandler.obtainMessage(512));
            Logger.info(TAG, "onStateChanged state:io error");
            showToast(getString(R.string.io_error), 0);
            pauseStreamIfNeeded();
        } else if (state == StreamingState.UNKNOWN) {
            Logger.info(TAG, "onStateChanged state:unknown");
        } else if (state == StreamingState.SENDING_BUFFER_EMPTY) {
            Logger.info(TAG, "onStateChanged state:sending buffer empty");
        } else if (state == StreamingState.SENDING_BUFFER_FULL) {
            Logger.info(TAG, "onStateChanged state:sending buffer full");
        } else if (state == StreamingState.AUDIO_RECORDING_FAIL) {
            Logger.info(TAG, "onStateChanged state:audio recording failed");
            showToast(getString(R.string.failed_open_microphone), 0);
            pauseStreamIfNeeded();
        } else if (state == StreamingState.OPEN_CAMERA_FAIL) {
            Logger.info(TAG, "onStateChanged state:open camera failed");
            showToast(getString(R.string.failed_open_camera), 0);
            pauseStreamIfNeeded();
        } else if (state == StreamingState.DISCONNECTED) {
            Logger.info(TAG, "onStateChanged state:disconnected");
            pauseStreamIfNeeded();
        } else if (state == StreamingState.CAMERA_SWITCHED) {
            // extra holds the new camera id as an Integer; the button and mirror updates run on
            // the UI thread and compare it against the facing ordinals.
            if (null != extra) {
                Logger.info(TAG, "current camera id:" + (Integer) extra);
                final int cameraId = (Integer) extra;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyCameraFacing(cameraId);
                        updateMirror(cameraId);
                    }
                });
            }
            Logger.info(TAG, "camera switched");
        } else if (state == StreamingState.TORCH_INFO) {

        }
    }

    /**
     * Adds the gesture's scale change, weighted by maxZoom, to the zoom captured at onScaleBegin
     * and clamps the result to 0..maxZoom. With currentZoom 10 and maxZoom 40, a factor of 1.5
     * gives 30, while 0.5 gives -10, clamped to 0. Returning false makes the detector keep
     * accumulating, so the factor stays relative to the gesture start.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (cameraReady) {
            if (streamingManager.m()) {
                zoomValue = (int) (currentZoom + maxZoom * (detector.getScaleFactor() - 1));
                zoomValue = Math.min(zoomValue, maxZoom);
                zoomValue = Math.max(0, zoomValue);
                // At most one what-2 message waits on workHandler. It fires 33 ms later and uses
                // whatever zoomValue is current then, which coalesces rapid scale events.
                if (!workHandler.hasMessages(2)) {
                    workHandler.sendMessageDelayed(workHandler.obtainMessage(2), 33);
                }
                viewHolder.drawingView.setZoom(true, zoomValue);
                viewHolder.drawingView.invalidate();
            }
        }
        return false;
    }

    /**
     * Captures the current zoom as the base for onScale and shows the indicator; it returns true
     * even when the camera cannot zoom, so the gesture continues.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (cameraReady) {
            if (streamingManager.m()) {
                currentZoom = streamingManager.l();
                viewHolder.drawingView.setZoom(true, 1);
                viewHolder.drawingView.invalidate();
            }
        }
        return true;
    }

    /**
     * Hides the zoom indicator whatever happened during the gesture.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        viewHolder.drawingView.setZoom(false, 1);
        viewHolder.drawingView.invalidate();
    }

    /**
     * Called when streaming starts. The sticker button appears only when stickers are on and the
     * sticker manager has not disabled them, and is hidden when stickers are off; the danmaku
     * switch is made visible on every call.
     */
    private void updateRtcVisibility() {
        if (stickerEnabled) {
            if (!stickerManager.isStickerDisabled()) {
                viewHolder.tiezhiButton.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.tiezhiButton.setVisibility(View.GONE);
        }
        viewHolder.switchDanmakuButton.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing happens unless showDialog is set. On dismiss the dialog's result picks the action: 3
     * makes the user a room manager, 1 calls removeForbid, 0 calls forbidSpeak and 4 calls
     * removeRole with 60. Any other result does nothing, and each request toasts its own success
     * or failure.
     */
    @Override
    public void onUserSelected(final String userId, String userName, boolean showDialog, String userInfo) {
        if (showDialog) {
            final RoomManagerDialog dialog = new RoomManagerDialog(this, userId, userInfo);
            dialog.setUserName(userName);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dialog.result == 3) {
                        RoomManagerApi.getInstance().setRoomManager(getApplicationContext(), "CameraActivity3_setRoomManager",
                                LiveSessionManager.getInstance().getRoomId(), userId, new RoomManagerApi.SetManagerCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Toast.makeText(getBaseContext(), "设置房管成功！", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(String errno, String message) {
                                        Toast.makeText(getBaseContext(), "设置房管失败！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else if (dialog.result == 1) {
                        RoomManagerApi.getInstance().removeForbid(getApplicationContext(), "CameraActivity3_removeForbid",
                                LiveSessionManager.getInstance().getRoomId(), userId, new RoomManagerApi.RemoveForbidCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Toast.makeText(getBaseContext(), "取消禁言成功！", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFailure(String errno, String message) {
                                        Toast.makeText(getBaseContext(), "取消禁言失败！", Toast.LENGTH_LONG).show();
                                    }
                                });
                    } else if (dialog.result == 0) {
                        RoomManagerApi.getInstance().forbidSpeak(getApplicationContext(), "CameraActivity3_forbidSpeak",
                                LiveSessionManager.getInstance().getRoomId(), userId, new RoomManagerApi.ForbidSpeakCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Toast.makeText(getBaseContext(), "设置禁言成功！", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFailure(String errno, String message) {
                                        Toast.makeText(getBaseContext(), "设置禁言失败！", Toast.LENGTH_LONG).show();
                                    }
                                });
                    } else if (dialog.result == 4) {
                        RoomManagerApi.getInstance().removeRole(getApplicationContext(), "CameraActivity3_removeRole", 60,
                                LiveSessionManager.getInstance().getRoomId(), userId, new RoomManagerApi.RemoveRoleCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Toast.makeText(getBaseContext(), "取消房管成功！", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFailure(String errno, String message) {
                                        Toast.makeText(getBaseContext(), "取消房管失败！", Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                }
            });
            dialog.show();
        }
    }


    /**
     * Looks up and wires every overlay view once. The constructor also requests the orientation,
     * attaches the preview surface and fills the outer rippleBackground field.
     */
    public class ActivityViews {

        public RelativeLayout rootLayout = null;
        public BeautyPreviewView beautyView = null;
        public ListView chatList = null;
        public ListView giftList = null;
        public LinearLayout startLayout = null;
        public LinearLayout personNumLayout = null;
        public TextView audienceNumberText = null;
        public ImageButton switchDanmakuButton = null;
        public ImageButton switchFrontButton = null;
        public ImageButton flashlightButton = null;
        public Button startRecordButton = null;
        public ImageButton shareButton = null;
        public SeekBar beautyWhitenSeekBar = null;
        public SeekBar beautyReddenSeekBar = null;
        public SeekBar beautyLevelSeekBar = null;
        public TextView whitenLabel = null;
        public TextView reddenLabel = null;
        public TextView beautyLevelLabel = null;
        public View filterSettingView = null;
        public DrawingView drawingView = null;
        public TextView netSpeedText = null;
        public boolean beautyPanelVisible = false;
        public SharePanel shareView = null;
        /**
         * Last touch times on the two lists; the scroll helpers skip auto-scrolling while these
         * are recent.
         */
        private long lastChatTouchTime = 0;
        private long lastGiftTouchTime = 0;
        private Button giftBoardButton = null;
        ImageButton tiezhiButton = null;

        public ActivityViews(Activity rootActivity, boolean portrait) {
            setupLayout(rootActivity, portrait);
            rippleBackground = rootActivity.findViewById(R.id.ripple_bg_layout);
            audienceNumberText = rootActivity.findViewById(R.id.text_audience_number);
            startLayout = rootActivity.findViewById(R.id.layout_start_live);
            personNumLayout = rootActivity.findViewById(R.id.layout_person_num);
            chatList = rootActivity.findViewById(R.id.lv_chat);
            // Returns false so the list still scrolls normally; the listener only records the
            // time.
            chatList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    lastChatTouchTime = System.currentTimeMillis();
                    return false;
                }
            });
            giftList = rootActivity.findViewById(R.id.listview_gift);
            giftList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    lastGiftTouchTime = System.currentTimeMillis();
                    return false;
                }
            });
            giftBoardButton = rootActivity.findViewById(R.id.gift_board_list_v);
            giftBoardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGiftRank(true);
                }
            });
            tiezhiButton = rootActivity.findViewById(R.id.btn_tiezhi);
            switchDanmakuButton = rootActivity.findViewById(R.id.btn_switch_danmaku);
            switchFrontButton = rootActivity.findViewById(R.id.btn_switch_front);
            flashlightButton = rootActivity.findViewById(R.id.btn_switch_flashlight);
            startRecordButton = rootActivity.findViewById(R.id.btn_start_record);
            drawingView = rootActivity.findViewById(R.id.drawingview);
            netSpeedText = rootActivity.findViewById(R.id.netspeed);

            shareButton = rootActivity.findViewById(R.id.btn_share);
            String time = LiveStateManager.getInstance().getShareInfo();
            // The share text comes from LiveStateManager's share info and is used for both share
            // fields.
            shareView = new SharePanel(rootActivity, findViewById(R.id.share_platform_root_layout));
            shareView.setShareContent(time, time);
            // A completed QQ share posts the StartLiveEvent that starts the live.
            shareView.setTencentUiListener(qqShareListener);
            shareButton.setOnClickListener(v -> shareView.performShare());


            filterSettingView = rootActivity.findViewById(R.id.filtersetting);
            filterSettingView.setVisibility(View.GONE);
            // Tapping the panel's backdrop closes the panel.
            filterSettingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterSettingView.setVisibility(View.GONE);
                }
            });

            // The empty listener makes the content view clickable, so taps inside it are consumed
            // and never reach the backdrop's close listener.
            rootActivity.findViewById(R.id.filtersetting_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            whitenLabel = rootActivity.findViewById(R.id.beautyface_text_first);
            reddenLabel = rootActivity.findViewById(R.id.beautyface_text_second);
            beautyLevelLabel = rootActivity.findViewById(R.id.beautyface_text_third);

            beautyWhitenSeekBar = (SeekBar) rootActivity.findViewById(R.id.beautyface_seekbar_first);
            beautyWhitenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Maps 0 to 100 progress to 0.0 to 1.0 on the shared face beauty setting and saves
                // the raw progress. In sticker mode the value goes out as beauty parameter 1;
                // otherwise the whole setting goes back to the streaming manager.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    CameraStreamingSetting.FaceBeautySetting setting = cameraSetting.getFaceBeautySetting();
                    setting.whiten = progress / 100.0f;
                    LiveSettings.setWhiten(progress);

                    if (stickerEnabled) {
                        stickerManager.setBeautyParam(1, setting.whiten);
                    } else {
                        streamingManager.a(setting);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            beautyReddenSeekBar = (SeekBar) rootActivity.findViewById(R.id.beautyface_seekbar_second);
            beautyReddenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Redden has no sticker-mode parameter, so with stickers on the value is only
                // stored and saved.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    CameraStreamingSetting.FaceBeautySetting setting = cameraSetting.getFaceBeautySetting();
                    setting.redden = progress / 100.0f;
                    LiveSettings.setRedden(progress);
                    if (!stickerEnabled) {
                        streamingManager.a(setting);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            beautyLevelSeekBar = (SeekBar) rootActivity.findViewById(R.id.beautyface_seekbar_third);
            beautyLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Works like whiten but for beauty level, sent as parameter 3 in sticker mode.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    CameraStreamingSetting.FaceBeautySetting setting = cameraSetting.getFaceBeautySetting();
                    setting.beautyLevel = progress / 100.0f;
                    LiveSettings.setBeautyLevel(progress);
                    if (stickerEnabled) {
                        stickerManager.setBeautyParam(3, setting.beautyLevel);
                    } else {
                        streamingManager.a(setting);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // The room manager guide appears only once, because the flag is cleared before it is
            // shown.
            if (LiveSettings.isRoomManagerGuideEnabled()) {
                LiveSettings.setRoomManagerGuideEnabled(false);
                View guideView = rootActivity.findViewById(R.id.roommanager_guide);
                guideView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The preview surface is attached before the overlay is inflated and added, so the overlay
         * sits above it, and touches on the overlay are passed on to the preview surface. Portrait
         * and landscape differ only in the requested orientation and the layout resource.
         */
        public void setupLayout(Activity rootActivity, boolean portrait) {
            rootLayout = (RelativeLayout) rootActivity.findViewById(R.id.layout_root);

            attachChatView(rootActivity);

            LayoutInflater inflater = rootActivity.getLayoutInflater();
            View inflatedView;

            if (portrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                inflatedView = inflater.inflate(R.layout.view_pili_beauty_camera_vertical, null);

                RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                rootLayout.addView(inflatedView, pl);
                inflatedView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return beautyView.onTouchEvent(event);
                    }
                });

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                inflatedView = inflater.inflate(R.layout.view_pili_beauty_camera_horizontal, null);
                RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                rootLayout.addView(inflatedView, pl);
                inflatedView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return beautyView.onTouchEvent(event);
                    }
                });
            }
            // These outer fields are read by the conference callbacks and by streamListener, so
            // they are taken from the inflated overlay.
            connectingView = inflatedView.findViewById(R.id.tv_connecting);
            remoteWindowView = inflatedView.findViewById(R.id.RemoteWindowA);
            remoteGLSurfaceView = (GLSurfaceView) inflatedView.findViewById(R.id.RemoteGLSurfaceViewA);
            // The hongbao button is shown only when the session enables it.
            View hongbaoButton = findViewById(R.id.btn_hongbao);
            hongbaoButton.setVisibility(LiveSessionManager.getInstance().isHongbaoEnabled() ? View.VISIBLE : View.GONE);
        }

        /**
         * Replaces any existing preview surface with a new BeautyPreviewView that fills the root
         * layout.
         */
        public void attachChatView(Activity rootActivity) {
            if (beautyView != null) {
                rootLayout.removeView(beautyView);
                beautyView = null;
            }
            new StreamQuality().load();
            beautyView = new BeautyPreviewView(rootActivity);
            LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            rootLayout.addView(beautyView, pl);
        }

        /**
         * Keeps the start button visible but disabled with a pending label until the address
         * callback or a stop restores it.
         */
        public void showStarting() {
            shareView.rootView.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.VISIBLE);
            startRecordButton.setEnabled(false);
            startRecordButton.setText(R.string.status_notify_start);
        }

        /**
         * Re-enables the start button; used after an address failure and after stopStream.
         */
        public void showStartButton() {
            shareView.rootView.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.VISIBLE);
            startRecordButton.setEnabled(true);
            startRecordButton.setText(R.string.start_record);
        }

        /**
         * Hides all pre-live controls, including the audience count, and sets the sticker and
         * danmaku buttons for the live state.
         */
        public void showStreaming() {
            updateRtcVisibility();
            shareView.rootView.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
            startRecordButton.setText(R.string.status_notify_recording);
            startRecordButton.setVisibility(View.GONE);
            personNumLayout.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }

        /**
         * Brings the pre-live controls back and hides the audience count until a new count message
         * arrives.
         */
        public void showStopped() {
            shareView.rootView.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.VISIBLE);
            startRecordButton.setText(R.string.start_record);
            startRecordButton.setVisibility(View.VISIBLE);
            personNumLayout.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
        }

        /**
         * Parses and reformats the count through NumberUtils into the audience_number template,
         * then reveals the count layout.
         */
        public void setAudienceNumber(String audienceNumber) {
            String num = String.format(getResources().getString(R.string.audience_number),
                    NumberUtils.format(NumberUtils.parse(audienceNumber)));
            this.personNumLayout.setVisibility(View.VISIBLE);
            this.audienceNumberText.setText(num);
        }

        public void setDanmakuVisible(boolean show) {
            if (show) {
                chatList.setVisibility(View.VISIBLE);
                giftList.setVisibility(View.VISIBLE);
                switchDanmakuButton.setBackground(getResources().getDrawable(R.drawable.button_open_danmu));
            } else {
                chatList.setVisibility(View.GONE);
                giftList.setVisibility(View.GONE);
                switchDanmakuButton.setBackground(getResources().getDrawable(R.drawable.button_close_danmu));
            }
        }

        /**
         * Integer division means at least 3000 ms must pass since the last touch: 2999 ms gives 2,
         * which is not above 2, while 3000 ms gives 3.
         */
        public void scrollChatToBottom() {
            long now = System.currentTimeMillis();
            if ((now - this.lastChatTouchTime) / 1000 > 2) {
                this.chatList.setSelection(this.chatList.getCount() - 1); // 滚动到
            }
        }

        /**
         * The same 3000 ms rule applies to the gift list.
         */
        public void scrollGiftToBottom() {
            long now = System.currentTimeMillis();
            if ((now - this.lastGiftTouchTime) / 1000 > 2) {
                this.giftList.setSelection(this.giftList.getCount() - 1); // 滚动到
            }
        }
    }

    /**
     * Plain SurfaceView that fills the root layout and receives the overlay's touch events.
     */
    public class BeautyPreviewView extends SurfaceView {
        public BeautyPreviewView(Context context) {
            super(context);
        }
    }

    /**
     * Turning the screen off ends the live and closes the screen without the confirmation dialog.
     */
    public class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopStream(false);
                finish();
            }
        }
    }

    /**
     * Share callbacks from the Tencent SDK, each moved to the UI thread. Errors toast and log the
     * error fields when an error object is present, and a cancel is only logged.
     */
    public IUiListener qqShareListener = new IUiListener() {
        private String tag = "QQQQIUiListener";

        @Override
        public void onError(final UiError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error != null) {
                        ToastUtil.show(CameraActivity3.this, getResources().getString(R.string.share_to_qq_failed) + error.errorMessage);
                        Logger.info(tag, "onError");
                        Logger.info(tag, error.errorMessage);
                        Logger.info(tag, error.errorCode + "");
                        Logger.info(tag, error.errorDetail);
                    }
                }
            });
        }

        @Override
        public void onComplete(final Object result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new StartLiveEvent(true, true));
                    if (result != null) {
                        Logger.info(tag, "onComplete:\n" + result.toString());
                    }
                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.info(tag, "onCancel");
                }
            });
        }
    };

    /**
     * Request codes 765 and 10103 both post the same StartLiveEvent that a completed share posts,
     * so returning from those screens starts the live; other codes are only logged.
     */
    @SuppressLint("LogConditional")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("onActivityResult", "requestCode:" + requestCode);
        switch (requestCode) {
            case 765:
                EventBus.getDefault().post(new StartLiveEvent(true, true));
                Logger.info("onActivityResult", "微博分享结束");
                break;
            case 10103:
                EventBus.getDefault().post(new StartLiveEvent(true, true));
                Logger.info("onActivityResult", "QQ和QQ空间分享结束后");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the preview-time profile with quality-priority rate control, the given encoding size
     * and a portrait or landscape encoding orientation. startStreaming later adds the publish URL
     * and A/V profile to this same object.
     */
    private StreamingProfile createStreamingProfile(int encodingWidth, int encodingHeight, boolean portrait) {
        StreamingProfile profile = new StreamingProfile();
        profile.setVideoQuality(11)
                .setAudioQuality(10)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                .setPreferredVideoEncodingSize(encodingWidth, encodingHeight);
        if (portrait) {
            profile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT);
        } else {
            profile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.LAND);
        }

        profile.setDnsManager(null);
        profile.setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(1));
        return profile;
    }

    /**
     * Portrait starts on the front camera and landscape on the back camera.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID getCameraFacing() {
        return portrait ? CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT : CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    /**
     * Removing the pending task first means taps less than 100 ms apart produce a single switch.
     */
    public void onClickSwitchCamera(View v) {
        workHandler.removeCallbacks(switchCameraTask);
        workHandler.postDelayed(switchCameraTask, 100);
    }

    /**
     * Touching outside does not dismiss the dialog.
     */
    public void onClickHongbao(View v) {
        HongbaoDialog hongbaoDialog = new HongbaoDialog(this);
        hongbaoDialog.setCanceledOnTouchOutside(false);
        hongbaoDialog.show();
    }

    /**
     * Returns true when isStreaming was already false and nothing was done; otherwise it calls
     * streamingManager.g(), clears isStreaming and returns false.
     */
    private boolean pauseStreamIfNeeded() {
        boolean pasued = false;
        if (!isStreaming) {
            pasued = true;
        } else {
            streamingManager.g();
            isStreaming = false;
        }
        return pasued;
    }

    private void showStatus(String status) {
    }

    /**
     * Creates the conference window once, full width at wrap height in portrait and wrap width at
     * full height in landscape, and registers this activity as its listener; later calls only
     * refresh it.
     */
    @Override
    protected void setupConference() {
        if (conferenceManager == null) {
            RoomInfo roomInfo = LiveSessionManager.getInstance().getRoomInfo();
            String ownerId = LiveSessionManager.getInstance().getRoomId();
            String roomId = roomInfo.id;
            if (portrait) {
                conferenceManager = ConferenceWindow.create(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, ownerId, roomId, streamingManager, true);
            } else {
                conferenceManager = ConferenceWindow.create(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, ownerId, roomId, streamingManager, false);
            }
            conferenceManager.setListener(this);
        } else {
            conferenceManager.refresh();
        }
    }

    /**
     * Opens the window at the bottom in portrait or at the right edge in landscape, only when it
     * exists and is not already showing, and records statistic 10026.
     */
    public void onConferenceClicked(View view) {
        if (conferenceManager != null && !conferenceManager.isShowing()) {
            View liveRoot = findViewById(R.id.liveRoot);
            if (portrait) {
                conferenceManager.showAtLocation(liveRoot, Gravity.BOTTOM, 0, 0);
            } else {
                conferenceManager.showAtLocation(liveRoot, Gravity.RIGHT, 0, 0);
            }
            StatisticsReporter.report("", "10026", "");
        }
    }

    /**
     * Raises remoteWindowClosing first so that, if streamListener.b runs for this close, it clears
     * the flag instead of calling onRemoteWindowDetached; then the conference is stopped.
     */
    public void closeConference() {
        remoteWindowClosing = true;
        streamingManager.b(R.id.RemoteGLSurfaceViewA);
        conferenceManager.stopConference();
    }

    /**
     * Only dialog result 1 ends the conference.
     */
    public void onRemoteACloseClicked(View view) {
        final RemoteCloseDialog dialog = new RemoteCloseDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog2) {
                if (dialog.result == 1) {
                    closeConference();
                }
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * A pending request (connected false) starts the ripple and a connected one stops it; either
     * way the requester's avatar is loaded at 39x39.
     */
    @Override
    public void onConferenceRequest(final ConferenceUser enterUser, final boolean connected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.conferenceImageView);
                if (rippleBackground != null) {
                    if (!connected) {
                        startRipple(rippleBackground);
                    } else {
                        stopRipple(rippleBackground);
                    }
                }
                ImageLoader.getInstance().loadUrl(imageView, 39, 39, enterUser.avatar);
            }
        });
    }

    @Override
    public void onRequestUserChanged(ConferenceUser prevUser, ConferenceUser currentUser) {
        showConferenceUser(currentUser);
    }

    /**
     * A null user restores the default icon, makes it visible and stops the ripple; otherwise the
     * user's avatar replaces the icon.
     */
    private void showConferenceUser(final ConferenceUser user) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.conferenceImageView);
                if (user == null) {
                    imageView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadResource(imageView, 39f, 39f, R.drawable.zhibo_button_lianshang);
                    if (rippleBackground != null) {
                        stopRipple(rippleBackground);
                    }
                } else {
                    ImageLoader.getInstance().loadUrl(imageView, 39, 39, user.avatar);
                }
            }
        });

    }

    /**
     * Shows the remote window with its connecting label; streamListener.a hides the label once the
     * remote window is attached.
     */
    @Override
    public void onRemoteUserConnecting(ConferenceUser conferenceUser) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteWindowView != null)
                    remoteWindowView.setVisibility(View.VISIBLE);
                if (connectingView != null)
                    connectingView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Hides both remote views on the UI thread; onConferenceStopped and onConferenceDisabled hide
     * the same pair.
     */
    @Override
    public void hideRemoteWindow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteGLSurfaceView != null)
                    remoteGLSurfaceView.setVisibility(View.INVISIBLE);
                if (remoteWindowView != null)
                    remoteWindowView.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Sets the nickname only when it is non-empty, otherwise leaving the old one. It then reuses
     * onConferenceRequest with connected true to show the avatar and stop the ripple.
     */
    @Override
    public void onConferenceConnected(final ConferenceUser user) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView nickName = (TextView) findViewById(R.id.conferenceUserNickNameTextView);
                if (!TextUtils.isEmpty(user.nickName)) {
                    nickName.setText(user.nickName);
                }
            }
        });
        onConferenceRequest(user, true);
    }

    /**
     * Hides the remote window, then sets the icon for the next requester; a null current user
     * brings back the default icon.
     */
    @Override
    public void onConferenceUserLeft(ConferenceUser prevUser, final ConferenceUser currentUser) {
        hideRemoteWindow();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetConferenceView();
                showConferenceUser(currentUser);
            }
        });
    }

    private void resetConferenceView() {
    }

    /**
     * Restores the default icon but leaves the ripple in whatever state it was.
     */
    @Override
    public void onRequestCancelled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.conferenceImageView);
                ImageLoader.getInstance().loadResource(imageView, 39f, 39f, R.drawable.zhibo_button_lianshang);
            }
        });

    }

    /**
     * Hides the remote views, loads a different idle icon from the one onRequestCancelled uses,
     * and stops the ripple.
     */
    @Override
    public void onConferenceStopped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteGLSurfaceView != null)
                    remoteGLSurfaceView.setVisibility(View.INVISIBLE);
                if (remoteWindowView != null)
                    remoteWindowView.setVisibility(View.INVISIBLE);

                resetConferenceView();
                SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.conferenceImageView);
                ImageLoader.getInstance().loadResource(imageView, 39f, 39f, R.drawable.zhibo_button_weilianshang);
                if (rippleBackground != null) {
                    stopRipple(rippleBackground);
                }
            }
        });

    }

    /**
     * Clears conferenceActive at once and hides the conference icon and the remote views on the UI
     * thread.
     */
    @Override
    public void onConferenceDisabled() {
        conferenceActive = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteGLSurfaceView != null)
                    remoteGLSurfaceView.setVisibility(View.INVISIBLE);
                if (remoteWindowView != null)
                    remoteWindowView.setVisibility(View.INVISIBLE);
                findViewById(R.id.conferenceImageView).setVisibility(View.GONE);
                if (rippleBackground != null) {
                    stopRipple(rippleBackground);
                }
            }
        });

    }

    /**
     * conferenceActive is set even when conferenceEnabled is false, but the icon is only updated
     * when it is true. Connected with a user shows that user's avatar and returns before the
     * ripple is stopped. Connected without a user, or not connected, shows one of two fixed icons
     * and stops the ripple.
     */
    @Override
    public void onConferenceEnabled(final boolean connected, final ConferenceUser user) {
        conferenceActive = true;
        if (conferenceEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.conferenceImageView);
                    imageView.setVisibility(View.VISIBLE);

                    if (connected) {
                        if (user != null) {
                            ImageLoader.getInstance().loadUrl(imageView, 39, 39, user.avatar);
                            return;
                        }
                        ImageLoader.getInstance().loadResource(imageView, 39f, 39f, R.drawable.zhibo_button_lianshang);
                    } else {
                        ImageLoader.getInstance().loadResource(imageView, 39f, 39f, R.drawable.zhibo_button_weilianshang);
                    }
                    if (rippleBackground != null) {
                        stopRipple(rippleBackground);
                    }
                }
            });

        }
    }

    @Override
    public void onConferenceIdle() {

    }

    @Override
    public void onRemoteUserLeft() {
        hideRemoteWindow();
    }

    @Override
    public void onConferenceError() {
        hideRemoteWindow();
    }

    /**
     * Returns false, so this activity does not handle audio record failures itself.
     */
    @Override
    public boolean onRecordAudioFailedHandled(int code) {
        return false;
    }

    /**
     * Handles restart requests by publishing again and reports them as handled.
     */
    @Override
    public boolean onRestartStreamingHandled(int code) {
        startPublishing();
        return true;
    }

    /**
     * On a video or audio publish failure it toasts the status code and stops the conference;
     * every other type is ignored.
     */
    private com.qiniu.pili.droid.a.c_2 publishListener = new com.qiniu.pili.droid.a.c_2() {
        @Override
        public void a(com.qiniu.pili.droid.a.b_2 type, int statusCode) {
            switch (type) {
                case VIDEO_PUBLISH_FAILED:
                case AUDIO_PUBLISH_FAILED:
                    showToast(getString(R.string.conferenceFailure, Integer.valueOf(statusCode)), 0);
                    conferenceManager.stopConference();
                    break;

                default:
                    break;

            }

        }
    };

    /**
     * Starts the animation only when it is not already running, so repeated calls do not restart
     * it.
     */
    private void startRipple(RippleBackground rippleBackground) {
        if (rippleBackground != null) {
            if (!rippleBackground.isRippleAnimationRunning()) {
                rippleBackground.startRippleAnimation();
            }
        }
    }

    /**
     * Stops the animation only when it is running, so repeated calls are no-ops.
     */
    private void stopRipple(RippleBackground rippleBackground) {
        if (rippleBackground != null) {
            if (rippleBackground.isRippleAnimationRunning()) {
                rippleBackground.stopRippleAnimation();
            }
        }
    }
}
