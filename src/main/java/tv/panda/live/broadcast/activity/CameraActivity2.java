/*
 * Runs a live camera broadcast screen: it shows a camera preview, pushes a stream to an RTMP
 * address built from the session's room info, and fills chat, gift and audience-count views from a
 * danmaku chat connection. onCreate must run its init steps in order, because initPublisher reads
 * controls.cameraPreview, which initViews creates. A broadcast starts through onBtnStart, then
 * UserSession.requestStream, then startPublish and requestChatServer, then connectChatServer and
 * initChat; stream-engine callbacks come in through onEventCallback and messageHandler and are
 * relayed to uiHandler. Chat disconnects and errors drive shared retry counters that refetch the
 * chat address. A worker thread reports upload speed each second, and the screen-off receiver, the
 * exit dialog and onDestroy each stop publishing.
 */
package tv.panda.live.broadcast.activity;

import danmaku.client.DanmakuClient;
import danmaku.client.DanmakuException;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nodemedia.LivePublisher;

import com.pandatv.streamsdk.CameraPreviewView;
import com.pandatv.streamsdk.StreamPublisher;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.panda.android.net.log.NetLog;
import tv.panda.live.broadcast.ConferenceListener;
import tv.panda.live.broadcast.NetworkChecker;
import tv.panda.live.broadcast.BeautyPrefs;
import tv.panda.live.broadcast.PandaApplication;
import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.UserSession;
import tv.panda.live.broadcast.giftrank.GiftRankFragment;
import tv.panda.live.broadcast.emoji.EmojiItem;
import tv.panda.live.broadcast.core.ChatListener;
import tv.panda.live.broadcast.core.DanmakuEvent;
import tv.panda.live.broadcast.core.DanmakuMessageType.DanmakuMessageTypes;
import tv.panda.live.broadcast.core.LiveConfig;
import tv.panda.live.broadcast.core.LivePublishInfo;
import tv.panda.live.broadcast.event.LiveStateEvent;
import tv.panda.live.broadcast.model.bean.ChatConfig;
import tv.panda.live.broadcast.model.bean.RoomInfo;
import tv.panda.live.broadcast.api.room.GiftRankRepository;
import tv.panda.live.broadcast.api.live.LiveRepository;
import tv.panda.live.broadcast.util.ActivityStateUtils;
import tv.panda.live.broadcast.util.FaceData;
import tv.panda.live.broadcast.util.NumberFormatter;
import tv.panda.live.broadcast.util.ToastHelper;
import tv.panda.live.broadcast.pili.BaseCameraActivity;
import tv.panda.live.broadcast.pili.CameraActivity3;
import tv.panda.live.broadcast.share.SharePanel;
import tv.panda.live.broadcast.view.ChatAdapter;
import tv.panda.live.broadcast.view.DrawingView;
import tv.panda.live.broadcast.view.ExitConfirmDialog;
import tv.panda.live.broadcast.view.GiftAdapter;
import tv.panda.live.broadcast.view.RoomManagerDialog;

import tv.panda.logger.Logger;

/**
 * Acts as the publisher's delegate (onEventCallback), the chat listener (onChatMessage and the
 * onDanmaku callbacks) and the conference listener (onManageUser), so all three sources feed the
 * same activity state and views.
 */
public class CameraActivity2 extends BroadcastActivity implements
        LivePublisher.LivePublishDelegate, ChatListener, ConferenceListener {
    private static final String logTag = CameraActivity2.class.getSimpleName();

    /**
     * Looked up once in initFocusIndicator and handed to StreamPublisher as its focus indicator.
     */
    protected BaseCameraActivity focusIndicatorLayout;
    /**
     * Written by initViews on each onCreate; being static, the value outlives this instance and is
     * visible to any other code reading CameraActivity2.portrait.
     */
    public static boolean portrait = true;
    private CameraControls controls = null;
    private ChatAdapter danmakuAdapter = null;
    private GiftAdapter giftAdapter = null;
    /**
     * Becomes true only after fetchRoomInfo succeeds in connectChatServer; connectChat uses it to
     * choose between reconnecting the client to new servers and a full initChat.
     */
    private boolean chatConnected = false;
    private Handler uiHandler = null;
    /**
     * Kept across camera switches so onSwitchFront can turn the flash back on when switchCamera
     * returns 0.
     */
    boolean flashlightOn = false;
    private long timestamp = 0;
    /**
     * Created on SpeedMonitorThread's own looper; onDestroy quits that looper through it, which
     * ends the thread.
     */
    private Handler workerHandler = null;
    /**
     * Started by the first onBtnStart only; later starts reuse the running thread.
     */
    private SpeedMonitorThread speedThread = null;
    private ScreenOffReceiver screenOffReceiver;
    /**
     * Set in startPublish and cleared in stopPublish; it gates the stopLive report so that report
     * is sent only after a startPublish that passed its preview check.
     */
    private boolean publishing = false;
    /**
     * Starts as an empty ChatConfig and is replaced by the result of requestChatServer;
     * requestChatAddress reads its roomId, host, uid and token.
     */
    private ChatConfig danmakuConfig = new ChatConfig();
    private GiftRankFragment giftRankFragment;
    private FragmentManager fragmentManager;
    private String roomId;
    private boolean forceVertical = false;
    /**
     * Filled by initFaces before initViews hands it to the chat adapter.
     */
    private ArrayList<EmojiItem> faceList = new ArrayList<EmojiItem>();

    /**
     * Wraps stopPublish so it can be posted to a Handler as a Runnable.
     */
    private Runnable stopPublishRunnable = new Runnable() {
        @Override
        public void run() {
            stopPublish();
        }
    };

    // ##############################
    // #### UI Initialization
    // ##############################

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PandaApplication) getApplication()).setLiveState(1);
        // Registers for LiveStateEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        forceVertical = getIntent().getBooleanExtra("force_vertical", false);
        setContentView(R.layout.activity_camera);
        fragmentManager = getSupportFragmentManager();
        roomId = getRoomId();
        // initFaces must run before initViews, which gives faceList to the chat adapter, and
        // initViews before initPublisher, which starts the preview on controls.cameraPreview.
        initFaces();
        initViews();
        initUiHandler();
        initBase();
        initPublisher();
        // Registered only for ACTION_SCREEN_OFF; onDestroy unregisters it.
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);
    }

    private void initFaces() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < FaceData.faces.length; i++) {
            // Each FaceData.faces row gives a file name at index 0, stored with a "face/" prefix,
            // and a second value at index 1 that goes into the EmojiItem.
            arrayList.add("face/" + FaceData.faces[i][0]);
            EmojiItem emojiItem = new EmojiItem("face/" + FaceData.faces[i][0], FaceData.faces[i][1]);
            faceList.add(emojiItem);
        }
    }

    private String getRoomId(){
        // Gives an empty string when no user is logged in, so the gift-rank fragment then gets an
        // empty room id.
        return UserSession.getInstance().isLoggedIn()? UserSession.getInstance().getRoomInfo().roomId:"";
    }

    public void showGiftRank(boolean show) {
        // isFastClick drops rapid repeat taps, and the isFinishing check keeps fragment
        // transactions off a closing activity.
        if (ActivityStateUtils.isFastClick() || isFinishing()) {
            return;
        }
        if (show) {
            // The fragment is created once and reused, so updateRoomState runs only on first show,
            // with the roomId read in onCreate.
            if (giftRankFragment == null) {
                giftRankFragment = new GiftRankFragment();
                giftRankFragment.updateRoomState(roomId);
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.anim_top_in, R.anim.anim_top_out, R.anim.anim_top_in, R.anim.anim_top_out);
            // Adding to the back stack lets onBackPressed remove the fragment with popBackStack;
            // commitAllowingStateLoss lets the commit proceed even after instance state has been
            // saved.
            fragmentTransaction.replace(R.id.fragment_container_rank, giftRankFragment).addToBackStack("mGiftRankFragment").commitAllowingStateLoss();
        } else {
            // Hiding goes through onBackPressed, which pops the fragment; if the back stack is
            // empty it opens the exit dialog instead.
            onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        ((PandaApplication) getApplication()).setLiveState(0);
        // Unregisters before teardown so no queued LiveStateEvent restarts a broadcast on a dying
        // activity.
        EventBus.getDefault().unregister(this);
        releaseBase();
        unregisterReceiver(screenOffReceiver);
        // stopPublish sends stopLive only when publishing is set; the direct StreamPublisher calls
        // below run either way.
        stopPublish();
        DanmakuClient.getInstance().disconnect();
        if (workerHandler != null) {
            // Quitting the worker looper makes Looper.loop in SpeedMonitorThread return, which
            // ends the speed polling.
            workerHandler.getLooper().quit();
        }
        StreamPublisher.stopPublish();
        StreamPublisher.stopRecord();
        super.onDestroy();
    }

    /**
     * The posts shown here come from qqShareListener.onComplete and onActivityResult, both on the
     * main thread, so onBtnStart runs there.
     */
    @Subscribe
    public void onEventMainThread(LiveStateEvent event) {
        //开始直播
        if (event.shouldStart) {
            // When delayed, start is deferred 1200 ms through uiHandler; onBtnStart ignores its
            // View argument, so null is accepted.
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


    // ##############################
    // #### Chat Server
    // ##############################

    private void connectChat(RoomInfo info) {
        // Once room info has been fetched, only the client is pointed at the new server list;
        // otherwise initChat sets the chat up from scratch.
        if (chatConnected) {
            String[] chatServers = info.getChatServers();
            try {
                DanmakuClient.getInstance().connect(chatServers);
            } catch (Exception e) {
                // A failed connect is only logged; the retry path runs when the client reports a
                // disconnect or an error.
                Logger.d(CameraActivity2.logTag, e.toString());
            }
        } else {
            initChat(info);
        }
    }

    @Override
    public void onChatMessage(DanmakuEvent event) {
        // Events are dropped until initViews has created both adapters.
        if (danmakuAdapter == null || giftAdapter == null) {
            return;
        }
        NetLog.debug(logTag, event.toString());
        // Only events addressed to the logged-in user are shown; all others return here.
        if (!event.targetUserId.equalsIgnoreCase(UserSession.getInstance().getUserId()))
            return;
        // The type string chooses the view: "1" adds a chat line, "206" a notice, "306" a gift,
        // and "207" updates the audience count, while "208" and "10" are accepted and ignored.
        if (event.type.equalsIgnoreCase("1")) {
            danmakuAdapter.addMessage(event.uid, event.value, event.level, event.avatar, event.text);
            controls.scrollChatToBottom();
        } else if (event.type.equalsIgnoreCase("206")) {
            danmakuAdapter.addNotice(event.uid, event.value, event.level, event.avatar, event.text);
            controls.scrollChatToBottom();
        } else if (event.type.equalsIgnoreCase("306")) {
            // 送礼物
            int comboCount = 0;
            try {
                // If the combo count does not parse, comboCount stays 0 and the gift is listed
                // with its plain name; for "3" the text becomes giftName + combo string + "3".
                comboCount = Integer.parseInt(event.gift.comboCount);
            } catch (Exception ex) {
            }
            if (comboCount > 0) {
                String content = event.gift.giftName + getResources().getString(R.string.send_gift_combo)
                        + event.gift.comboCount;
                giftAdapter.addGift(event.gift.giftName, event.uid, event.gift.giftId, event.level,
                        event.gift.getIconUrl(), content, event.avatar, event.text, event.gift.giftCount);
            } else {
                giftAdapter.addGift(event.gift.giftName, event.uid, event.gift.giftId, event.level,
                        event.gift.getIconUrl(), event.gift.giftName, event.avatar, event.text, event.gift.giftCount);
            }
            controls.scrollGiftToBottom();
        } else if (event.type.equalsIgnoreCase("207")) { // 人气
            showAudienceNumber(event.value);
        } else if (event.type.equalsIgnoreCase("208")) {
        } else if (event.type.equalsIgnoreCase("10")) {
        }
    }

    @Override
    public void onDanmakuDisconnected() {
        // Runs on the UI thread so the retry counters and chat views are only touched there.
        CameraActivity2.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For the 1st disconnect retryCount goes 0 to 1 with no message; for the 2nd to
                // 4th (count 1 to 3) a reconnect notice is shown; on the 5th the count resets to
                // 0, and the address is refetched once, and only once since addressRetryCount is
                // never reset, after which the failure notice is shown.
                if (retryCount == 0) {
                    ++retryCount;
                } else if (retryCount <= 3) {
                    showDanmaku("正在重新连接弹幕服务器...");
                    ++retryCount;
                } else {
                    retryCount = 0;
                    if (addressRetryCount < 1) {
                        requestChatAddress();
                        ++addressRetryCount;
                        showDanmaku("重新获取弹幕服务器地址...");
                        try {
                            DanmakuClient.getInstance().disconnect();
                        } catch (Exception e) {
                            Logger.d(CameraActivity2.logTag, e.toString());
                        }
                    } else {
                        showDanmaku("弹幕服务器连接失败，请退出直播间重试");
                        try {
                            DanmakuClient.getInstance().disconnect();
                        } catch (Exception e) {
                            Logger.d(CameraActivity2.logTag, e.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a system line to the chat list as a broadcast message; it needs danmakuAdapter and
     * controls, both set in initViews.
     */
    private void showDanmaku(String content) {
        danmakuAdapter.addMessage(content, "", DanmakuMessageTypes.MSG_BROADCAST, "", "");
        controls.scrollChatToBottom();
    }

    @Override
    public void onDanmakuConnected(String address) {
        CameraActivity2.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDanmaku("直播间弹幕连接成功");
            }
        });
    }

    @Override
    public void onDanmakuError(String error, Throwable throwable) {
        // Only errors whose text ends with errorSuffix and that are thrown as DanmakuException
        // trigger recovery; others are ignored.
        if (error.endsWith(errorSuffix) && throwable instanceof DanmakuException) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Disconnects, refetches room info through connectChatServer, and for the
                        // first three such errors also refetches the chat address; errorCount is
                        // never reset, so from the fourth error on only connectChatServer runs.
                        DanmakuClient.getInstance().disconnect();
                    } catch (Exception e) {
                        Logger.d(CameraActivity2.logTag, e.toString());
                    }
                    connectChatServer();
                    if (errorCount < 3) {
                        requestChatAddress();
                        showDanmaku("重新获取弹幕服务器地址...");
                    }
                    errorCount++;
                }
            });
        }
    }

    // ##############################
    // #### End of Chat Server
    // ##############################

    private void initPublisher() {
        // StreamPublisher is initialised before the delegate and audio settings and before
        // startPreview uses it.
        StreamPublisher.init(this);

        LivePublisher.setDelegate(this);

        // default audio setting
        int sampleRateInHz = 32000;
        // Sets mono capture at 32000 Hz through LivePublisher.
        int channelCount = 1;
        LivePublisher.setAudioParam(sampleRateInHz, channelCount);

        // enable denoise filter
        LivePublisher.setDenoiseEnable(true);

        // prepare camera
        StreamPublisher.startPreview(this, controls.cameraPreview, getWindowManager().getDefaultDisplay().getRotation(), 0);
        // Runs after the preview starts so StreamPublisher has a focus indicator for the live
        // camera.
        initFocusIndicator();
    }

    private void initViews() {

        boolean vertical = BeautyPrefs.isPortraitPref();
        // The stored preference is inverted: a true value gives landscape unless forceVertical is
        // set, and forceVertical true always gives portrait.
        vertical = !vertical;
        if (forceVertical) {
            vertical = forceVertical;
        }
        portrait = vertical;
        // The CameraControls constructor sets the screen orientation and inflates the portrait or
        // landscape overlay.
        controls = new CameraControls(this, vertical);

        danmakuAdapter = new ChatAdapter(this);
        danmakuAdapter.setFaces(faceList);
        controls.danmakuList.setAdapter(danmakuAdapter);
        danmakuAdapter.notifyDataSetChanged();

        giftAdapter = new GiftAdapter(this);
        controls.giftList.setAdapter(giftAdapter);
        giftAdapter.notifyDataSetChanged();
        bindListeners(this);
    }

    private void initUiHandler() {
        // Created on the main thread during onCreate, so this handler runs on the main looper
        // where views and toasts can be used.
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 512 stops publishing, resets the speed text and shows a long toast; 513
                    // stops publishing and shows a different toast.
                    case 512:
                        stopPublish();
                        controls.netSpeedText.setText("0KB/s");
                        Toast.makeText(getBaseContext(), "网络已断开，请重新尝试。", Toast.LENGTH_LONG).show();
                        break;
                    case 513:
                        stopPublish();
                        Toast.makeText(getBaseContext(), "启动录制引擎失败，请重新尝试。", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    // events reported by the stream engine
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 2000:
                    controls.setStartingState();
                    break;
                case 2001:
                    controls.setRecordingState();
                    break;
                case 2002:
                    // The relay sends a new Message, so the stop runs as its own message after the
                    // current one returns.
                    Bundle data = new Bundle();
                    Message msg1 = new Message();
                    msg1.what = 513;
                    msg1.setData(data);
                    uiHandler.sendMessage(msg1);
                    break;
                case 2005:
                    Bundle data1 = new Bundle();
                    Message msg2 = new Message();
                    msg2.what = 512;
                    msg2.setData(data1);
                    uiHandler.sendMessage(msg2);
                    break;
                case 2004:
                    StreamPublisher.stopRecord();
                    controls.setStoppedState();
                    controls.setReadyState();
                    break;
            }
        }
    };

    public void startPublish() {
        // The recording UI is shown before the preview check, so it stays even if no preview
        // exists.
        controls.setRecordingState();
        if (controls.cameraPreview != null) {
            publishing = true;
            String rtmpHost = UserSession.getInstance().getRoomInfo().rtmpHost;
            String streamKey = UserSession.getInstance().getRoomInfo().rtmpStreamName;
            // Host and stream name are joined with no separator, so rtmpHost must already end with
            // whatever the URL needs.
            String rtmpUrl = rtmpHost + streamKey;
            LiveConfig liveConfig = new LiveConfig();
            liveConfig.initDefaults();
            // The same LiveConfig defaults go to the encoder and to the startLive report; fps is
            // truncated by the int cast.
            LivePublisher.setVideoParam(liveConfig.width, liveConfig.height, (int) liveConfig.fps, liveConfig.bitrate, 1);
            LivePublishInfo info = new LivePublishInfo();
            info.bitrate = liveConfig.bitrate;
            info.fps = (int) liveConfig.fps;
            info.height = liveConfig.height;
            info.encodeType = 1;
            info.width = liveConfig.width;
            // Order: report the live start, start the RTMP push, then report stream data.
            LiveRepository.getInstance().startLive(getApplicationContext(), UserSession.getInstance().getUserId(), info);
            StreamPublisher.startPublish(rtmpUrl);
            LiveRepository.getInstance().reportStream(getApplicationContext(), getReportData());
        }
    }

    private void stopPublish() {
        // Called from several places (screen off, exit, engine failures, onDestroy); repeat calls
        // resend stopLive only while publishing is still true.
        if (controls.cameraPreview != null) {
            if (publishing)
                LiveRepository.getInstance().stopLive(getApplicationContext());
            StreamPublisher.stopPublish();
            StreamPublisher.stopRecord();
            controls.setStoppedState();
            controls.setReadyState();
        }
        // Cleared even when there is no preview, so a later stopPublish never reports stopLive
        // twice.
        publishing = false;
    }

    private void showAudienceNumber(String number) {
        // Null or empty counts leave the current display unchanged.
        if (number != null && !number.isEmpty()) {
            controls.showAudienceCount(number);
        }
    }

    public class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Turning the screen off ends the broadcast and closes the activity.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopPublish();
                finish();
            }
        }
    }

    /**
     * Holds the views of the camera screen and switches them between start, ready, recording and
     * stopped states; initViews creates one instance per activity.
     */
    public class CameraControls implements CameraPreviewView.ZoomListener {
        public RelativeLayout rootLayout = null;
        public CameraPreviewView cameraPreview = null;

        public ListView danmakuList = null;
        public ListView giftList = null;

        public LinearLayout startLiveLayout = null;
        public LinearLayout personNumLayout = null;

        public TextView audienceNumberText = null;
        public ImageButton danmakuSwitch = null;
        public ImageButton frontSwitch = null;
        public ImageButton flashSwitch = null;
        public Button recordButton = null;
        public ImageButton shareButton = null;
        public DrawingView drawingView = null;
        public TextView netSpeedText = null;

        /**
         * Times of the last touch on each list; auto-scroll waits until the user has left the list
         * alone for a while.
         */
        private long lastChatTouch = 0;
        private long lastGiftTouch = 0;
        public boolean flag = false;
        public SharePanel shareView = null;
        private Button giftBoardButton = null;

        public CameraControls(Activity activity, boolean vertical) {
            // setupLayout must run first, because it adds the preview and inflates the overlay
            // whose views are found below.
            setupLayout(activity, vertical);
            audienceNumberText = (TextView) activity.findViewById(R.id.text_audience_number);
            startLiveLayout = (LinearLayout) activity.findViewById(R.id.layout_start_live);
            personNumLayout = (LinearLayout) activity.findViewById(R.id.layout_person_num);

            danmakuList = (ListView) activity.findViewById(R.id.lv_chat);
            // Returns false so the list still handles the touch and scrolls; only the time is
            // recorded.
            danmakuList.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    lastChatTouch = System.currentTimeMillis();
                    return false;
                }
            });

            giftList = (ListView) activity.findViewById(R.id.listview_gift);
            giftList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    lastGiftTouch = System.currentTimeMillis();
                    return false;
                }
            });

            giftBoardButton = (Button) activity.findViewById(R.id.gift_board_list_v);
            giftBoardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGiftRank(true);
                }
            });
            this.danmakuSwitch = (ImageButton) activity.findViewById(R.id.btn_switch_danmaku);
            this.frontSwitch = (ImageButton) activity.findViewById(R.id.btn_switch_front);
            this.flashSwitch = (ImageButton) activity.findViewById(R.id.btn_switch_flashlight);
            this.recordButton = (Button) activity.findViewById(R.id.btn_start_record);
            this.drawingView = (DrawingView) activity.findViewById(R.id.drawingview);
            this.netSpeedText = (TextView) activity.findViewById(R.id.netspeed);
            this.shareButton = (ImageButton) activity.findViewById(R.id.btn_share);
            // getApplication and findViewById here are the outer activity's methods.
            PandaApplication application = (PandaApplication) getApplication();
            shareView = new SharePanel(activity, findViewById(R.id.share_platform_root_layout),
                    application.getShareInfo());
            shareView.setListener(qqShareListener);
            // The guide view is shown only while the flag is true, and the flag is cleared first,
            // so it appears on one launch.
            if (BeautyPrefs.isRoomManagerGuideShown()) {
                BeautyPrefs.setRoomManagerGuideShown(false);
                activity.findViewById(R.id.roommanager_guide).setVisibility(View.VISIBLE);
            }
        }

        public void setupLayout(Activity activity, boolean vertical) {

            rootLayout = (RelativeLayout) activity.findViewById(R.id.layout_root);
            // The preview is added before the overlay, so the overlay, added later, draws above
            // it.
            setupCameraPreview(activity);

            LayoutInflater layoutInflater = activity.getLayoutInflater();
            if (vertical) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                View cameraLayout = layoutInflater.inflate(R.layout.view_camera_vertical, null);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				rootLayout.addView(cameraLayout, param);
				// The overlay passes its touches to the preview, whose own handling reports zoom
				// back through this class.
				cameraLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return cameraPreview.onTouchEvent(event);
					}
				});
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                View cameraLayout = layoutInflater.inflate(R.layout.view_camera_horizontal, null);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				rootLayout.addView(cameraLayout, param);
				cameraLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return cameraPreview.onTouchEvent(event);
					}
				});
            }
        }

        public void setupCameraPreview(Activity activity) {
            // Removes an earlier preview, so calling this again leaves one preview in rootLayout.
            if (cameraPreview != null) {
                this.rootLayout.removeView(cameraPreview);
                cameraPreview = null;
            }
            LiveConfig liveConfig = new LiveConfig();
            liveConfig.initDefaults();
            cameraPreview = new CameraPreviewView(activity);
            cameraPreview.setZoomListener(this);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(cameraPreview, param);
        }

        // ################################
        // ###### ZoomListener methods
        // #############################
        @Override
        public void onZoom(float zoom) {
            // Highlights the drawing view with the current zoom factor; start uses 1.0 and end
            // turns the highlight off.
            drawingView.setHighlight(true, zoom);
            drawingView.invalidate();
        }

        @Override
        public void onZoomStart() {
            drawingView.setHighlight(true, 1.0f);
            drawingView.invalidate();
        }

        @Override
        public void onZoomEnd() {
            drawingView.setHighlight(false, 1.0f);
            drawingView.invalidate();
        }

        // ################################
        // ###### UI state methods
        // #############################
        public void setStartingState() {
            shareView.setVisibility(View.VISIBLE);
            startLiveLayout.setVisibility(View.VISIBLE);
            recordButton.setEnabled(false);
            recordButton.setText(R.string.status_notify_start);
        }

        public void setReadyState() {
            shareView.setVisibility(View.VISIBLE);
            startLiveLayout.setVisibility(View.VISIBLE);
            recordButton.setEnabled(true);
            recordButton.setText(R.string.start_record);
        }

        /**
         * Hides the start controls, the record button and the audience count during a broadcast.
         */
        public void setRecordingState() {
            shareView.setVisibility(View.GONE);
            startLiveLayout.setVisibility(View.GONE);
            recordButton.setText(R.string.status_notify_recording);
            recordButton.setVisibility(View.GONE);
            personNumLayout.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }

        /**
         * stopPublish calls this and then setReadyState, so after a stop the button is visible,
         * enabled and shows the start text.
         */
        public void setStoppedState() {
            shareView.setVisibility(View.VISIBLE);
            startLiveLayout.setVisibility(View.VISIBLE);
            recordButton.setText(R.string.start_record);
            recordButton.setVisibility(View.VISIBLE);
            personNumLayout.setVisibility(View.GONE);
        }
        // ################################
        // ###### UI methods
        // #############################

        public void showAudienceCount(String strNumber) {
            // Parses the raw count and reformats it with NumberFormatter before putting it into
            // the audience_number string.
            String content = String.format(getResources().getString(R.string.audience_number),
                    NumberFormatter.format(NumberFormatter.parse(strNumber)));
            personNumLayout.setVisibility(View.VISIBLE);
            audienceNumberText.setText(content);
        }

        /**
         * Shows or hides the chat and gift lists together and swaps the switch icon to match.
         */
        public void setDanmakuVisible(boolean on) {
            if (on) {
                danmakuList.setVisibility(View.VISIBLE);
                giftList.setVisibility(View.VISIBLE);
                danmakuSwitch.setBackground(getResources().getDrawable(R.drawable.button_open_danmu));
            } else {
                danmakuList.setVisibility(View.GONE);
                giftList.setVisibility(View.GONE);
                danmakuSwitch.setBackground(getResources().getDrawable(R.drawable.button_close_danmu));
            }
        }

        public void scrollChatToBottom() {
            long now = System.currentTimeMillis();
            // Integer division makes this require at least 3000 ms since the last touch: 2999 ms
            // gives 2 and does not scroll, 3000 ms gives 3 and scrolls.
            if ((now - lastChatTouch) / 1000 > 2) {
                danmakuList.setSelection(danmakuList.getCount() - 1);
            }
        }

        public void scrollGiftToBottom() {
            long now = System.currentTimeMillis();
            if ((now - lastGiftTouch) / 1000 > 2) {
                giftList.setSelection(giftList.getCount() - 1);
            }
        }
    }

    // ##############################
    // #### Event handlers
    // ##############################

    @Override
    public void onManageUser(final String managerId, String managerName, boolean isManager, final String roomId) {
        // Only manager users get the dialog; for others the call does nothing.
        if (isManager) {
            final RoomManagerDialog roomManageDialog = new RoomManagerDialog(this, managerId, roomId);
            roomManageDialog.setNickname(managerName);
            roomManageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The dialog's action picks the request on dismiss: 3 sets manager, 1 cancels
                    // a ban, 0 bans, 4 cancels manager; any other value sends nothing.
                    if (roomManageDialog.action == 3) {
                        GiftRankRepository.getInstance().setManager(getApplicationContext(), UserSession.getInstance().getUserId(), managerId, new GiftRankRepository.SetManagerCallback() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getBaseContext(), "设置房管成功！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                Toast.makeText(getBaseContext(), "设置房管失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (roomManageDialog.action == 1) {
                        GiftRankRepository.getInstance().cancelBan(getApplicationContext(), UserSession.getInstance().getUserId(), managerId, new GiftRankRepository.CancelBanCallback() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getBaseContext(), "取消禁言成功！", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                Toast.makeText(getBaseContext(), "取消禁言失败！", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (roomManageDialog.action == 0) {
                        GiftRankRepository.getInstance().ban(getApplicationContext(), UserSession.getInstance().getUserId(), managerId, new GiftRankRepository.BanCallback() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getBaseContext(), "设置禁言成功！", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                Toast.makeText(getBaseContext(), "设置禁言失败！", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (roomManageDialog.action == 4) {
                        GiftRankRepository.getInstance().cancelManager(getApplicationContext(), 60, UserSession.getInstance().getUserId(), managerId, new GiftRankRepository.CancelManagerCallback() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getBaseContext(), "取消房管成功！", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                Toast.makeText(getBaseContext(), "取消房管失败！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
            roomManageDialog.show();
        }
    }

    public void onClickRoomManager(View sender) {
        // Hides the room-manager guide view when tapped.
        sender.setVisibility(View.GONE);
    }

    public void onSwitchDanmaku(View sender) {
        // Flips and saves the stored preference, then shows or hides the lists to match.
        boolean visible = BeautyPrefs.isDanmakuOn();
        visible = !visible;
        BeautyPrefs.setDanmakuOn(visible);
        controls.setDanmakuVisible(visible);
    }

    public void onBtnStart(View sender) {
        // The switch becomes visible even if the network check below fails.
        controls.danmakuSwitch.setVisibility(View.VISIBLE);// 开始直播才能控制弹幕显示
        String errorMsg = NetworkChecker.checkNetwork(getBaseContext());
        // An empty string from checkNetwork means the network is usable; anything else is shown as
        // the error.
        if (!errorMsg.equals("")) {
            Toast.makeText(getBaseContext(), errorMsg, Toast.LENGTH_LONG).show();
        } else {
            controls.setStartingState();
            // On success the stream starts before the chat setup; startPublish reads the host and
            // stream name from UserSession, not from these callback arguments.
            UserSession.getInstance().requestStream(getApplicationContext(), new UserSession.StreamCallback() {
                @Override
                public void onSuccess(String ischeater, String rtmpStreamName, String rtmpHost) {
                    startPublish();
                    requestChatServer();
                }

                @Override
                public void onFailure(String code, String msg) {
                    controls.setReadyState();
                    Toast.makeText(CameraActivity2.this, getString(R.string.status_notify_getrtmp_failed, code), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The speed monitor starts on the first press whether or not the start succeeds.
        if (speedThread == null) {
            speedThread = new SpeedMonitorThread();
            speedThread.start();
        }
    }

    private void connectChatServer() {
        // no chat config yet
        if (danmakuConfig == null) {
            chatConnected = false;
            return;
        }
        LiveRepository.getInstance().fetchRoomInfo(getApplicationContext(),
                danmakuConfig.roomId, danmakuConfig.host,
                danmakuConfig.uid, danmakuConfig.token, new LiveRepository.LiveInfoCallback() {
                    @Override
                    public void onSuccess(RoomInfo result) {
                        // Success marks the chat as connected and sets it up from the room info;
                        // failure falls back to requestChatAddress.
                        chatConnected = true;
                        initChat(result);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        chatConnected = false;
                        requestChatAddress();
                    }
                });
    }

    /**
     * Retry counters shared by the disconnect and error handlers; only retryCount is ever reset in
     * this class.
     */
    private int retryCount = 0;
    private int addressRetryCount = 0;
    private int errorCount = 0;

    private void requestChatServer() {
        // A failed config fetch is not retried here, so chat stays unconnected until another path
        // calls it.
        LiveRepository.getInstance().fetchChatConfig(getApplicationContext(), new LiveRepository.ChatConfigCallback() {
            @Override
            public void onSuccess(ChatConfig result) {
                danmakuConfig = result;
                connectChatServer();
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }

    private void requestChatAddress() {
        // Uses the fields of danmakuConfig and passes the room info to connectChat; failures are
        // ignored.
        LiveRepository.getInstance().fetchRoomInfo(getApplicationContext(), danmakuConfig.roomId, danmakuConfig.host, danmakuConfig.uid, danmakuConfig.token, new LiveRepository.StreamAddressCallback() {
            @Override
            public void onSuccess(RoomInfo result) {
                connectChat(result);
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }

    public void onSwitchFront(View sender) {
        // The flash button is disabled during the switch and enabled again only when switchCamera
        // returns 0, which also restores the flash if it was on.
        controls.flashSwitch.setEnabled(false);
        int cameraFacing = StreamPublisher.switchCamera(getWindowManager().getDefaultDisplay().getRotation());
        if (cameraFacing == 0) {
            controls.flashSwitch.setEnabled(true);
            if (flashlightOn) {
                controls.flashSwitch.setBackground(getResources().getDrawable(R.drawable.button_open_flash));
                StreamPublisher.setFlashlight(true);
            }
        } else {
            controls.flashSwitch.setBackground(getResources().getDrawable(R.drawable.button_close_flash));
        }
    }

    public void onSwitchFlashlight(View sender) {
        // Toggles the stored flag, the icon and the hardware flash together.
        if (flashlightOn) {
            flashlightOn = false;
            controls.flashSwitch.setBackground(getResources().getDrawable(R.drawable.button_close_flash));
            StreamPublisher.setFlashlight(false);
        } else {
            flashlightOn = true;
            controls.flashSwitch.setBackground(getResources().getDrawable(R.drawable.button_open_flash));
            StreamPublisher.setFlashlight(true);
        }
    }

    public boolean popBackStack() {
        // Returns true only when a back-stack entry was popped.
        return fragmentManager.popBackStackImmediate();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the gift-rank fragment; with nothing to pop it opens the exit dialog.
        if (isFinishing() || popBackStack()) {
            return;
        }
        onCloseView(null);
    }

    public void onSwitchEngine(View view) {
        // Stops the current stream before opening CameraActivity3 and closing this one.
        stopPublish();
        Intent intent = new Intent(this, CameraActivity3.class);
        startActivity(intent);
        finish();
    }


    public void onCloseView(View sender) {

        if (!isFinishing()) {
            final ExitConfirmDialog dialog = new ExitConfirmDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    // Only result 1 from the dialog stops the stream and closes the activity; any
                    // other dismissal keeps broadcasting.
                    if (dialog.result == 1) {
                        stopPublish();
                        finish();
                    }
                }
            });
            if (!isFinishing() && dialog != null) {
                dialog.show();
            }
        }

    }

    protected void initFocusIndicator() {
        if (focusIndicatorLayout == null) {
            // The focus indicator view is looked up once and passed to StreamPublisher.
            focusIndicatorLayout = (BaseCameraActivity) findViewById(R.id.focus_indicator_rotate_layout);
            focusIndicatorLayout.findViewById(R.id.focus_indicator);
            StreamPublisher.setFocusIndicator(focusIndicatorLayout);
        }
    }

    @Override
    public void onEventCallback(int event, String msg) {
        // Posting the code to messageHandler moves the handling onto the main looper, where views
        // can be changed.
        messageHandler.sendEmptyMessage(event);
    }

    // measures the upload speed once a second
    class SpeedMonitorThread extends Thread {
        /**
         * Transmit byte count at the previous sample, used to work out the bytes sent in the last
         * second.
         */
        private long lastTxBytes = 0;
        private Runnable speedRunnable = null;

        @Override
        public void run() {
            setName("WorkThread");
            // Looper.prepare must come before new Handler, so the handler is bound to this
            // thread's looper.
            Looper.prepare();
            workerHandler = new Handler();
            lastTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());

            speedRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reschedules itself first, so sampling continues every second until the
                    // looper quits.
                    workerHandler.postDelayed(speedRunnable, 1000);

                    long diff = TrafficStats.getUidTxBytes(android.os.Process.myUid()) - lastTxBytes;
                    lastTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());

                    final long timeDiff = 1;
                    // The interval is taken as exactly one second, so bytes are divided by 1024
                    // only: 51200 bytes sent gives 50 KB/s.
                    final long total = diff / timeDiff / 1024;

                    CameraActivity2.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controls.netSpeedText.setText(total + "KB/s");
                        }
                    });
                }
            };
            // The first sample runs one second after start; Looper.loop blocks until onDestroy
            // quits the looper.
            workerHandler.postDelayed(speedRunnable, 1000);
            Looper.loop();
        }
    }

    /**
     * Receives share results; a completed share posts a LiveStateEvent that onEventMainThread
     * handles, and errors show a toast with the error message.
     */
    public IUiListener qqShareListener = new IUiListener() {
        private String tag = "QQQQIUiListener";

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NetLog.debug(tag, "onCancel");
                }
            });
        }

        @Override
        public void onComplete(final Object o) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new LiveStateEvent(true, true));
                    if (o != null) {
                        NetLog.debug(tag, "onComplete:\n" + o.toString());
                    }
                }
            });
        }

        @Override
        public void onError(final UiError uiError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uiError != null) {
                        ToastHelper.show(CameraActivity2.this, getResources().getString(R.string.share_to_qq_failed) + uiError.errorMessage);
                        NetLog.debug(tag, "onError");

                        NetLog.debug(tag, uiError.errorMessage + "");
                        NetLog.debug(tag, uiError.errorCode + "");
                        NetLog.debug(tag, uiError.errorDetail);
                    }
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NetLog.debug("onActivityResult", "requestCode:" + requestCode);
        // Results of both request codes post the same LiveStateEvent as a completed share; other
        // codes are ignored.
        switch (requestCode) {
            case 10103:
                EventBus.getDefault().post(new LiveStateEvent(true, true));
                NetLog.debug("onActivityResult", "QQ和QQ空间分享结束后");
                break;
            case 765:
                EventBus.getDefault().post(new LiveStateEvent(true, true));
                NetLog.debug("onActivityResult", "微博分享结束");
                break;
            default:
                break;
        }
    }
}
