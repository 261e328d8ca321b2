/*
 * Runs the anchor's live broadcast screen: camera preview and push streaming through
 * streamingManager, a chat and gift overlay fed by DanmakuClient, beauty and sticker controls, and
 * a conference window that shows a remote user in a small picture. onCreate builds things in a
 * fixed order (conference component, sticker list, control panel, handler, common setup,
 * streaming), because later steps read views, adapters and the requested orientation set by
 * earlier ones. Starting a live goes onBtnStart, then login, then startPublish and fetchLiveInfo,
 * then a danmaku connection, while stopping goes through stopStreaming from the exit dialog, the
 * screen-off receiver, the engine switch, network errors and onDestroy. Streaming and conference
 * callbacks can arrive off the UI thread, so most of them move their view work onto it with
 * runOnUiThread. The publishing and remoteClosing flags coordinate the start and stop paths with
 * those callbacks.
 */
package tv.panda.live.broadcast.pili;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.qiniu.pili.droid.b.f;
import com.qiniu.pili.droid.b.i;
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
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import danmaku.client.DanmakuClient;
import danmaku.client.DanmakuException;
import tv.panda.component.ComponentManager;
import tv.panda.live.broadcast.ActivityHelper;
import tv.panda.live.broadcast.BeautyPrefs;
import tv.panda.live.broadcast.ConferenceListener;
import tv.panda.live.broadcast.NetworkChecker;
import tv.panda.live.broadcast.PandaApplication;
import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.UserInfo;
import tv.panda.live.broadcast.UserSession;
import tv.panda.live.broadcast.activity.CameraActivity2;
import tv.panda.live.broadcast.api.AnchorAuthUtil;
import tv.panda.live.broadcast.api.live.LiveRepository;
import tv.panda.live.broadcast.api.room.GiftRankRepository;
import tv.panda.live.broadcast.beauty.BeautyProcessor;
import tv.panda.live.broadcast.beauty.StickerFragment;
import tv.panda.live.broadcast.emoji.EmojiItem;
import tv.panda.live.broadcast.entity.room.RoomInfo;
import tv.panda.live.broadcast.event.LiveStateEvent;
import tv.panda.live.broadcast.giftrank.GiftRankFragment;
import tv.panda.live.broadcast.model.ChatListener;
import tv.panda.live.broadcast.model.DanmakuEvent;
import tv.panda.live.broadcast.model.DanmakuMessageType;
import tv.panda.live.broadcast.model.LiveConfig;
import tv.panda.live.broadcast.model.LivePublishInfo;
import tv.panda.live.broadcast.rtc.ConferenceWindow;
import tv.panda.live.broadcast.rtc.RtcComponent;
import tv.panda.live.panda.rtc.entity.ConferenceUser;
import tv.panda.live.broadcast.share.SharePanel;
import tv.panda.live.broadcast.util.ActivityStateUtils;
import tv.panda.live.broadcast.util.FaceData;
import tv.panda.live.broadcast.util.ImageLoader2;
import tv.panda.live.broadcast.util.NumberFormatter;
import tv.panda.live.broadcast.util.StatisticsReporter;
import tv.panda.live.broadcast.util.ToastHelper;
import tv.panda.live.broadcast.view.ChatAdapter;
import tv.panda.live.broadcast.view.DrawingView;
import tv.panda.live.broadcast.view.ExitConfirmDialog;
import tv.panda.live.broadcast.view.GiftAdapter;
import tv.panda.live.broadcast.view.RemoteCloseDialog;
import tv.panda.live.broadcast.view.RoomManagerDialog;
import tv.panda.logger.Logger;

/**
 * The activity is itself the target of every callback it implements: initStreaming registers it
 * with streamingManager for preview, texture, status and state events, and the same object handles
 * chat events and conference window events.
 */
@SuppressWarnings("deprecation")
public class CameraActivity3 extends BaseCameraActivity implements StreamStatusCallback, StreamingPreviewCallback, SurfaceTextureCallback,
        STMobileStickerNative.ItemCallback, ChatListener, ConferenceListener, ConferenceWindow.ConferenceCallback {
    private static final String TAG = CameraActivity3.class.getSimpleName();

    /**
     * Written by initPanel each time the screen is built, so it records whether the vertical
     * overlay was chosen for the latest instance; being public and static, it can be read without
     * a reference to the activity.
     */
    public static boolean portraitLayout = true;

    /**
     * Built in initPanel before initStreaming runs, because initStreaming already calls
     * updateFlashlightAvailability, which reads panel.flashlightSwitch.
     */
    private ControlPanel panel = null;
    private ChatAdapter chatAdapter = null;
    private GiftAdapter giftAdapter = null;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private GiftRankFragment giftRankFragment;

    /**
     * Taken once in onCreate from the logged-in user, or empty when no one is logged in; the gift
     * rank fragment is given this value when it is first created.
     */
    private String roomId;
    /**
     * Created by initHandler during onCreate, so it is bound to the main thread's looper; it
     * handles codes 512 and 513 and runs the delayed start and danmaku error work.
     */
    private Handler mainHandler = null;
    boolean flashlightOn = false;
    private long lastTimestamp = 0;
    private Handler workerHandler = null;
    /**
     * Only the READY branch of onStateChanged writes this field.
     */
    private StreamingState streamingState = StreamingState.UNKNOWN;
    private ScreenOffReceiver screenOffReceiver;

    private BeautyProcessor beautyProcessor;
    private ImageButton danmakuSwitchButton;
    private View connectingView;
    private View remoteWindowView;
    private GLSurfaceView remoteGlSurfaceView;
    private PandaApplication app;
    private RippleBackground rippleBackground;

    private StreamingProfile streamingProfile;
    private CameraStreamingSetting cameraSetting;
    private CameraPreviewFrameView previewFrameView = null;
    private int cameraFacingIndex;
    /**
     * Set by startPublish before the stream is started and cleared as the very last step of
     * stopStreaming; stopStreaming reads it first to decide whether to report the end of the live,
     * and the READY branch of onStateChanged needs it together with pendingStart to begin
     * streaming.
     */
    private boolean publishing = false;
    private ConferenceWindow conferenceWindow;
    /**
     * Read from the intent before initPanel runs; when true it forces the vertical layout even if
     * the saved preference asks for landscape.
     */
    private boolean forcePortrait = false;
    private int counter = 0;
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopStreaming(false);
        }
    };
    /**
     * A single instance is kept so that onClickSwitchCamera can remove a switch that is still
     * pending before posting it again.
     */
    private CameraSwitchTask cameraSwitchTask = new CameraSwitchTask();

    private StickerFragment stickerFragment;
    /**
     * Filled by initFaceStickers before initPanel, which hands this list to the chat adapter.
     */
    private ArrayList<EmojiItem> faceStickerList = new ArrayList<>();
    /**
     * Chooses between the external BeautyProcessor (true) and the streaming library's built-in
     * beauty filter (false); it must be settled before initStreaming, since the camera setting and
     * every surface, draw and seek bar callback branch on it, and beautyProcessor exists only when
     * it is true.
     */
    private boolean useFaceFilter = false;
    /**
     * Comes from the orientation that ControlPanel.initLayout requested, so it tracks the same
     * choice as portraitLayout; it decides the camera facing, the conference window shape and the
     * encoding orientation.
     */
    private boolean isPortrait = false;
    private boolean conferenceActive = false;
    /**
     * Raised by closeRemoteWindow and cleared by the session callback's b method, so one locally
     * started close is not also reported as a remote disconnect.
     */
    private boolean remoteClosing = false;
    /**
     * Counts reconnect attempts inside one round of reconnectDanmaku and goes back to 0 when the
     * round ends.
     */
    private int danmakuRetryCount = 0;
    /**
     * Never reset, so reconnectDanmaku asks for a new server address at most once for each
     * activity instance.
     */
    private int serverRetryCount = 0;
    /**
     * Counts DanmakuException failures; onDanmakuError only fetches a new address while this is
     * below 3.
     */
    private int serverErrorCount = 0;

    public BeautyProcessor getBeautyProcessor() {
        return beautyProcessor;
    }

    /**
     * Walks the offered sizes and keeps the last one seen, stopping at the first whose height is
     * at least 480. For heights 240, 360, 480 and 720 it returns the 480 size; if none reaches 480
     * it returns the last entry, and a null or empty list gives null. When useFaceFilter is set,
     * the chosen size is also passed to the beauty processor.
     */
    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> sizes) {
        Camera.Size size = null;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                size = s;
                Logger.info(TAG, "w:" + s.width + ", h:" + s.height);
                if (s.height >= 480) {
                    break;
                }
            }
        }
        if (useFaceFilter) {
            beautyProcessor.setPreviewSize(size.width, size.height);
        }
        return size;
    }

    /**
     * Shows a local status line in the chat as a broadcast-type message with empty nickname, user
     * and identity fields, then scrolls the list unless the user touched it in the last few
     * seconds.
     */
    private void sendChatMessage(String msg) {
        chatAdapter.addMessage(msg, "", DanmakuMessageType.DanmakuMessageTypes.MSG_BROADCAST, "", "");
        panel.scrollChatToBottom();
    }

    /**
     * Runs on the UI thread because it writes to the chat list. Tracing the counter: the first
     * call only moves it from 0 to 1; the next three calls (count 1, 2, 3) report event type "2",
     * post a reconnect notice and count up to 4; the fifth call resets it to 0 and either fetches
     * a new server address (the first time serverRetryCount is 0) or posts a final failure
     * message, disconnecting the client in both cases.
     */
    @Override
    public void reconnectDanmaku() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (danmakuRetryCount == 0) {
                    danmakuRetryCount++;
                } else if (danmakuRetryCount <= 3) {
                    reportEvent(DanmakuClient.getInstance().getRoomId(), "2", "", "", "");
                    sendChatMessage("正在重新连接弹幕服务器...");
                    danmakuRetryCount++;
                } else {
                    danmakuRetryCount = 0;
                    if (serverRetryCount < 1) {
                        //再次获取弹幕服务器
                        fetchChatServerAddress();
                        serverRetryCount++;
                        sendChatMessage("重新获取弹幕服务器地址...");
                        try {
                            DanmakuClient.getInstance().disconnect();
                        } catch (Exception e) {
                            Logger.error(TAG, e.toString());
                        }
                    } else {
                        sendChatMessage("弹幕服务器连接失败，请退出直播间重试");
                        try {
                            DanmakuClient.getInstance().disconnect();
                        } catch (Exception e) {
                            Logger.error(TAG, e.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * The viewer's own room id and uid come from UserSession; only those, the given room id and
     * the event type reach reportDanmakuState, and the remaining fields are sent as empty strings.
     */
    private void reportEvent(String roomId, String eventType, String code, String de, String m) {
        String id = UserSession.getInstance().getUserInfo().roomId;
        String uid = UserSession.getInstance().getUid();
        reportDanmakuState(id, uid, roomId, eventType, "", "", "", "");
    }

    @Override
    public void onDanmakuConnected(String uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reportEvent(DanmakuClient.getInstance().getRoomId(), "1", "", "", "");
                sendChatMessage("直播间弹幕连接成功");
            }
        });
    }

    @Override
    public void onDanmakuError(String tag, Throwable ex) {
        if (tag.endsWith(danmakuTag)) {
            String code = "0";
            String de = "";
            // SocketTimeoutException is a subclass of IOException, so it must be tested first or
            // every timeout would be classed as code "2".
            if (ex instanceof SocketTimeoutException) {
                code = "1";
            } else if (ex instanceof IOException) {
                code = "2";
            } else if (ex instanceof DanmakuException) {
                code = "3";
                de = ((DanmakuException) ex).errorCode;
                short errorNumber = 0;
                try {
                    errorNumber = Short.parseShort(de);
                } catch (Exception e) {

                }
                int eventCode = errorNumber | 0x3020000;
            }
            reportEvent(DanmakuClient.getInstance().getRoomId(), "10", "0", code, de);
            if (ex instanceof DanmakuException) {
                // The disconnect and refetch are posted to the main-thread handler, so they run in
                // order with the other UI work that touches the client and the chat list.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DanmakuClient.getInstance().disconnect();
                        } catch (Exception e) {
                            Logger.error(TAG, e.toString());
                        }
                        // With the counter at 0, 1 and 2 a new address is fetched; from the fourth
                        // error on, the client is only disconnected.
                        if (serverErrorCount < 3) {
                            //再次获取弹幕服务器
                            fetchChatServerAddress();
                            sendChatMessage("重新获取弹幕服务器地址...");
                        }
                        serverErrorCount++;
                    }
                });

            }
        }
    }

    /**
     * Order matters here: the sticker list must exist before initPanel gives it to the chat
     * adapter, initPanel must run before initStreaming (which reads the panel's flashlight switch
     * and the orientation the panel requested), and the handler must exist before any streaming
     * state callback can post to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (PandaApplication) getApplication();
        // Marks the live as active in the application object; onDestroy sets it back to 0.
        app.setLiveStatus(1);

        // Registration is what lets onEventMainThread receive the delayed start events posted
        // after sharing; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        Intent i = getIntent();
        forcePortrait = i.getBooleanExtra("force_vertical", false);

        setContentView(R.layout.activity_camera);
        initConferenceComponent();

        // Called with the application context here; onDestroy calls the no-argument e_2.a() only
        // when no conference window was created.
        com.qiniu.pili.droid.b.e_2.a(getApplicationContext());

        fragmentManager = getSupportFragmentManager();
        roomId = getRoomId();
        initFaceStickers();

        initPanel();
        initHandler();

        initCommon();
        initStreaming();

        // Registered for screen-off broadcasts only and unregistered in onDestroy, so turning the
        // screen off ends the live and closes the activity.
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);

        danmakuSwitchButton = (ImageButton) findViewById(R.id.btn_switch_danmaku);

        // The processor is created after initStreaming, so nothing may use it during streaming
        // setup.
        if (useFaceFilter) {
            beautyProcessor = new BeautyProcessor(this);
            beautyProcessor.init();
        }
    }

    /**
     * Registers and starts the RTC component, then connects it only when a UserSession instance
     * exists. Both the connect id and roomId end up as the user's room id, or as empty strings
     * when there is no user info.
     */
    private void initConferenceComponent() {
        ComponentManager.getInstance(getApplicationContext()).register(RtcComponent.class);
        ComponentManager.getInstance(getApplicationContext()).start();
        String uid = "";
        String roomId = "";
        UserSession userSession = UserSession.getInstance();
        if (userSession != null) {
            UserInfo u = userSession.getUserInfo();
            if (u != null) {
                roomId = u.roomId;
            }
            uid = roomId;
            ComponentManager.getInstance(getApplicationContext()).connect(uid, AnchorAuthUtil.getAuthInfo());
        }
    }

    /**
     * Each row of FaceData.FACES gives a file name (index 0), stored with a "face/" prefix, and a
     * second value (index 1); one EmojiItem is made per row, in the array's order.
     */
    private void initFaceStickers() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < FaceData.FACES.length; ++i) {
            items.add("face/" + FaceData.FACES[i][0]);

            EmojiItem emojiItem = new EmojiItem("face/" + FaceData.FACES[i][0], FaceData.FACES[i][1]);
            faceStickerList.add(emojiItem);
        }
    }

    /**
     * Ignores taps that ActivityStateUtils treats as too fast, and does nothing while finishing.
     * Showing creates the fragment once, giving it the room id only at creation, then replaces the
     * rank container with a slide-in animation and a back stack entry, so hiding is done by
     * onBackPressed popping that entry.
     */
    public void showGiftRank(boolean show) {
        if (!ActivityStateUtils.isFastClick() && !isFinishing()) {
            if (show) {
                if (giftRankFragment == null) {
                    giftRankFragment = new GiftRankFragment();
                    giftRankFragment.updateRoomState(roomId);
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.anim_top_in, R.anim.anim_top_out, R.anim.anim_top_in, R.anim.anim_top_out);
                transaction.replace(R.id.fragment_container_rank, giftRankFragment).addToBackStack(null).commitAllowingStateLoss();
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * The first showing adds the sticker fragment under the back stack name "a"; later showings
     * only unhide it and call refresh. Hiding needs the fragment to exist already, which holds
     * when a show has happened first.
     */
    public void showTieZhiPanel(boolean tag) {
        if (!ActivityStateUtils.isFastClick() && !isFinishing()) {
            if (tag) {
                if (stickerFragment == null) {
                    stickerFragment = new StickerFragment();
                }
                if (!stickerFragment.isAdded()) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.fragment_container_stickers_root_layout, stickerFragment, "TieZhiFragment");
                    fragmentTransaction.addToBackStack("a");
                    fragmentTransaction.commitAllowingStateLoss();
                    Logger.debug("showTieZhiFragmentOrNot", "mTieZhiFragment is ADD");
                } else {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    Logger.debug("showTieZhiFragmentOrNot", "mTieZhiFragment is show");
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
    }

    /**
     * Gives an empty string when no one is logged in, so the user info is only read for a
     * logged-in session.
     */
    private String getRoomId() {
        return UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUserInfo().roomId : "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        streamingManager.c();
        if (conferenceWindow != null) {
            conferenceWindow.resume();
        }

        if (useFaceFilter) {
            beautyProcessor.resume();
        }
    }

    /**
     * Any running stream is stopped when the activity goes to the background, and the conference
     * window and beauty processor are paused too; onResume does not restart the stream by itself.
     */
    @Override
    protected void onPause() {
        super.onPause();
        streamingManager.d();
        if(conferenceWindow != null) {
            conferenceWindow.pause();
        }
        stopIfStreaming();

        if (useFaceFilter) {
            beautyProcessor.pause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Tears down in a fixed order: clear the live status and event subscription, release the
     * common setup, drop the screen-off receiver, stop streaming (reporting the end of the live if
     * it was publishing), disconnect the danmaku client and quit the worker looper if there is
     * one. Then either the conference window is destroyed or, when there is none, the streaming
     * manager is released directly.
     */
    @Override
    protected void onDestroy() {
        PandaApplication application = (PandaApplication) getApplication();
        application.setLiveStatus(0);
        EventBus.getDefault().unregister(this);
        releaseCommon();
        unregisterReceiver(screenOffReceiver);
        stopStreaming(false);
        DanmakuClient.getInstance().disconnect();

        if (workerHandler != null) {
            workerHandler.getLooper().quit();
        }
        if (conferenceWindow != null) {
            conferenceWindow.destroy();
        } else {
            streamingManager.e();
            com.qiniu.pili.droid.b.e_2.a();
        }
        // Runs after destroy, so a popup that is still on screen is dismissed even though the
        // conference window itself was already torn down.
        if (conferenceWindow != null && conferenceWindow.isShowing()) {
            conferenceWindow.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Receives LiveStateEvent; the events posted in this class (after sharing) all have start and
     * delayed set, so they restart the live 1200 ms later through onBtnStart, just as tapping the
     * start button would.
     */
    @Subscribe
    public void onEventMainThread(LiveStateEvent event) {
        if (event.start) {
            if (event.delayed) {
                mainHandler.postDelayed(new Runnable() {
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

    private void handleRoomInfo(RoomInfo room) {
        connectDanmaku(room);
    }

    /**
     * Ignores messages that arrive before both adapters exist or that belong to another room,
     * where the room id is compared with the user's uid regardless of case. Type "1" adds a chat
     * line, "206" a notice, "306" a gift entry, and "207" updates the audience count; "208", "10"
     * and all other types are dropped.
     */
    @Override
    public void onDanmakuMessage(DanmakuEvent message) {
        if (chatAdapter == null || giftAdapter == null) {
            return;
        }
        if (!message.roomId.equalsIgnoreCase(UserSession.getInstance().getUid())) {
            return;
        }

        if (message.type.equalsIgnoreCase("1")) {
            chatAdapter.addMessage(message.nickName, message.content, message.messageType, message.rid, message.identity);
            panel.scrollChatToBottom();
        } else if (message.type.equalsIgnoreCase("206")) {
            chatAdapter.addNotice(message.nickName, message.content, message.messageType, message.rid, message.identity);
            panel.scrollChatToBottom();
        } else if (message.type.equalsIgnoreCase("306")) {
            // The gift count is parsed as an integer and stays 0 when it is not numeric. With a
            // count of "5" the extra text is the gift name, the combo string and "5"; with "0" or
            // a non-number it is just the gift name.
            int comboNumber = 0;
            try {
                comboNumber = Integer.parseInt(message.gift.count);
            } catch (Exception e) {

            }

            if (comboNumber > 0) {
                String extra = message.gift.name + this.getResources().getString(R.string.send_gift_combo) + message.gift.count;
                giftAdapter.addGift(message.gift.name, message.nickName, message.gift.count, message.messageType, message.gift.getIconUrl(), extra, message.rid, message.identity, message.gift.effect);
            } else {
                giftAdapter.addGift(message.gift.name, message.nickName, message.gift.count, message.messageType, message.gift.getIconUrl(), message.gift.name, message.rid, message.identity, message.gift.effect);
            }
            panel.scrollGiftToBottom();
        } else if (message.type.equalsIgnoreCase("207")) {
            //更新观看人数
            sendDanmaku(message.content);
        } else if (message.type.equalsIgnoreCase("208")) {
        } else if (message.type.equalsIgnoreCase("10")) {
        }
    }

    /**
     * Fetches the room info and, on success, connects the danmaku client to it. On failure it
     * falls back to fetchChatServerAddress, so both paths end in handleRoomInfo; each outcome is
     * reported with its own event type.
     */
    private void fetchLiveInfo() {
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        String uid = UserSession.getInstance().getUid();

        LiveRepository.getInstance().fetchRoomInfo(getApplicationContext(), uid, userInfo.roomId, "", "", new LiveRepository.LiveInfoCallback() {
            @Override
            public void onSuccess(RoomInfo room) {
                reportEvent(room.getRoomId(), "5", "", "", "");
                handleRoomInfo(room);
            }

            @Override
            public void onFailure(String code, String message) {
                reportEvent("", "6", "", "", "");
                //尝试获取弹幕地址
                fetchChatServerAddress();
            }
        });
    }

    /**
     * Shared by the room info failure path, reconnectDanmaku and onDanmakuError. Success connects
     * the danmaku client through handleRoomInfo, while failure only reports event type "8" and
     * posts a chat notice without scheduling another try.
     */
    private void fetchChatServerAddress() {
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        String uid = UserSession.getInstance().getUid();
        LiveRepository.getInstance().fetchDanmakuAddress(getApplicationContext(), uid, userInfo.roomId, "", "", new LiveRepository.StreamAddressCallback() {
            @Override
            public void onSuccess(RoomInfo room) {
                reportEvent(room.getRoomId(), "7", "", "", "");
                handleRoomInfo(room);
            }

            @Override
            public void onFailure(String code, String message) {
                reportEvent("", "8", "", "", "");
                sendChatMessage("获取弹幕服务器地址失败");
            }
        });
    }

    /**
     * The streaming callback may not arrive on the UI thread, so the TextView update is posted
     * there. The total bitrate is divided by 1024 and then by 8 using integer division: 819200
     * gives 800, then 100, shown as "100KB/s".
     */
    @Override
    public void notifyStreamStatusChanged(final StreamingProfile.StreamStatus streamStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panel.netSpeedText.setText((streamStatus.totalAVBitrate / 1024) / 8 + "KB/s");
            }
        });
    }

    /**
     * Sets up the preview view, camera setting, preview size object, remote window and streaming
     * profile, hands them to streamingManager, and only then registers this activity for all of
     * the manager's callbacks. It relies on initPanel having already requested the orientation and
     * built the flashlight switch.
     */
    private void initStreaming() {
        AspectFrameLayout afl = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
        afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);

        previewFrameView = (CameraPreviewFrameView) findViewById(R.id.cameraPreview_surfaceView);
        previewFrameView.setListener(this);

        // getRequestedOrientation reflects the call made in ControlPanel.initLayout, so this is
        // true exactly when the vertical layout was chosen.
        isPortrait = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        CameraStreamingSetting.CAMERA_FACING_ID facingId = getCameraFacingId();
        cameraFacingIndex = facingId.ordinal();
        updateFlashlightAvailability(cameraFacingIndex);
        cameraSetting = new CameraStreamingSetting();
        // The built-in beauty filter is enabled only when the external processor is not used. The
        // starting beauty values come from saved percentages divided by 100, so a saved 80 becomes
        // 0.8.
        cameraSetting.setCameraFacingId(facingId)
                .setContinuousFocusModeEnabled(false)
                .setRecordingHint(false)
                .setBuiltInFaceBeautyEnabled(!useFaceFilter)
                .setResetTouchFocusDelayInMs(3000)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
                .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(BeautyPrefs.getBeautyLevel() / 100.0f, BeautyPrefs.getWhiten() / 100.0f, BeautyPrefs
                        .getRedden() / 100.0f))
                .setVideoFilter(useFaceFilter ? CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE : CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);
        streamingManager = new com.qiniu.pili.droid.b.e_2(CameraActivity3.this, afl, previewFrameView);

        streamingManager.a(sessionCallback);
        streamingManager.b(false);

        com.qiniu.pili.droid.b.a_2 prevSize = new com.qiniu.pili.droid.b.a_2();
        prevSize.a(com.qiniu.pili.droid.b.a_2.a_3.RATIO_16_9);


        LiveConfig lc = new LiveConfig();
        lc.load();
        Logger.debug(TAG, "####" + lc);

        // 连麦小窗口的尺寸与位置
        int RemoteWindowWidth = 280;
        int RemoteWindowHeight = 180;
        int RemoteWindowTop;
        int RemoteWindowLeft;
        if (isPortrait) {
            prevSize.a(1);
            RemoteWindowWidth = 180;
            RemoteWindowHeight = 280;
            RemoteWindowTop = prevSize.d() - RemoteWindowWidth;
            RemoteWindowLeft = prevSize.c() - RemoteWindowHeight;
        } else {
            // Landscape maps the configured height to a level: 240 to 0, 480 to 1, 544 to 2, 720
            // to 3, 1088 to 4, and any other height, for example 600, falls back to 3; portrait
            // always uses 1.
            if (lc.height == 240) {
                prevSize.a(0);
            } else if (lc.height == 480) {
                prevSize.a(1);
            } else if (lc.height == 544) {
                prevSize.a(2);
            } else if (lc.height == 720) {
                prevSize.a(3);
            } else if (lc.height == 1088) {
                prevSize.a(4);
            } else {
                prevSize.a(3);
            }
            RemoteWindowTop = prevSize.c() - RemoteWindowWidth;
            RemoteWindowLeft = prevSize.d() - RemoteWindowHeight;
        }

        prevSize.a(100000, 300000);
        prevSize.b(20);
        prevSize.c(3);
        prevSize.a(true);
        streamingManager.a(prevSize);

        // The remote window is placed 10 further up and to the left than the computed offsets,
        // using the views from the inflated overlay.
        i remoteWindow = new i(findViewById(R.id.RemoteWindowA), (GLSurfaceView) findViewById(R.id.RemoteGLSurfaceViewA));
        remoteWindow.a(RemoteWindowTop - 10, RemoteWindowLeft - 10, RemoteWindowWidth, RemoteWindowHeight);
        streamingManager.a(remoteWindow);

        // Built from the same two values as the remote window offsets, so the encoding size
        // follows the level chosen above.
        streamingProfile = createStreamingProfile(prevSize.c(),prevSize.d(), isPortrait);

        // The setting and profile are handed over before any listener is registered, and
        // onStreamingManagerPrepared runs between the two steps.
        streamingManager.a(cameraSetting, null, streamingProfile);
        onStreamingManagerPrepared();
        streamingManager.a((StreamingPreviewCallback) this);
        streamingManager.a((SurfaceTextureCallback) this);
        streamingManager.a((StreamingSessionListener) this);
        streamingManager.a((StreamingStateChangedListener) this);
        streamingManager.a((StreamStatusCallback) this);
        streamingManager.a(publishStateCallback);
    }

    /**
     * Only the back camera's ordinal enables the flashlight button; any other camera id, including
     * a third camera, disables it.
     */
    private void updateFlashlightAvailability(int cameraId) {
        boolean isFlashButtonEnabled = (cameraId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal());
        panel.flashlightSwitch.setEnabled(isFlashButtonEnabled);
    }

    /**
     * 后置摄像头不镜像
     * 前置摄像头是否镜像取决于用户配置
     */
    private void applyCameraMirror(int cameraId) {
        if (cameraId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
            // 后置摄影头不镜像
            streamingManager.a(false);
        } else {
            boolean need = BeautyPrefs.isFrontCameraMirror();
            // 前置摄像头是否镜像取决用户配置
            streamingManager.a(need);
        }
    }

    /**
     * The vertical layout is used when the landscape preference is off or when the intent forces
     * portrait, so forcePortrait can only turn the vertical layout on, never off.
     */
    private void initPanel() {
        boolean portraitLayout = false;
        if (!BeautyPrefs.isLandscape()) {
            portraitLayout = true;
        }

        if (forcePortrait) {
            portraitLayout = forcePortrait;
        }

        // The local variable shadows the static field, so this.portraitLayout is what writes the
        // class-wide value.
        this.portraitLayout = portraitLayout;

        // Creating the panel also requests the screen orientation and inflates the overlay, which
        // initStreaming depends on.
        panel = new ControlPanel(this, portraitLayout);

        chatAdapter = new ChatAdapter(this);
        chatAdapter.setEmojis(faceStickerList);
        panel.chatList.setAdapter(chatAdapter);
        chatAdapter.notifyDataSetChanged();

        giftAdapter = new GiftAdapter(this);
        panel.giftList.setAdapter(giftAdapter);
        giftAdapter.notifyDataSetChanged();

        registerListeners(this);
    }

    /**
     * Code 512 comes from the IOERROR branch of onStateChanged and stops with isAuto set, so the
     * conference window is closed as an automatic stop; code 513 stops without that flag. Both
     * show a toast.
     */
    private void initHandler() {
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 512:
                        // Captured before stopStreaming, which clears publishing; the disconnect
                        // toast is shown only if a publish had actually been running.
                        boolean wasPublishing = publishing;
                        stopStreaming(true);
                        if (wasPublishing) {
                            Toast.makeText(getBaseContext(), "网络已断开，请重新尝试。", Toast.LENGTH_SHORT).show();
                        }
                        panel.netSpeedText.setText("0KB/s");
                        break;
                    case 513:
                        stopStreaming(false);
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
     * Does nothing unless canStartStreaming allows it. It switches the panel to the live state,
     * takes the publish URL (or the backup URL when the first is empty), builds the audio and
     * video profile from LiveConfig, reports the publish settings and starts streaming. With both
     * URLs empty no profile is applied and streaming is not started.
     */
    public void startPublish() {
        if (!canStartStreaming()) {
            return;
        }

        panel.setLiveState();
        // The preview view is created in the ControlPanel constructor, so this return only matters
        // if the panel was built without one.
        if (panel.previewView == null) {
            return;
        }

        publishing = true;
        LiveConfig lc = new LiveConfig();
        lc.load();
        String streamAddr = "";
        if (streamAddr.equals("")) {
            streamAddr = UserSession.getInstance().getUserInfo().publishUrl;
        }
        if (streamAddr.equals("")) {
            streamAddr = UserSession.getInstance().getUserInfo().backupPublishUrl;
        }
        if (!streamAddr.equals("")) {
            // Video uses the configured fps, cast to int, and bitrate; audio is fixed at 44100 Hz
            // and 96 * 1024 = 98304. Portrait always encodes at 848 by 480, while landscape uses
            // the configured width and height, for example 1280 by 720.
            StreamingProfile.VideoProfile vp = new StreamingProfile.VideoProfile((int) lc.fps, lc.bitrate);
            StreamingProfile.AudioProfile ap = new StreamingProfile.AudioProfile(44100, 96 * 1024);
            StreamingProfile.AVProfile av = new StreamingProfile.AVProfile(vp, ap);
            try {
                streamingProfile.setPublishUrl(streamAddr)
                        .setAVProfile(av)
                        .setPreferredVideoEncodingSize(isPortrait? 848 : lc.width, isPortrait? 480 : lc.height);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            LivePublishInfo lpi = new LivePublishInfo();
            lpi.bitrate = lc.bitrate;
            lpi.fps = (int) lc.fps;
            lpi.height = lc.height;
            lpi.type = 2;
            lpi.width = lc.width;
            LiveRepository.getInstance().reportPublishInfo(getApplicationContext(), UserSession.getInstance().getUid(), lpi);
            streamingManager.a(this.streamingProfile);
            startStreaming();
        }

    }

    /**
     * Ends the live report only when a publish was running, stops the streaming manager and
     * returns the panel to its ready state; if a conference window exists it is dismissed, closed
     * with isAuto, and the remote window, conference avatar and ripple are hidden or stopped.
     * Called from many exits, so it must be safe to run twice.
     */
    private void stopStreaming(boolean isAuto) {
        if (panel.previewView != null) {
            if (publishing) {
                LiveRepository.getInstance().stopLive(getApplicationContext());
            }

            streamingManager.g();

            panel.setStoppedState();
            panel.setReadyState();
        }
        if (conferenceWindow != null) {
            if (conferenceWindow.isShowing()) {
                conferenceWindow.dismiss();
            }
            // isAuto is true only on the network-disconnect path through code 512; user-started
            // stops pass false.
            conferenceWindow.close(isAuto);

            findViewById(R.id.RemoteWindowA).setVisibility(View.INVISIBLE);

            findViewById(R.id.conferenceImageView).setVisibility(View.GONE);
            if(rippleBackground != null) {
                stopRipple(rippleBackground);
            }
        }
        // Cleared last so the check at the top of this method still saw the state from before the
        // stop.
        publishing = false;
    }

    /**
     * Null or empty counts are ignored, so the audience row keeps its last value instead of
     * showing a blank.
     */
    private void sendDanmaku(String audienceNumber) {
        if ((audienceNumber != null) && (!audienceNumber.isEmpty())) {
            panel.updateAudienceCount(audienceNumber);
        }
    }

    /**
     * Flips flashlightOn and the button background together and calls one of two manager methods,
     * so the flag, the icon and the manager call stay in step.
     */
    public void onSwitchFlashlight(View v) {
        if (flashlightOn) {
            flashlightOn = false;
            panel.flashlightSwitch.setBackground(getResources().getDrawable(R.drawable.button_close_flash));
            streamingManager.i();
        } else {
            flashlightOn = true;
            panel.flashlightSwitch.setBackground(getResources().getDrawable(R.drawable.button_open_flash));
            streamingManager.j();
        }
    }

    /**
     * Works as a toggle. On opening it relabels the three sliders and loads their positions from
     * saved preferences when the external processor is used, or from the live camera setting
     * (scaled by 100) otherwise, so the sliders show the values in effect.
     */
    public void onBeautyFace(View v) {
        if (panel.filterSettingPanel.getVisibility() == View.VISIBLE) {
            panel.filterSettingPanel.setVisibility(View.GONE);
        } else {
            panel.firstBeautyLabel.setText("美白");
            panel.secondBeautyLabel.setText("红润");
            panel.thirdBeautyLabel.setText("磨皮");

            if (useFaceFilter) {
                panel.whitenSeekBar.setProgress(BeautyPrefs.getWhiten());
                panel.reddenSeekBar.setProgress(BeautyPrefs.getRedden());
                panel.beautyLevelSeekBar.setProgress(BeautyPrefs.getBeautyLevel());
            } else {
                CameraStreamingSetting.FaceBeautySetting fs = cameraSetting.getFaceBeautySetting();
                panel.whitenSeekBar.setProgress((int) (fs.whiten * 100));
                panel.reddenSeekBar.setProgress((int) (fs.redden * 100));
                panel.beautyLevelSeekBar.setProgress((int) (fs.beautyLevel * 100));
            }
            panel.filterSettingPanel.setVisibility(View.VISIBLE);
        }
    }

    public void onTieZhi(View view) {
        showTieZhiPanel(true);
    }

    /**
     * setProgress triggers each slider's change listener when the value differs, so the reset to
     * 80 is also saved and applied as 0.8; sliders already at 80 trigger nothing.
     */
    public void onResetBeautyface(View v) {
        panel.whitenSeekBar.setProgress(80);
        panel.reddenSeekBar.setProgress(80);
        panel.beautyLevelSeekBar.setProgress(80);
    }

    /**
     * Holds every overlay view of the screen and switches them between the starting, ready, live
     * and stopped states. Its constructor must run after setContentView, since it looks views up
     * through the activity and also fills the outer rippleBackground and conference view fields.
     */
    public class ControlPanel {
        public RelativeLayout rootLayout = null;
        public PreviewSurfaceView previewView = null;
        public ListView chatList = null;
        public ListView giftList = null;
        public LinearLayout startLiveLayout = null;
        public LinearLayout personNumLayout = null;
        public TextView audienceNumberText = null;
        public ImageButton danmakuSwitch = null;
        public ImageButton frontSwitch = null;
        public ImageButton flashlightSwitch = null;
        public Button startRecordButton = null;
        public ImageButton shareButton = null;
        public SeekBar whitenSeekBar = null;
        public SeekBar reddenSeekBar = null;
        public SeekBar beautyLevelSeekBar = null;
        public TextView firstBeautyLabel = null;
        public TextView secondBeautyLabel = null;
        public TextView thirdBeautyLabel = null;
        public View filterSettingPanel = null;
        public DrawingView drawingView = null;
        public TextView netSpeedText = null;
        public boolean sharing = false;
        public SharePanel shareHelper = null;
        /**
         * Time of the last touch on each list, read by the scroll helpers so auto-scroll pauses
         * while the user is reading.
         */
        private long lastChatTouch = 0;
        private long lastGiftTouch = 0;
        private Button giftBoardButton = null;
        ImageButton tieZhiButton = null;

        /**
         * The preview surface is added to the root first and the inflated overlay after it, so the
         * overlay is drawn on top; the orientation requested here is what initStreaming later
         * reads back.
         */
        public void initLayout(Activity activity, boolean portraitLayout) {
            View layout;
            rootLayout = (RelativeLayout) activity.findViewById(R.id.layout_root);
            initPreviewView(activity);

            LayoutInflater inflater = activity.getLayoutInflater();
            if (portraitLayout) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                layout = inflater.inflate(R.layout.view_pili_beauty_camera_vertical, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                rootLayout.addView(layout, params);
                // The overlay covers the whole preview, so touches are forwarded to the preview
                // view; its return value decides whether the overlay consumed the touch.
                layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return previewView.onTouchEvent(motionEvent);
                    }
                });
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                layout = inflater.inflate(R.layout.view_pili_beauty_camera_horizontal, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                rootLayout.addView(layout, params);
                layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return previewView.onTouchEvent(motionEvent);
                    }
                });
            }

            // Looked up inside the inflated layout rather than the whole activity, so the
            // conference callbacks hide and show views from this overlay.
            connectingView = layout.findViewById(R.id.tv_connecting);
            remoteWindowView = layout.findViewById(R.id.RemoteWindowA);
            remoteGlSurfaceView = (GLSurfaceView) layout.findViewById(R.id.RemoteGLSurfaceViewA);
        }

        /**
         * Removes any earlier preview view before adding a new full-size one, so calling it again
         * never stacks two surfaces in the root.
         */
        public void initPreviewView(Activity activity) {
            if (previewView != null) {
                rootLayout.removeView(previewView);
                previewView = null;
            }
            LiveConfig lc = new LiveConfig();
            lc.load();
            previewView = new PreviewSurfaceView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams
                    .FILL_PARENT);
            rootLayout.addView(previewView, lp);
        }

        public ControlPanel(Activity context, boolean portraitLayout) {
            initLayout(context, portraitLayout);

            rippleBackground = (RippleBackground) context.findViewById(R.id.ripple_bg_layout);
            audienceNumberText = (TextView) context.findViewById(R.id.text_audience_number);
            startLiveLayout = (LinearLayout) context.findViewById(R.id.layout_start_live);
            personNumLayout = (LinearLayout) context.findViewById(R.id.layout_person_num);
            chatList = (ListView) context.findViewById(R.id.lv_chat);
            // The listener only stamps the touch time and returns false, so the list still scrolls
            // normally.
            chatList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    lastChatTouch = System.currentTimeMillis();
                    return false;
                }
            });
            giftList = (ListView) context.findViewById(R.id.listview_gift);
            giftList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    lastGiftTouch = System.currentTimeMillis();
                    return false;
                }
            });
            giftBoardButton = (Button) context.findViewById(R.id.gift_board_list_v);
            giftBoardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGiftRank(true);
                }
            });
            tieZhiButton = (ImageButton) context.findViewById(R.id.btn_tiezhi);
            danmakuSwitch = (ImageButton) context.findViewById(R.id.btn_switch_danmaku);
            frontSwitch = (ImageButton) context.findViewById(R.id.btn_switch_front);
            flashlightSwitch = (ImageButton) context.findViewById(R.id.btn_switch_flashlight);
            startRecordButton = (Button) context.findViewById(R.id.btn_start_record);
            drawingView = (DrawingView) context.findViewById(R.id.drawingview);
            netSpeedText = (TextView) context.findViewById(R.id.netspeed);

            shareButton = (ImageButton) context.findViewById(R.id.btn_share);
            // The share panel gets the app's share config and the QQ listener, whose completion
            // restarts the live after sharing.
            shareHelper = new SharePanel(context,
                    findViewById(R.id.share_platform_root_layout), app.getShareConfig());
            shareHelper.setUiListener(qqShareListener);


            filterSettingPanel = context.findViewById(R.id.filtersetting);
            filterSettingPanel.setVisibility(View.GONE);
            // Tapping the dimmed area around the beauty sliders closes the panel.
            filterSettingPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterSettingPanel.setVisibility(View.GONE);
                }
            });
            // An empty click handler on the content keeps taps on the sliders' area from reaching
            // the outer panel and closing it.
            context.findViewById(R.id.filtersetting_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            firstBeautyLabel = (TextView) context.findViewById(R.id.beautyface_text_first);
            secondBeautyLabel = (TextView) context.findViewById(R.id.beautyface_text_second);
            thirdBeautyLabel = (TextView) context.findViewById(R.id.beautyface_text_third);
            whitenSeekBar = (SeekBar) context.findViewById(R.id.beautyface_seekbar_first);
            // Each slider maps progress to a fraction: 65 becomes 0.65 in the camera setting's
            // whiten value, and the raw 65 is saved. The value is sent to the external processor
            // as parameter 1 when useFaceFilter is set, otherwise the whole setting is handed to
            // streamingManager.
            whitenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    CameraStreamingSetting.FaceBeautySetting fs = cameraSetting.getFaceBeautySetting();
                    fs.whiten = progress / 100.0f;
                    BeautyPrefs.setWhiten(progress);
                    if (useFaceFilter) {
                        beautyProcessor.setBeautyParam(1, fs.whiten);
                    } else {
                        streamingManager.a(fs);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            reddenSeekBar = (SeekBar) context.findViewById(R.id.beautyface_seekbar_second);
            // Redden is always saved and stored in the camera setting, but it is applied only on
            // the built-in path; the external processor is not told about it.
            reddenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    CameraStreamingSetting.FaceBeautySetting fs = cameraSetting.getFaceBeautySetting();
                    fs.redden = progress / 100.0f;
                    BeautyPrefs.setRedden(progress);
                    if (!useFaceFilter) {
                        streamingManager.a(fs);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            beautyLevelSeekBar = (SeekBar) context.findViewById(R.id.beautyface_seekbar_third);
            // Smoothing goes to the external processor as parameter 3, or to the built-in filter
            // through streamingManager.
            beautyLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    CameraStreamingSetting.FaceBeautySetting fs = cameraSetting.getFaceBeautySetting();
                    fs.beautyLevel = progress / 100.0f;
                    BeautyPrefs.setBeautyLevel(progress);
                    if (useFaceFilter) {
                        beautyProcessor.setBeautyParam(3, fs.beautyLevel);
                    } else {
                        streamingManager.a(fs);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // The guide flag is cleared before the view is shown, so the room manager hint appears
            // only once per install of the preferences.
            if (BeautyPrefs.shouldShowRoomManagerGuide()) {
                BeautyPrefs.setShowRoomManagerGuide(false);
                context.findViewById(R.id.roommanager_guide).setVisibility(View.VISIBLE);
            }
        }

        /**
         * Disables the start button while login and publishing are pending; setReadyState enables
         * it again after a failed login or a stop.
         */
        public void setStartingState() {
            shareHelper.setVisibility(View.VISIBLE);
            startLiveLayout.setVisibility(View.VISIBLE);
            startRecordButton.setEnabled(false);
            startRecordButton.setText(R.string.status_notify_start);
        }

        public void setReadyState() {
            shareHelper.setVisibility(View.VISIBLE);
            startLiveLayout.setVisibility(View.VISIBLE);
            startRecordButton.setEnabled(true);
            startRecordButton.setText(R.string.start_record);
        }

        /**
         * Hides the share panel, start controls, start button, audience row and share button once
         * the live begins, and decides whether the sticker button is offered.
         */
        public void setLiveState() {
            updateTieZhiButton();
            shareHelper.setVisibility(View.GONE);
            startLiveLayout.setVisibility(View.GONE);
            startRecordButton.setText(R.string.status_notify_recording);
            startRecordButton.setVisibility(View.GONE);
            personNumLayout.setVisibility(View.GONE);

            shareButton.setVisibility(View.GONE);
        }

        /**
         * Brings the start button back but leaves its enabled state unchanged; stopStreaming then
         * calls setReadyState, which enables it.
         */
        public void setStoppedState() {
            shareHelper.setVisibility(View.VISIBLE);
            startLiveLayout.setVisibility(View.VISIBLE);
            startRecordButton.setText(R.string.start_record);
            startRecordButton.setVisibility(View.VISIBLE);
            personNumLayout.setVisibility(View.GONE);
        }

        /**
         * The raw count string is parsed and formatted by NumberFormatter and placed into the
         * audience string resource; the audience row becomes visible on the first update.
         */
        public void updateAudienceCount(String danmaku) {
            String s = String.format(getResources().getString(R.string.audience_number), NumberFormatter.format(NumberFormatter.parse(danmaku)));
            personNumLayout.setVisibility(View.VISIBLE);
            audienceNumberText.setText(s);
        }

        /**
         * Toggles both lists together and swaps the switch icon; the choice itself is saved by
         * onSwitchDanmaku.
         */
        public void setDanmakuVisible(boolean tag) {
            if (tag) {
                chatList.setVisibility(View.VISIBLE);
                giftList.setVisibility(View.VISIBLE);
                danmakuSwitch.setBackground(getResources().getDrawable(R.drawable.button_open_danmu));
            } else {
                chatList.setVisibility(View.GONE);
                giftList.setVisibility(View.GONE);
                danmakuSwitch.setBackground(getResources().getDrawable(R.drawable.button_close_danmu));
            }
        }

        /**
         * Scrolls only if more than two whole seconds have passed since the last touch. Because
         * the milliseconds are divided by 1000 as a long, 2999 ms gives 2 and does not scroll,
         * while 3000 ms gives 3 and does.
         */
        public void scrollChatToBottom() {
            if ((System.currentTimeMillis() - lastChatTouch) / 1000 > 2) {
                chatList.setSelection(chatList.getCount() - 1);
            }
        }

        public void scrollGiftToBottom() {
            if ((System.currentTimeMillis() - lastGiftTouch) / 1000 > 2) {
                giftList.setSelection(giftList.getCount() - 1);
            }
        }
    }

    /**
     * A plain SurfaceView subclass; the panel adds one full-size behind the overlay and forwards
     * overlay touches to it.
     */
    public class PreviewSurfaceView extends SurfaceView {

        public PreviewSurfaceView(Context context) {
            super(context);
        }
    }

    @Override
    public boolean onPreviewFrame(byte[] data, int width, int height, int rotatedDegrees, int fmt, long tsInNanoTime) {
        return true;
    }

    @Override
    public void onSurfaceCreated() {
        Logger.debug(TAG, "onSurfaceCreated");
        if (useFaceFilter) {
            beautyProcessor.onSurfaceCreated();
        }
    }

    @Override
    public void processTextureCallback(String stickerId, int count) {
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Logger.debug(TAG, "onSurfaceChanged width:" + width + ",height:" + height);
        if (useFaceFilter) {
            beautyProcessor.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        Logger.debug(TAG, "onSurfaceDestroyed");
        if (useFaceFilter) {
            beautyProcessor.onSurfaceDestroyed();
        }
    }

    @Override
    public int onDrawFrame(int texId, int texWidth, int texHeight, float[] floats) {
        int ret = texId;
        if (useFaceFilter) {
            ret = beautyProcessor.drawFrame(texId, texWidth, texHeight, floats, cameraSetting.getReqCameraId());
        }
        return ret;
    }

    @Override
    public void onStateChanged(StreamingState state, Object extra) {
        if (state == StreamingState.PREPARING) {
            showStatus(getString(R.string.preparing));
            Logger.debug(TAG, "onStateChanged state:preparing");
        } else if (state == StreamingState.READY) {
            readyToStart = true;
            cameraReady = true;
            //获取缩放比例
            maxZoom = streamingManager.k();
            streamingState = state;
            // A start asked for before the engine was ready is done here, but only if startPublish
            // has already marked the publish as running.
            if (pendingStart && publishing) {
                startStreaming();
            }
        } else if (state == StreamingState.CONNECTING) {
            Logger.debug(TAG, "onStateChanged state:connecting");
        } else if (state == StreamingState.STREAMING) {
            showStatus(getString(R.string.streaming));
            Logger.debug(TAG, "onStateChanged state:streaming");
        } else if (state == StreamingState.SHUTDOWN) {
            readyToStart = true;
            showStatus(getString(R.string.ready));
            Logger.debug(TAG, "onStateChanged state:shutdown");
        } else if (state == StreamingState.IOERROR) {
            // The message is obtained from cameraHandler, but sendMessage sets its target to
            // mainHandler, so code 512 is handled by the main-thread handler from initHandler.
            mainHandler.sendMessage(cameraHandler.obtainMessage(512));
            Logger.debug(TAG, "onStateChanged state:io error");
            showToast(getString(R.string.io_error), 0);
            stopIfStreaming();
        } else if (state == StreamingState.UNKNOWN) {
            Logger.debug(TAG, "onStateChanged state:unknown");
        } else if (state == StreamingState.SENDING_BUFFER_EMPTY) {
            Logger.debug(TAG, "onStateChanged state:sending buffer empty");
        } else if (state == StreamingState.SENDING_BUFFER_FULL) {
            Logger.debug(TAG, "onStateChanged state:sending buffer full");
        } else if (state == StreamingState.AUDIO_RECORDING_FAIL) {
            Logger.debug(TAG, "onStateChanged state:audio recording failed");
            showToast(getString(R.string.failed_open_microphone), 0);
            stopIfStreaming();
        } else if (state == StreamingState.OPEN_CAMERA_FAIL) {
            Logger.debug(TAG, "onStateChanged state:open camera failed");
            showToast(getString(R.string.failed_open_camera), 0);
            stopIfStreaming();
        } else if (state == StreamingState.DISCONNECTED) {
            Logger.debug(TAG, "onStateChanged state:disconnected");
            stopIfStreaming();
        } else if (state == StreamingState.CAMERA_SWITCHED) {
            // extra holds the new camera id as an Integer; the button and mirror updates touch
            // views and are posted to the UI thread.
            if (null != extra) {
                Logger.debug(TAG, "current camera id:" + (Integer) extra);
                final int cameraId = (Integer) extra;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateFlashlightAvailability(cameraId);
                        applyCameraMirror(cameraId);
                    }
                });
            }
            Logger.debug(TAG, "camera switched");
        } else if (state == StreamingState.TORCH_INFO) {
        }
    }

    @Override
    public boolean onZoom(ScaleGestureDetector detector) {
        if (cameraReady && streamingManager.m()) {
            currentZoom = (int) (zoomAtScaleBegin + maxZoom * (detector.getScaleFactor() - 1.0F));
            currentZoom = Math.min(currentZoom, maxZoom);
            currentZoom = Math.max(0, currentZoom);
            // Only one code-2 message is queued at a time, sent 33 ms later, so quick pinch
            // updates collapse into one pending camera update.
            if (!cameraHandler.hasMessages(2)) {
                cameraHandler.sendMessageDelayed(cameraHandler.obtainMessage(2), 33L);
            }
            panel.drawingView.setZoom(true, currentZoom);
            panel.drawingView.invalidate();
        }
        // Returning false keeps the detector accumulating from the gesture start, so
        // getScaleFactor stays relative to zoomAtScaleBegin as the formula above expects.
        return false;
    }

    /**
     * Records the current zoom as the base for the gesture and returns true so the detector goes
     * on to send scale events.
     */
    @Override
    public boolean onZoomBegin(ScaleGestureDetector detector) {
        if (cameraReady && streamingManager.m()) {
            zoomAtScaleBegin = streamingManager.l();
            panel.drawingView.setZoom(true, 1.0F);
            panel.drawingView.invalidate();
        }
        return true;
    }

    @Override
    public void onZoomEnd(ScaleGestureDetector detector) {
        panel.drawingView.setZoom(false, 1.0F);
        panel.drawingView.invalidate();
    }

    /**
     * 停止录制
     */
    private boolean stopIfStreaming() {
        if (streamingStarted) {
            streamingManager.g();
            streamingStarted = false;
            return false;
        }
        return true;
    }

    private void showStatus(final String status) {
    }

    @Override
    protected void initConferenceWindow() {
        if (conferenceWindow == null) {
            UserSession us = UserSession.getInstance();
            UserInfo userInfo = us.getUserInfo();
            String nickname = us.getUid();
            String roomId = userInfo.roomId;
            if (isPortrait) {
                conferenceWindow = ConferenceWindow.create(this, -1, -2, nickname, roomId, streamingManager, true);
            } else {
                conferenceWindow = ConferenceWindow.create(this, -2, -1, nickname, roomId, streamingManager, false);
            }
            conferenceWindow.setCallback(this);
        } else {
            conferenceWindow.refresh();
        }
    }

    /**
     * Flips the saved danmaku visibility first, then shows or hides the chat and gift lists to
     * match it.
     */
    public void onSwitchDanmaku(View v) {
        boolean danmakuVisible = !BeautyPrefs.isDanmakuVisible();
        BeautyPrefs.setDanmakuVisible(danmakuVisible);
        panel.setDanmakuVisible(danmakuVisible);
    }

    /**
     * NetworkChecker returns an empty string when the network is usable and an error text
     * otherwise. On success of the login the publish starts, the room info fetch begins the
     * danmaku connection, and on failure the panel goes back to ready with the error and its code
     * shown.
     */
    public void onBtnStart(View view) {
        ActivityHelper.trackEvent(this, ActivityHelper.START_LIVE_EVENT);
        String Error = NetworkChecker.check(getBaseContext());
        if (!Error.equals("")) {
            Toast.makeText(getBaseContext(), Error, Toast.LENGTH_SHORT).show();
        } else {
            startRequested = true;
            panel.setStartingState();
            String appKey = app.getAppKey();
            String appSecret = app.getAppSecret();
            UserSession.getInstance().login(getApplicationContext(), appKey, appSecret, new UserSession.LoginCallback() {
                @Override
                public void onSuccess(String userName, String uid, String info) {
                    startPublish();
                    fetchLiveInfo();
                    sendChatMessage("获取弹幕服务器地址...");
                }

                @Override
                public void onFailure(String code, String message) {
                    panel.setReadyState();
                    Toast.makeText(CameraActivity3.this, message + "(" + code + ")", Toast.LENGTH_SHORT).show();
                }
            });
            // Added right after the login request is sent, so it normally appears in the chat
            // before the lines added by the login callback.
            sendChatMessage("开始连接房间弹幕");
        }
    }

    /**
     * Rapid taps within 100 ms cancel the pending switch and post it again, so a burst of taps
     * switches the camera once.
     */
    public void onClickSwitchCamera(View v) {
        cameraHandler.removeCallbacks(cameraSwitchTask);
        cameraHandler.postDelayed(cameraSwitchTask, 100);
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            if ((stickerFragment != null) && (stickerFragment.isVisible())) {
                fragmentManager.popBackStack();
            } else if (!isFinishing()) {
                if ((giftRankFragment != null) && (giftRankFragment.isVisible())) {
                    fragmentManager.popBackStack();
                } else {
                    onCloseView(null);
                }
            }
        }
    }

    /**
     * Moves to the next camera index modulo the camera count, so with two cameras it alternates 0,
     * 1, 0. The index is matched against the back and front ordinals, and any other value selects
     * the third camera.
     */
    private class CameraSwitchTask implements Runnable {
        @Override
        public void run() {
            cameraFacingIndex = (cameraFacingIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
            CameraStreamingSetting.CAMERA_FACING_ID facingId;
            if (cameraFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
            } else if (cameraFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
            } else {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
            }

            Logger.info(TAG, "switchCamera:" + facingId);
            streamingManager.a(facingId);

            if (useFaceFilter) {
                beautyProcessor.onCameraSwitched();
            }
        }
    }

    /**
     * Stops the current stream before starting CameraActivity2 and finishing, so the two screens
     * do not hold the camera and stream at the same time.
     */
    public void onSwitchEngine(View view) {
        stopStreaming(false);

        Intent i = new Intent(CameraActivity3.this, CameraActivity2.class);
        this.startActivity(i);

        finish();
    }

    /**
     * The confirmation result is read when the dialog is dismissed; only result 1 stops the stream
     * and finishes, and every other way of closing it leaves the live running.
     */
    public void onCloseView(View view) {
        if (!isFinishing()) {
            final ExitConfirmDialog dialog = new ExitConfirmDialog(CameraActivity3.this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    if (dialog.result == 1) {
                        stopStreaming(false);
                        finish();
                    }
                }
            });
            if (isFinishing() || dialog == null) {
            } else {
                dialog.show();
            }
        }
    }

    public void onClickRoomManager(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onUserClicked(final String uid, String roomId, boolean isAnchor, String role) {
        if (isAnchor) {
            final String account = uid;
            final RoomManagerDialog dialog = new RoomManagerDialog(CameraActivity3.this, uid, role);
            dialog.setRoomId(roomId);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    if (dialog.result == 3) {
                        GiftRankRepository.getInstance().setManager(getApplicationContext(), UserSession.getInstance()
                                .getUid(), account, new GiftRankRepository.SetManagerCallback() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getBaseContext(), "设置房管成功！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                Toast.makeText(getBaseContext(), "设置房管失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (dialog.result == 1) {
                        GiftRankRepository.getInstance().cancelBan(getApplicationContext(), UserSession.getInstance()
                                .getUid(), account, new GiftRankRepository.CancelBanCallback() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getBaseContext(), "取消禁言成功！", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                Toast.makeText(getBaseContext(), "取消禁言失败！", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (dialog.result == 0) {
                        GiftRankRepository.getInstance().ban(getApplicationContext(), UserSession.getInstance()
                                .getUid(), account, new GiftRankRepository.BanCallback() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getBaseContext(), "设置禁言成功！", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                Toast.makeText(getBaseContext(), "设置禁言失败！", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (dialog.result == 4) {
                        GiftRankRepository.getInstance().cancelManager(getApplicationContext(), 60, UserSession.getInstance()
                                .getUid(), account, new GiftRankRepository.CancelManagerCallback() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getBaseContext(), "取消房管成功！", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                Toast.makeText(getBaseContext(), "取消房管失败！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug("onActivityResult", "requestCode:" + requestCode);
        switch (requestCode) {
            case 765:
                EventBus.getDefault().post(new LiveStateEvent(true, true));
                Logger.debug("onActivityResult", "微博分享结束");
                break;

            case 10103:
                EventBus.getDefault().post(new LiveStateEvent(true, true));

                Logger.debug("onActivityResult", "QQ和QQ空间分享结束后");
                break;
        }
    }

    /**
     * Only completion restarts the live, through the same delayed start event; a cancel is only
     * logged, and an error shows a toast with the error message when an error object is given.
     */
    public IUiListener qqShareListener = new IUiListener() {
        String tag = "QQQQIUiListener";

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(tag, "onCancel");
                }
            });
        }

        @Override
        public void onComplete(final Object response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new LiveStateEvent(true, true));

                    if (response != null) {
                        Logger.debug(tag, "onComplete:\n" + response.toString());
                    }
                }
            });
        }

        @Override
        public void onError(final UiError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error != null) {
                        ToastHelper.show(CameraActivity3.this, getResources().getString(R.string.share_to_qq_failed) + error.errorMessage);
                        Logger.debug(tag, "onError");
                        Logger.debug(tag, error.errorMessage);
                        Logger.debug(tag, "" + error.errorCode);
                        Logger.debug(tag, error.errorDetail);
                    }
                }
            });
        }
    };


    /**
     * Sets fixed video and audio quality levels, quality-first rate control and the given encoding
     * size, then picks portrait or landscape encoding. startPublish later adds the URL and
     * audio/video profile to the profile built here.
     */
    private StreamingProfile createStreamingProfile(int encodingWidth,int encodingHeight, boolean isPortraitScreen) {
        StreamingProfile streamingProfile = new StreamingProfile();
        streamingProfile.setVideoQuality(11)
                .setAudioQuality(10)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                .setPreferredVideoEncodingSize(encodingWidth, encodingHeight);

        if (isPortraitScreen) {
            // 编码方向: 竖屏
            streamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT);
        } else {
            // 编码方向：横屏
            streamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.LAND);
        }
        streamingProfile.setDnsManager(null);
        streamingProfile.setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(1));

        return streamingProfile;
    }

    /**
     * Portrait starts on the front camera and landscape on the back camera.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID getCameraFacingId() {
        return isPortrait ? CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT : CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    /**
     * Checks whether the animation is already running before starting or stopping, so repeated
     * calls from conference callbacks do not restart it.
     */
    private void startRipple(RippleBackground ripple) {
        if (ripple != null) {
            if (!ripple.isRippleAnimationRunning()) {
                ripple.startRippleAnimation();
            }
        }
    }

    private void stopRipple(RippleBackground ripple) {
        if (ripple != null) {
            if(ripple.isRippleAnimationRunning()) {
                ripple.stopRippleAnimation();
            }
        }
    }

    /**
     * Asks for confirmation and closes the remote window only when the dismissed dialog's result
     * is 1; nothing is shown while the activity is finishing.
     */
    public void onRemoteACloseClicked(View v){
        final RemoteCloseDialog dialog = new RemoteCloseDialog(CameraActivity3.this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                if (dialog.result == 1) {
                    closeRemoteWindow();
                }
            }
        });
        if (isFinishing()) {
        } else {
            dialog.show();
        }
    }

    @Override
    public void onConferenceUserUpdated(final ConferenceUser user, final boolean endConference) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RoundedImageView conferenceImageView = (RoundedImageView) findViewById(R.id.conferenceImageView);

                if (rippleBackground != null) {
                    if (!endConference) {
                        startRipple(rippleBackground);
                    } else {
                        stopRipple(rippleBackground);
                    }
                }

                ImageLoader2.load(CameraActivity3.this, conferenceImageView,
                        tv.panda.live.broadcast.R.drawable.lianmai_morentouxiang,
                        tv.panda.live.broadcast.R.drawable.lianmai_morentouxiang,
                        user.avatar);
            }
        });
    }

    @Override
    public void onConferenceUserSwitched(ConferenceUser endedUser, ConferenceUser nextUser) {
        updateConferenceAvatar(nextUser);
    }

    /**
     * With no next user it shows the idle conference button and stops the ripple; otherwise it
     * loads the next user's avatar.
     */
    private void updateConferenceAvatar(final ConferenceUser nextUser) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RoundedImageView conferenceImageView = (RoundedImageView) findViewById(R.id.conferenceImageView);

                if (nextUser == null) {
                    conferenceImageView.setVisibility(View.VISIBLE);
                    conferenceImageView.setImageResource(R.drawable.zhibo_button_lianshang);

                    if (rippleBackground != null) {
                        stopRipple(rippleBackground);
                    }
                } else {
                    ImageLoader2.load(CameraActivity3.this, conferenceImageView,
                            tv.panda.live.broadcast.R.drawable.lianmai_morentouxiang,
                            tv.panda.live.broadcast.R.drawable.lianmai_morentouxiang,
                            nextUser.avatar);
                }
            }
        });
    }

    /**
     * The flag is raised before the manager and conference window are told to close, so the
     * session callback's b method sees it and skips reporting a remote disconnect for this close.
     */
    public void closeRemoteWindow() {
        remoteClosing = true;
        streamingManager.b(R.id.RemoteGLSurfaceViewA);
        conferenceWindow.stopConference();
    }

    @Override
    public void onRemoteConnecting(ConferenceUser user) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteWindowView != null) {
                    remoteWindowView.setVisibility(View.VISIBLE);
                }
                if (connectingView != null) {
                    connectingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void hideRemoteViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteGlSurfaceView != null) {
                    remoteGlSurfaceView.setVisibility(View.INVISIBLE);
                }
                if (remoteWindowView != null) {
                    remoteWindowView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onRemoteUserJoined(final ConferenceUser user) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView nickName = (TextView) findViewById(R.id.conferenceUserNickNameTextView);
                if (!TextUtils.isEmpty(user.nickName)) {
                    nickName.setText(user.nickName);
                }
            }
        });
        onConferenceUserUpdated(user, true);
    }

    @Override
    public void onRemoteUserLeft(ConferenceUser user, final ConferenceUser nextUser) {
        hideRemoteViews();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetConferenceView();
                updateConferenceAvatar(nextUser);
            }
        });
    }

    private void resetConferenceView() {
    }

    @Override
    public void showConferenceDefaultAvatar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RoundedImageView conferenceImageView = (RoundedImageView) findViewById(R.id.conferenceImageView);
                conferenceImageView.setImageResource(R.drawable.zhibo_button_lianshang);
            }
        });
    }

    /**
     * Hides the remote views, shows the unavailable button image and stops the ripple.
     */
    @Override
    public void onConferenceUnavailable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteGlSurfaceView != null) {
                    remoteGlSurfaceView.setVisibility(View.INVISIBLE);
                }
                if (remoteWindowView != null) {
                    remoteWindowView.setVisibility(View.INVISIBLE);
                }
                resetConferenceView();

                RoundedImageView conferenceImageView = (RoundedImageView) findViewById(R.id.conferenceImageView);
                conferenceImageView.setImageResource(R.drawable.zhibo_button_weilianshang);

                if (rippleBackground != null) {
                    stopRipple(rippleBackground);
                }
            }
        });
    }

    @Override
    public void onConferenceEnded() {
        conferenceActive = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteGlSurfaceView != null) {
                    remoteGlSurfaceView.setVisibility(View.INVISIBLE);
                }
                if (remoteWindowView != null) {
                    remoteWindowView.setVisibility(View.INVISIBLE);
                }
                findViewById(R.id.conferenceImageView).setVisibility(View.GONE);

                if (rippleBackground != null) {
                    stopRipple(rippleBackground);
                }
            }
        });
    }

    @Override
    public void onConferenceStarted() {
    }

    @Override
    public void onRemoteRejected() {
        hideRemoteViews();
    }

    @Override
    public void onRemoteCancelled() {
        hideRemoteViews();
    }

    /**
     * Opens the conference popup from the bottom in portrait and from the right in landscape, and
     * reports the open to StatisticsReporter, only when the window exists and is not already
     * showing.
     */
    public void onConferenceClicked(View v) {
        if (conferenceWindow != null) {
            if(!conferenceWindow.isShowing()) {
                View root = (View) findViewById(R.id.liveRoot);
                if (isPortrait) {
                    conferenceWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
                } else {
                    conferenceWindow.showAtLocation(root, Gravity.RIGHT, 0, 0);
                }
                StatisticsReporter.report("", "10026");
            }
        }
    }

    @Override
    public void onConferenceStateChanged(final boolean streaming, final ConferenceUser user) {
        conferenceActive = true;
        if (liveActive) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RoundedImageView conferenceImageView = (RoundedImageView) findViewById(R.id.conferenceImageView);
                    conferenceImageView.setVisibility(View.VISIBLE);
                    if (streaming) {
                        if (user != null) {
                            ImageLoader2.load(CameraActivity3.this, conferenceImageView,
                                    tv.panda.live.broadcast.R.drawable.lianmai_morentouxiang,
                                    tv.panda.live.broadcast.R.drawable.lianmai_morentouxiang,
                                    user.avatar);
                            return;
                        }
                        conferenceImageView.setImageResource(R.drawable.zhibo_button_lianshang);
                    } else {
                        conferenceImageView.setImageResource(R.drawable.zhibo_button_weilianshang);
                    }

                    if (rippleBackground != null) {
                        stopRipple(rippleBackground);
                    }
                }
            });
        }
    }

    @Override
    public boolean onRecordAudioFailedHandled(int code) {
        return false;
    }

    @Override
    public boolean onRestartStreamingHandled(int code) {
        startStreaming();
        return true;
    }


    /**
     * A failed video or audio publish shows the failure code and stops the conference; every other
     * state is ignored.
     */
    private com.qiniu.pili.droid.b.c_2 publishStateCallback = new com.qiniu.pili.droid.b.c_2() {
        @Override
        public void a(com.qiniu.pili.droid.b.b_2 state, int code) {
            switch (state) {
                case VIDEO_PUBLISH_FAILED:
                case AUDIO_PUBLISH_FAILED:
                    CameraActivity3.this.showToast(getString(R.string.conferenceFailure, code), 0);
                    conferenceWindow.stopConference();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Its a method runs when a remote stream connects: it hides the connecting label and tells the
     * conference window. Its b method runs on remote disconnect: it hides the remote views and
     * tells the conference window, unless closeRemoteWindow started the close, in which case it
     * only clears that flag.
     */
    private f sessionCallback = new f() {
        @Override
        public void a(i remoteWindow, String user) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectingView.setVisibility(View.GONE);
                }
            });
            conferenceWindow.onRemoteConnected();
        }

        @Override
        public void b(i remoteWindow, String user) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    remoteGlSurfaceView.setVisibility(View.INVISIBLE);
                    remoteWindowView.setVisibility(View.INVISIBLE);
                }
            });
            if (remoteClosing) {
                remoteClosing = false;
            } else {
                conferenceWindow.onRemoteDisconnected();
            }
        }
    };

    /**
     * The sticker button is shown only when the external processor is used and has not disabled
     * stickers, and hidden otherwise; the danmaku switch is always made visible once the live
     * starts.
     */
    private void updateTieZhiButton() {
        if (useFaceFilter) {
            if (!beautyProcessor.isStickerDisabled()) {
                panel.tieZhiButton.setVisibility(View.VISIBLE);
            }
        } else {
            panel.tieZhiButton.setVisibility(View.GONE);
        }
        panel.danmakuSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Turning the screen off ends the live, reporting it if a publish was running, and closes the
     * activity instead of keeping the stream alive in the background.
     */
    public class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopStreaming(false);
                finish();
            }
        }
    }
}
