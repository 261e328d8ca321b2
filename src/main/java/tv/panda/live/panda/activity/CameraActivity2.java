/*
 * Runs a camera live-broadcast screen with a camera preview, publishing to an RTMP URL, a chat and
 * gift overlay, and room-management dialogs. The start button triggers the main flow: onBtnStart
 * checks the network and fetches an RTMP address, then startStream publishes while
 * fetchChatSignInfo, fetchChatInfo and connectChat set up chat, with backup chat addresses as a
 * fallback. Publisher events come in through onEventCallback into messageHandler, which forwards
 * two failure cases to uiHandler, and both of those end in stopStream. The screen-off receiver,
 * the close dialog and the engine switch also lead to stopStream. Room messages arrive in
 * onMessage and fill the chat and gift lists held by CameraPanel. NetSpeedThread shows the upload
 * rate once per second.
 */
package tv.panda.live.panda.activity;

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

import danmaku.client.DanmakuClient;
import danmaku.client.DanmakuConnectException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.panda.live.biz.bean.ChatServerInfo;
import tv.panda.live.biz.bean.ChatSignInfo;
import tv.panda.live.biz.bean.StreamQuality;
import tv.panda.live.biz.bean.stream.StreamParams;
import tv.panda.live.biz.manager.RoomManagerApi;
import tv.panda.live.biz.account.LiveSessionManager;
import tv.panda.live.biz.stream.StreamApi;
import tv.panda.live.log.Logger;
import tv.panda.live.panda.EventCallback;
import tv.panda.live.panda.R;
import tv.panda.live.panda.RoomEventListener;
import tv.panda.live.panda.message.MessageTypes;
import tv.panda.live.panda.message.RoomMessage;
import tv.panda.live.panda.message.RoomMessageListener;
import tv.panda.live.panda.giftrank.GiftRankFragment;
import tv.panda.live.panda.pili.CameraActivity3;
import tv.panda.live.panda.pili.PiliFocusIndicator;
import tv.panda.live.panda.view.ChatListAdapter;
import tv.panda.live.panda.view.DrawingView;
import tv.panda.live.panda.view.GiftAdapter;
import tv.panda.live.panda.view.RoomManagerDialog;
import tv.panda.live.res.view.CloseLiveDialog;
import tv.panda.live.xy.share.SharePanel;
import tv.panda.live.util.ClickUtils;
import tv.panda.live.util.LiveSettings;
import tv.panda.live.util.LiveStateManager;
import tv.panda.live.util.NetworkUtil;
import tv.panda.live.util.NumberUtils;
import tv.panda.live.util.event.StartLiveEvent;

/**
 * The activity is its own publisher delegate, room message listener, room event listener and
 * publisher event callback. Setup happens in onCreate and teardown in onDestroy.
 */
public class CameraActivity2 extends LiveRoomActivity implements LivePublisher.LivePublishDelegate, RoomMessageListener, RoomEventListener, EventCallback {
    private static final String TAG = CameraActivity2.class.getSimpleName();

    private FragmentManager fragmentManager;

    private GiftRankFragment giftRankFragment;

    /**
     * Written by initViews. Because it is static, it keeps the last chosen orientation after this
     * activity is gone.
     */
    public static boolean isVertical = true; //是否是竖屏
    private ScreenOffReceiver screenOffReceiver;
    private String roomId;
    private CameraPanel panel = null;
    private ChatListAdapter giftListAdapter = null;
    private GiftAdapter giftComboView = null;
    /**
     * Set true only when the primary chat info request succeeds. handleChatInfo reads it to decide
     * whether backup addresses are connected directly or go through connectChat.
     */
    private boolean chatReady = false;

    private Handler uiHandler = null;
    boolean flashlightOn = false;
    private long lastTime = 0;

    /**
     * Created inside NetSpeedThread.run on that thread, so it stays null until the thread has
     * started. onDestroy checks for null before quitting its looper.
     */
    private Handler workHandler = null;
    private NetSpeedThread workThread = null;

    /**
     * Set in startStream and cleared in stopStream. It gates the stop report, so only a stream
     * that was started gets a reportStreamStop call.
     */
    private boolean streaming = false;

    /**
     * Starts as an empty object and is replaced by the server's sign info in fetchChatSignInfo.
     * Its rid, appId, timestamp and sign fields sign both the primary and the backup chat address
     * requests.
     */
    private ChatSignInfo chatInfo = new ChatSignInfo();

    private boolean forceVertical = false; //由Intent指定是否强制竖屏
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            stopStream();
        }
    };

    /**
     * These are the escalation counters for chat reconnects. onDisconnected uses the first two and
     * onError uses retryCount.
     */
    private int reconnectCount = 0;
    private int backupConnectCount = 0;
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state is set to 1 here and set back to 0 in onDestroy.
        LiveStateManager.getInstance().setState(1);
        // Must be registered before any StartLiveEvent is posted, for example after a share
        // returns. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // When true, initViews uses portrait even if the saved setting is landscape. When false,
        // the saved setting decides.
        forceVertical = getIntent().getBooleanExtra("force_vertical", false);
        setContentView(R.layout.activity_camera);

        fragmentManager = getSupportFragmentManager();
        roomId = getRoomId();

        // The order matters. initViews builds the panel and its preview view, which initPublisher
        // hands to startPreview. initHandlers creates uiHandler, which the message handlers and
        // delayed starts post to.
        initViews();
        initHandlers();
        initRoom();
        initPublisher();

        // Registered only for ACTION_SCREEN_OFF. The receiver ends the broadcast, and onDestroy
        // unregisters it.
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, intentFilter);
    }

    /**
     * Returns an empty string when nobody is logged in, so the gift rank fragment is then given an
     * empty room id.
     */
    private String getRoomId() {
        return LiveSessionManager.getInstance().isLoggedIn() ? LiveSessionManager.getInstance().getRoomInfo().id :
                "";
    }

    public void showGiftRank(boolean show) {
        // Drops fast repeated taps, and skips committing a fragment while the activity is closing.
        if (ClickUtils.isFastClick() || isFinishing()) {
            return;
        }
        if (show) {
            // The fragment is created once and reused each time it is shown, so it keeps the room
            // id it got on first creation.
            if (giftRankFragment == null) {
                giftRankFragment = new GiftRankFragment();
                giftRankFragment.updateRoomState(roomId);
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.anim_top_in, R.anim.anim_top_out, R.anim.anim_top_in,
                    R.anim.anim_top_out);
            // Adding it to the back stack lets popGiftRank remove it on back before the close
            // dialog is offered. commitAllowingStateLoss lets the commit go through even after the
            // state has been saved.
            fragmentTransaction.replace(R.id.fragment_container_rank, giftRankFragment)
                    .addToBackStack("mGiftRankFragment").commitAllowingStateLoss();
        } else {
            // Hiding goes through onBackPressed. That pops the rank fragment if it is on the back
            // stack, and otherwise opens the close dialog.
            onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        LiveStateManager.getInstance().setState(0);
        EventBus.getDefault().unregister(this);
        // Drops pending posts such as the 1200 ms delayed start, so onBtnStart cannot run during
        // teardown.
        uiHandler.removeCallbacksAndMessages(null);
        releaseRoom();
        unregisterReceiver(screenOffReceiver);

        stopStream(); //停止推流
        DanmakuClient.getInstance().disconnect(); //关闭弹幕连接
        if (workHandler != null) {
            // Quitting the looper makes Looper.loop return in NetSpeedThread.run, which ends the
            // one-second speed updates and the thread.
            workHandler.getLooper().quit();
        }
        StreamPublisher.stop();
        StreamPublisher.reset();
        super.onDestroy();
    }

    /**
     * With the default EventBus thread mode this runs on the posting thread, and the posts shown
     * here come from the UI thread. Only start events act; events with start false are ignored. A
     * delayed event waits 1200 ms on uiHandler.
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
     * Adds the tip to the chat list as a broadcast line. The list then scrolls to the bottom
     * unless the user touched it in the last few seconds.
     */
    private void showTip(String tip) {
        giftListAdapter.addMessage(tip, "", MessageTypes.Type.MSG_BROADCAST, "", "");
        panel.scrollChatToBottom();
    }

    /**
     * Worked trace: the first call after a reset only bumps reconnectCount to 1. Calls two to
     * four, with counts 1 to 3, show the reconnect tip. The fifth call, at count 4, resets the
     * count to 0 and, the first time only, fetches backup chat info and disconnects. After that,
     * each fifth call shows the final failure tip instead, because backupConnectCount is never
     * reset.
     */
    @Override
    public void onDisconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (reconnectCount == 0) {
                    reconnectCount++;
                } else if (reconnectCount <= 3) {
                    showTip("正在重新连接弹幕服务器...");
                    reconnectCount++;
                } else {
                    reconnectCount = 0;
                    if (backupConnectCount < 1) {
                        fetchBackupChatInfo();
                        backupConnectCount++;
                        showTip("重新获取弹幕服务器地址...");

                        try {
                            // A failing disconnect is only logged, so the tip and the counters are
                            // already updated either way.
                            DanmakuClient.getInstance().disconnect();
                        } catch (Exception e) {
                            Logger.debug(TAG, e.toString());
                        }
                    } else {
                        showTip("弹幕服务器连接失败，请退出直播间重试");
                        try {
                            DanmakuClient.getInstance().disconnect();
                        } catch (Exception e) {
                            Logger.debug(TAG, e.toString());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onConnected(String server) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTip("直播间弹幕连接成功");
            }
        });
    }

    @Override
    public void onError(String server, Throwable t) {
        // Only connect failures against a host ending with chatServerHost trigger a refetch. Other
        // errors are left to onDisconnected.
        if (server.endsWith(chatServerHost) && t instanceof DanmakuConnectException) {
            // Posted to uiHandler because it touches the chat list and retryCount. For retryCount
            // 0, 1 and 2 a backup fetch runs beside the primary refetch. From the fourth matching
            // error on, only the primary is refetched, since retryCount is never reset.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DanmakuClient.getInstance().disconnect();
                    } catch (Exception e) {
                        Logger.debug(TAG, e.toString());
                    }

                    // This reuses the chatInfo already stored. It connects through connectChat on
                    // success and falls back to the backup request on failure.
                    fetchChatInfo();

                    if (retryCount < 3) {
                        fetchBackupChatInfo();
                        showTip("重新获取弹幕服务器地址...");
                    }
                    retryCount++;
                }
            });
        }
    }

    /**
     * Holds the overlay views and the preview for the current orientation. It is built once in
     * initViews. The set*State methods switch control visibility for each stage: starting, ready,
     * recording and stopped.
     */
    public class CameraPanel implements CameraPreviewView.ZoomListener {
        public RelativeLayout rootLayout = null;
        public CameraPreviewView streamView = null;
        public ListView chatList = null;
        public ListView giftList = null;
        public LinearLayout startLayout = null;
        public LinearLayout personNumLayout = null;
        public TextView audienceNumberText = null;
        public ImageButton danmakuSwitch = null;
        public ImageButton frontSwitch = null;
        public ImageButton flashlightSwitch = null;
        public Button recordButton = null;
        public ImageButton shareButton = null;
        public DrawingView drawingView = null;
        public TextView netSpeedText = null;
        public boolean guideShown = false;
        public SharePanel sharePanel = null;
        private Button giftBoardButton = null;
        /**
         * Times of the last touch on each list, in milliseconds. The scroll methods read them so
         * auto-scroll pauses while the user is reading.
         */
        private long lastChatTouchTime = 0;
        private long lastGiftTouchTime = 0;

        public CameraPanel(Activity activity, boolean vertical) {
            // setupLayout runs first, so the preview and the inflated overlay are already in
            // layout_root when the views below are looked up.
            setupLayout(activity, vertical);
            audienceNumberText = (TextView) activity.findViewById(R.id.text_audience_number);
            startLayout = (LinearLayout) activity.findViewById(R.id.layout_start_live);
            personNumLayout = (LinearLayout) activity.findViewById(R.id.layout_person_num);
            chatList = (ListView) activity.findViewById(R.id.lv_chat);
            chatList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    lastChatTouchTime = System.currentTimeMillis();
                    // Returning false leaves the touch to the ListView, so scrolling still works
                    // while the time is recorded.
                    return false;
                }
            });
            giftList = (ListView) activity.findViewById(R.id.listview_gift);
            giftList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    lastGiftTouchTime = System.currentTimeMillis();
                    return false;
                }
            });
            giftBoardButton = (Button) activity.findViewById(R.id.gift_board_list_v);
            giftBoardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGiftRank(true);
                }
            });
            danmakuSwitch = (ImageButton) activity.findViewById(R.id.btn_switch_danmaku);
            frontSwitch = (ImageButton) activity.findViewById(R.id.btn_switch_front);
            flashlightSwitch = (ImageButton) activity.findViewById(R.id.btn_switch_flashlight);
            recordButton = (Button) activity.findViewById(R.id.btn_start_record);
            drawingView = (DrawingView) activity.findViewById(R.id.drawingview);
            netSpeedText = (TextView) activity.findViewById(R.id.netspeed);

            shareButton = (ImageButton) activity.findViewById(R.id.btn_share);
            String title = LiveStateManager.getInstance().getShareInfo();
            // The share panel lives in share_platform_root_layout. Its Tencent share callbacks go
            // to shareListener, whose completion starts the broadcast after a delay.
            sharePanel = new SharePanel(activity, CameraActivity2.this.findViewById(R.id.share_platform_root_layout));
            sharePanel.setShareContent(title, title);
            sharePanel.setTencentUiListener(shareListener);
            shareButton.setOnClickListener(v -> sharePanel.performShare());

            // Clearing the setting before showing the guide means it appears on only one launch.
            // onClickRoomManager hides it when it is tapped.
            if (LiveSettings.isRoomManagerGuideEnabled()) {
                LiveSettings.setRoomManagerGuideEnabled(false);
                activity.findViewById(R.id.roommanager_guide).setVisibility(View.VISIBLE);
            }
        }

        public void setupLayout(Activity activity, boolean vertical) {
            rootLayout = (RelativeLayout) activity.findViewById(R.id.layout_root);
            addStreamView(activity);   //先加入底部的预览界面，再加入上层的功能按钮
            LayoutInflater inflater = activity.getLayoutInflater();
            RelativeLayout.LayoutParams param = null;
            View rl = null;
            if (vertical) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                rl = inflater.inflate(R.layout.view_camera_vertical, null);
                param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                rootLayout.addView(rl, param);

                // The overlay covers the preview, so its touches are passed to streamView and the
                // pinch zoom still reaches the preview. Its result tells Android whether the touch
                // was consumed.
                rl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return streamView.onTouchEvent(motionEvent);
                    }
                });
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                rl = inflater.inflate(R.layout.view_camera_horizontal, null);
                param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                rootLayout.addView(rl, param);

                rl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return streamView.onTouchEvent(motionEvent);
                    }
                });
            }
        }

        /**
         * Any existing preview is removed before a new one is added, so two previews are not
         * stacked in rootLayout.
         */
        public void addStreamView(Activity activity) {
            if (streamView != null) {
                rootLayout.removeView(streamView);
                streamView = null;
            }
            StreamQuality settings = new StreamQuality();
            settings.load(); //initialize stream settings
            streamView = new CameraPreviewView(activity);
            // Zoom gestures call back into this panel's onZoom methods, which draw the zoom state
            // on drawingView.
            streamView.setZoomListener(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(streamView, param);
        }

        /**
         * Draws the current scale during a pinch. onZoomStart starts the drawing at 1.0, and
         * onZoomEnd turns it off.
         */
        @Override
        public void onZoom(float scale) {
            drawingView.setZoom(true, scale);
            drawingView.invalidate();
        }

        @Override
        public void onZoomStart() {
            drawingView.setZoom(true, 1.0f);
            drawingView.invalidate();
        }

        @Override
        public void onZoomEnd() {
            drawingView.setZoom(false, 1);
            drawingView.invalidate();
        }

        /**
         * Disables the record button while the RTMP address request is pending. setReadyState
         * enables it again after a failure or a stop.
         */
        public void setStartingState() {
            sharePanel.rootView.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.VISIBLE);
            recordButton.setEnabled(false);
            recordButton.setText(R.string.status_notify_start);
        }

        public void setReadyState() {
            sharePanel.rootView.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.VISIBLE);
            recordButton.setEnabled(true);
            recordButton.setText(R.string.start_record);
        }

        /**
         * Hides the start controls, share and the audience count. setAudienceNumber shows the
         * count again when the next count message arrives.
         */
        public void setRecordingState() {
            sharePanel.rootView.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
            recordButton.setText(R.string.status_notify_recording);
            recordButton.setVisibility(View.GONE);
            personNumLayout.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }

        /**
         * Leaves the record button's enabled state unchanged. stopStream calls setReadyState right
         * after this to enable it.
         */
        public void setStoppedState() {
            sharePanel.rootView.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.VISIBLE);
            recordButton.setText(R.string.start_record);
            recordButton.setVisibility(View.VISIBLE);
            personNumLayout.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
        }

        /**
         * The count string is parsed and reformatted, then put into the audience_number template.
         * The count layout is also made visible.
         */
        public void setAudienceNumber(String number) {
            String fomartter = getResources().getString(R.string.audience_number);
            String s = String.format(fomartter, NumberUtils.format(NumberUtils.parse(number)));
            personNumLayout.setVisibility(View.VISIBLE);
            audienceNumberText.setText(s);
        }

        public void setDanmakuVisible(boolean visible) {
            if (visible) {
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
         * Whole seconds since the last touch, using integer division. A touch 2999 ms ago gives 2,
         * so no scroll; one 3000 ms ago gives 3, so the list jumps to its last row.
         */
        public void scrollChatToBottom() {
            long interval = (System.currentTimeMillis() - lastChatTouchTime) / 1000;
            if (interval > 2) {
                chatList.setSelection(chatList.getCount() - 1);
            }
        }

        public void scrollGiftToBottom() {
            long interval = (System.currentTimeMillis() - lastGiftTouchTime) / 1000;
            if (interval > 2) {
                giftList.setSelection(giftList.getCount() - 1);
            }
        }
    }

    /**
     * Needs panel.streamView from initViews. The current display rotation is passed so the preview
     * matches the orientation chosen in setupLayout. The focus indicator is attached after the
     * preview starts.
     */
    private void initPublisher() {
        StreamPublisher.init(this);
        LivePublisher.setDelegate(this);
        LivePublisher.setAudioParam(32000, 1);
        LivePublisher.setDenoiseEnable(true);
        StreamPublisher.startPreview(this, panel.streamView, this.getWindowManager().getDefaultDisplay().getRotation(), 0);
        initFocusIndicator();
    }

    private void initViews() {
        // forceVertical can only force portrait; a false value leaves the saved setting in charge.
        boolean vertical = !LiveSettings.isHorizontal();
        if (forceVertical)
            vertical = forceVertical;
        isVertical = vertical;
        panel = new CameraPanel(this, vertical);

        // giftListAdapter backs the chat list, and giftComboView backs the gift list.
        giftListAdapter = new ChatListAdapter(this);
        panel.chatList.setAdapter(giftListAdapter);
        giftListAdapter.notifyDataSetChanged();
        giftComboView = new GiftAdapter(this);
        panel.giftList.setAdapter(giftComboView);
        giftComboView.notifyDataSetChanged();
        setRoomListener(this);
    }

    private void initHandlers() {
        // Created in onCreate with no looper argument, so it binds to the main looper and handles
        // messages on the UI thread. Message 512 comes from messageHandler case 2005 and 513 from
        // case 2002. Both stop the stream; 512 also resets the speed text.
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 512:
                        stopStream();
                        panel.netSpeedText.setText("0KB/s");
                        Toast.makeText(getBaseContext(),
                                "网络已断开，请重新尝试。", Toast.LENGTH_LONG).show();
                        break;
                    case 513:
                        stopStream();
                        Toast.makeText(getBaseContext(),
                                "启动录制引擎失败，请重新尝试。", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    public void startStream() {
        // The recording state is set even when there is no preview, in which case nothing is
        // published.
        panel.setRecordingState();

        if (panel.streamView != null) {
            streaming = true;
            // The publish URL is the room's rtmpUrl followed directly by its streamKey.
            final String rtmp = LiveSessionManager.getInstance().getRoomInfo().rtmpUrl + LiveSessionManager.getInstance().getRoomInfo().streamKey;

            final StreamQuality settings = new StreamQuality();
            settings.load();
            // The fps is cast to int, dropping any fraction, for example 29.97 becomes 29. The
            // same width, height, fps, bitrate and profile 1 are sent to the server in
            // StreamParams below.
            LivePublisher.setVideoParam(settings.width, settings.height, (int) settings.fps, settings.bitrate, 1);

            final StreamParams videoSettings = new StreamParams();
            videoSettings.bitrate = settings.bitrate;
            videoSettings.fps = (int) settings.fps;
            videoSettings.height = settings.height;
            videoSettings.profile = 1;
            videoSettings.width = settings.width;

            // The settings are uploaded first, then publishing starts, and the start is reported
            // after startPublish returns.
            StreamApi.getInstance().uploadVideoSettings(getApplicationContext(), LiveSessionManager.getInstance().getRoomId(), videoSettings);
            StreamPublisher.startPublish(rtmp);
            StreamApi.getInstance().reportStreamStart(getApplicationContext(), "CameraActivity2_startStream", getReportData());

        }
    }

    /**
     * The stop is reported only when streaming is true, so a second call does not report again.
     * The panel goes to stopped and then to ready, which re-enables the record button. streaming
     * is cleared even when there is no preview.
     */
    private void stopStream() {
        if (panel.streamView != null) {
            if (streaming) {
                StreamApi.getInstance().reportStreamStop(getApplicationContext(), "CameraActivity2_stopStream");
            }
            StreamPublisher.stop();
            StreamPublisher.reset();
            panel.setStoppedState();
            panel.setReadyState();
        }
        streaming = false;
    }

    /**
     * A null or empty count is ignored, so the count layout stays as it is.
     */
    private void showMessage(String message) {
        if (message != null && !message.isEmpty()) {
            panel.setAudienceNumber(message);
        }
    }

    /**
     * The flash button is disabled while the camera switches. A return of 0 re-enables it and
     * reapplies the flash if flashlightOn is set. Any other return shows the flash-off icon and
     * leaves the button disabled. flashlightOn is not changed, so switching back lights the flash
     * again.
     */
    public void onSwitchFront(View view) {
        panel.flashlightSwitch.setEnabled(false);
        int curCaptured = StreamPublisher.switchCamera(this.getWindowManager().getDefaultDisplay().getRotation());

        if (curCaptured == 0) {
            panel.flashlightSwitch.setEnabled(true);
            if (this.flashlightOn) {
                panel.flashlightSwitch.setBackground(getResources().getDrawable(R.drawable.button_open_flash));
                StreamPublisher.setFlashEnabled(true);
            }
        } else {
            panel.flashlightSwitch.setBackground(getResources().getDrawable(R.drawable.button_close_flash));
        }
    }

    /**
     * Toggles flashlightOn and the flash together. The flag is what onSwitchFront uses to restore
     * the flash after a camera switch.
     */
    public void onSwitchFlashlight(View view) {
        if (flashlightOn) {
            flashlightOn = false;
            panel.flashlightSwitch.setBackground(getResources().getDrawable(R.drawable.button_close_flash));
            StreamPublisher.setFlashEnabled(false);
        } else {
            flashlightOn = true;
            panel.flashlightSwitch.setBackground(getResources().getDrawable(R.drawable.button_open_flash));
            StreamPublisher.setFlashEnabled(true);
        }
    }

    /**
     * Returns true only when a back-stack entry was popped, which here means the gift rank
     * fragment was showing.
     */
    public boolean popGiftRank() {
        return fragmentManager.popBackStackImmediate();
    }

    /**
     * Back first closes the gift rank. Only with an empty back stack does it open the close-live
     * dialog.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing())
            return;
        if (!popGiftRank())
            onCloseView(null);
    }

    public void onSwitchEngine(View view) {
        // Stopping first reports the stop and releases the publisher before CameraActivity3 starts
        // and this screen finishes.
        stopStream();
        startActivity(new Intent(this, CameraActivity3.class));
        finish();
    }

    public void onCloseView(View view) {
        if (isFinishing())
            return;
        // Only a dialog result of 1 stops the stream and finishes. Any other dismissal leaves the
        // broadcast running.
        final CloseLiveDialog dialog = new CloseLiveDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                if (dialog.result == 1) {
                    stopStream();
                    finish();
                }
            }
        });
        if (!isFinishing() && dialog != null) {
            dialog.show();
        }
    }

    public void onClickRoomManager(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Flips the saved danmaku setting and applies it to both lists.
     */
    public void onSwitchDanmaku(View view) {
        boolean visible = !LiveSettings.isDanmakuOn();
        LiveSettings.setDanmakuOn(visible);
        panel.setDanmakuVisible(visible);
    }

    public void onBtnStart(View view) {
        // The danmaku switch is shown even when the network check fails below.
        panel.danmakuSwitch.setVisibility(View.VISIBLE);  //开播时显示弹幕开关按钮
        String error = NetworkUtil.getNetworkError(getBaseContext());
        // Any non-empty error string is shown as a toast, and the broadcast is not started.
        if (!error.equals("")) {
            Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
        } else {
            panel.setStartingState();
            // On success, publishing and chat setup start together; startStream builds its URL
            // from the session's room info. On failure the panel returns to ready and the error
            // code is shown.
            LiveSessionManager.getInstance().getRtmpAddress(getApplicationContext(), "CameraActivity2_getRTMPAddress", new LiveSessionManager.RtmpAddressCallback() {
                @Override
                public void onSuccess(String rtmpServerAddress, String rtmpSignature, String expireTime) {
                    startStream();
                    fetchChatSignInfo();
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    panel.setReadyState();
                    Toast.makeText(CameraActivity2.this, getString(R.string.status_notify_getrtmp_failed, errorCode), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The speed thread is started at most once per activity, on the first press, whether or
        // not the network check passed.
        if (workThread == null) {
            workThread = new NetSpeedThread();
            workThread.start();
        }
    }

    /**
     * With no sign info, chatReady is only cleared. Otherwise the primary chat address request
     * runs: success connects, failure falls back to the backup request.
     */
    private void fetchChatInfo() {
        if (chatInfo == null) {
            chatReady = false;
        } else {
            StreamApi.getInstance().getChatInfo(getApplicationContext(), "CameraActivity2_getChatInfo", chatInfo.rid,
                    chatInfo.appId, chatInfo.timestamp, chatInfo.sign, new StreamApi.ChatInfoCallback() {
                        @Override
                        public void onSuccess(ChatServerInfo chatInfo) {
                            // chatReady is set before connecting, so later backup results in
                            // handleChatInfo connect their addresses directly.
                            chatReady = true;
                            connectChat(chatInfo);
                        }

                        @Override
                        public void onFailure(String errorCode, String message) {
                            chatReady = false;
                            fetchBackupChatInfo();
                        }
                    });
        }
    }

    /**
     * Uses the room info id and the session room id. On failure nothing happens, and chat is not
     * set up by this path.
     */
    private void fetchChatSignInfo() {
        String roomId = LiveSessionManager.getInstance().getRoomInfo().id;
        String testUid = LiveSessionManager.getInstance().getRoomId();

        StreamApi.getInstance().getChatSignInfo(getApplicationContext(), "CameraActivity2_getChatSignInfo", roomId, testUid, new StreamApi.ChatSignInfoCallback() {

            @Override
            public void onSuccess(ChatSignInfo gotChatInfo) {
                // Stored before fetchChatInfo because both the primary and the backup requests
                // read its fields.
                chatInfo = gotChatInfo;
                fetchChatInfo();
            }

            @Override
            public void onFailure(String errorCode, String message) {
            }
        });
    }

    /**
     * A backup result goes through handleChatInfo. A failure is ignored.
     */
    private void fetchBackupChatInfo() {
        StreamApi.getInstance().getBackupChatInfo(getApplicationContext(), "CameraActivity2_getBackupChatInfo", chatInfo.rid, chatInfo.appId, chatInfo.timestamp, chatInfo.sign, new StreamApi.BackupChatInfoCallback() {
            @Override
            public void onSuccess(ChatServerInfo chatInfo) {
                handleChatInfo(chatInfo);
            }

            @Override
            public void onFailure(String errorCode, String message) {

            }
        });
    }

    /**
     * If the primary info already succeeded, the backup addresses are connected directly and
     * connect errors are only logged. Otherwise the normal connectChat path is used.
     */
    private void handleChatInfo(ChatServerInfo bcChatInfo) {
        if (chatReady) {
            String[] addresses = bcChatInfo.getAddresses();
            try {
                DanmakuClient.getInstance().connect(addresses);
            } catch (Exception e) {
                Logger.debug(TAG, e.toString());
            }
        } else {
            connectChat(bcChatInfo);
        }
    }

    /**
     * Messages are dropped until both adapters exist, and messages for any other room are ignored.
     * Type 1 is a chat line, 206 a special line, 306 a gift and 207 an audience count.
     */
    @Override
    public void onMessage(RoomMessage msg) {
        if (giftListAdapter == null || giftComboView == null) {
            return;
        }
        Logger.info(TAG, msg.toString());
        if (msg.roomId.equalsIgnoreCase(LiveSessionManager.getInstance().getRoomId()))
        {
            if (msg.type.equalsIgnoreCase("1")) {
                giftListAdapter.addMessage(msg.nickName, msg.content, msg.msgType, msg.userId, msg.identity);
                panel.scrollChatToBottom();
            } else if (msg.type.equalsIgnoreCase("206")) {
                giftListAdapter.addSpecialMessage(msg.nickName, msg.content, msg.msgType, msg.userId, msg.identity);
                panel.scrollChatToBottom();
            } else if (msg.type.equalsIgnoreCase("306")) {
                // An unparsable or non-positive count leaves the line as just the gift name. A
                // count of "5" gives the name, then the send_gift_combo text, then 5.
                int count = 0;
                try {
                    count = Integer.parseInt(msg.gift.count);
                } catch (Exception e) {
                }
                if (count > 0) {
                    String line = msg.gift.name + getResources().getString(R.string.send_gift_combo) + msg.gift.count;
                    giftComboView.addGift(msg.gift.name, msg.nickName, msg.gift.giftId, msg.msgType, msg.gift.getValue(),
                            line, msg.userId, msg.identity, msg.gift.level);
                } else {
                    giftComboView.addGift(msg.gift.name, msg.nickName, msg.gift.giftId, msg.msgType, msg.gift.getValue(),
                            msg.gift.name, msg.userId, msg.identity, msg.gift.level);
                }
                panel.scrollGiftToBottom();
            } else if (msg.type.equalsIgnoreCase("207")) { //人数广播消息
                showMessage(msg.content);
            } else if (msg.type.equalsIgnoreCase("208")) {

            } else if (msg.type.equalsIgnoreCase("10")) {

            }
        }
    }

    /**
     * The event type becomes the message's what value. messageHandler acts on 2000, 2001, 2002,
     * 2004 and 2005 and ignores everything else.
     */
    @Override
    public void onEventCallback(int type, String message) {
        messageHandler.sendEmptyMessage(type);
    }

    protected PiliFocusIndicator focusIndicatorLayout;

    /**
     * Looks up and attaches the indicator only once; later calls keep the first one.
     */
    protected void initFocusIndicator() {
        if (focusIndicatorLayout == null) {
            this.focusIndicatorLayout = (PiliFocusIndicator) findViewById(R.id.focus_indicator_rotate_layout);
            focusIndicatorLayout.findViewById(R.id.focus_indicator);
            StreamPublisher.setFocusIndicator(focusIndicatorLayout);
        }
    }

    /**
     * Created when the activity is constructed on the main thread, so it runs on the UI thread.
     * 2002 and 2005 are turned into uiHandler messages 513 and 512. 2004 resets the publisher and
     * panel directly, not through stopStream, so the streaming flag and the stop report are left
     * as they are.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2000:
                    panel.setStartingState();
                    break;
                case 2001:
                    panel.setRecordingState();
                    break;
                case 2002:
                    // The bundle is empty; uiHandler reads only the message's what value.
                    Bundle bundle = new Bundle();
                    Message message = new Message();
                    message.what = 513;
                    message.setData(bundle);
                    uiHandler.sendMessage(message);
                    break;
                case 2004:
                    StreamPublisher.reset();
                    panel.setStoppedState();
                    panel.setReadyState();
                    break;
                case 2005:
                    bundle = new Bundle();
                    message = new Message();
                    message.what = 512;
                    message.setData(bundle);
                    uiHandler.sendMessage(message);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A looper thread that measures this app's transmitted bytes every second and shows the rate
     * in netSpeedText. onDestroy ends it by quitting workHandler's looper.
     */
    class NetSpeedThread extends Thread {
        private long lastTxBytes = 0L;
        private Runnable speedTask = null;

        @Override
        public void run() {
            setName("WorkThread");
            Looper.prepare();
            // Looper.prepare must come before this Handler is created, so that workHandler posts
            // to this thread and not to the UI thread.
            workHandler = new Handler();
            this.lastTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            speedTask = new Runnable() {
                @Override
                public void run() {
                    // Reposting at the start keeps the one-second cycle running until the looper
                    // quits.
                    workHandler.postDelayed(speedTask, 1000);
                    long curTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
                    long reqBytes = curTxBytes - lastTxBytes;
                    lastTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
                    // The delay is one second, so bytes divided by 1024 give KB/s. For example,
                    // 307200 bytes sent since the last read shows "300KB/s".
                    final long speed = reqBytes / (1) / 1024;
                    // TextView updates must happen on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            panel.netSpeedText.setText(speed + "KB/s");
                        }
                    });
                }
            };
            workHandler.postDelayed(speedTask, 1000);
            Looper.loop();
        }
    }

    public class ScreenOffReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            // Screen off stops the stream, which reports the stop, and then closes the screen.
            if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
                stopStream();
                finish();
            }
        }
    }

    @Override
    public void onUserSelected(final String roomId, String targetId, boolean show, final String nickname) {
        if (show) {
            final RoomManagerDialog dialog = new RoomManagerDialog(this, roomId, nickname);
            dialog.setUserName(targetId);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dlg) {
                    if (dialog.result == 3) {
                        setRoomManager();
                    } else if (dialog.result == 1) {
                        removeForbid();
                    } else if (dialog.result == 0) {
                        forbidSpeak();
                    } else if (dialog.result == 4) {
                        removeRole();
                    }
                }

                private void setRoomManager() {
                    RoomManagerApi.getInstance().setRoomManager(getApplicationContext(), "CameraActivity2_setRoomManager", LiveSessionManager.getInstance().getRoomId(), roomId, new RoomManagerApi.SetManagerCallback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(getBaseContext(), "设置房管成功！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(String errCode, String message) {
                            Toast.makeText(getBaseContext(), "设置房管失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                private void removeForbid() {
                    RoomManagerApi.getInstance().removeForbid(getApplicationContext(), "CameraActivity2_removeForbid", LiveSessionManager.getInstance().getRoomId(), roomId, new RoomManagerApi.RemoveForbidCallback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(getBaseContext(), "取消禁言成功！", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(String errorCode, String message) {
                            Toast.makeText(getBaseContext(), "取消禁言失败！", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                private void forbidSpeak() {
                    RoomManagerApi.getInstance().forbidSpeak(getApplicationContext(), "CameraActivity2_forbidSpeak", LiveSessionManager.getInstance().getRoomId(), roomId, new RoomManagerApi.ForbidSpeakCallback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(getBaseContext(), "设置禁言成功！", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(String errorCode, String message) {
                            Toast.makeText(getBaseContext(), "设置禁言失败！", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                private void removeRole() {
                    RoomManagerApi.getInstance().removeRole(getApplicationContext(), "CameraActivity2_removeRole", 60, LiveSessionManager.getInstance().getRoomId(), roomId, new RoomManagerApi.RemoveRoleCallback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(getBaseContext(), "取消房管成功！", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(String errorCode, String message) {
                            Toast.makeText(getBaseContext(), "取消房管失败！", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    /**
     * Initialized when the activity is constructed, so it is ready before the CameraPanel
     * constructor in onCreate hands it to the share panel.
     */
    public IUiListener shareListener = new ShareListener(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("onActivityResult", "requestCode:" + requestCode);
        // Request codes 765 and 10103 post a delayed start event, so onEventMainThread starts the
        // broadcast 1200 ms later; each logs which share flow ended. Other codes are only logged.
        switch (requestCode) {
            case 765: {
                EventBus.getDefault().post(new StartLiveEvent(true, true));
                Logger.info("onActivityResult", "微博分享结束");
            }
            break;
            case 10103: {
                EventBus.getDefault().post(new StartLiveEvent(true, true));
                Logger.info("onActivityResult", "QQ和QQ空间分享结束后");
            }
            break;
            default:
                break;
        }
    }
}
