/*
 * Runs the broadcaster's live screen: a camera StreamView sits under several overlay views, and
 * the activity switches between them when those views post integer-coded messages to
 * messageHandler. On create it reports the device guid, starts statistics and builds the views.
 * When an anchor xid exists, it checks the anchor's rights, then loads room info, which fills the
 * prepare and streaming views and the share text. As the LiveCallback of its child views it
 * forwards stream controls to the StreamView and reports the start and end of a live session to
 * the server. Back presses, forbidden notices and stream errors all end or restart the screen
 * based on which overlay is visible.
 */
package tv.panda.live.broadcast.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pandatv.streamsdk.StickerEffect;
import com.pandatv.streamsdk.widget.StreamView;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import tv.panda.android.net.HttpClientHolder;
import tv.panda.android.net.request.RequestParams;
import tv.panda.live.broadcast.BeautyPrefs;
import tv.panda.live.broadcast.LoginActivity;
import tv.panda.live.broadcast.PandaApplication;
import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.UserInfo;
import tv.panda.live.broadcast.UserSession;
import tv.panda.live.broadcast.XySettingActivity;
import tv.panda.live.broadcast.api.AnchorAuthUtil;
import tv.panda.live.broadcast.api.live.StreamApi;
import tv.panda.live.broadcast.api.live.model.HostInfo;
import tv.panda.live.broadcast.api.live.model.RoomExtra;
import tv.panda.live.broadcast.api.live.model.RoomInfo2;
import tv.panda.live.broadcast.callback.LiveCallback;
import tv.panda.live.broadcast.config.LiveConfig;
import tv.panda.live.broadcast.event.LiveStateEvent;
import tv.panda.live.broadcast.service.BackgroundService;
import tv.panda.live.broadcast.statistics.LiveStatistics;
import tv.panda.live.broadcast.beauty.BeautyProcessor;
import tv.panda.live.broadcast.panel.LiveStatusPanel;
import tv.panda.live.broadcast.share.ShareDialog;
import tv.panda.live.broadcast.room.RoomDialog;
import tv.panda.live.broadcast.view.ExitConfirmDialog;
import tv.panda.live.broadcast.views.Agreement.AgreementView;
import tv.panda.live.broadcast.views.BeautySetting.BeautySettingView;
import tv.panda.live.broadcast.views.CloseStream.CloseStreamView;
import tv.panda.live.broadcast.views.ErrorStream.ErrorStreamView;
import tv.panda.live.broadcast.views.PrepareStream.PrepareStreamView;
import tv.panda.live.broadcast.views.StreamEnd.StreamEndView;
import tv.panda.live.broadcast.views.Streaming.StreamingView;
import tv.panda.live.broadcast.views.ad.ADWebView;
import tv.panda.live.broadcast.views.rank.XYRankView;
import tv.panda.live.broadcast.views.tiezhi.TieZhiView;
import tv.panda.logger.Logger;
import tv.panda.statistic.rbistatistics.util.DeviceInfo;

/**
 * Receives StreamView state and network-speed callbacks, serves as the control callback for its
 * child views, and takes forbidden notices from LiveStatistics, registered with addListener in
 * onCreate and passed to unregister in onDestroy.
 */
public class StreamActivity extends FragmentActivity implements StreamView.StreamStateListener, StreamView.StreamNetworkSpeedListener, LiveCallback, LiveStatistics.ForbiddenListener {

    private static final String logTag = StreamActivity.class.getSimpleName();

    /**
     * Static so it counts instances across the process; a restart by finish then startActivity can
     * create the new instance before the old one is destroyed, and the count keeps the live state
     * at 1 through that overlap.
     */
    private static int liveInstances = 0;

    private StreamView streamView;

    private PrepareStreamView prepareStreamView;

    private StreamingView streamingView;

    private TieZhiView tieZhiView;
    private XYRankView xyRankView;

    private AgreementView agreementView;

    private BeautySettingView beautySettingView;

    private CloseStreamView closeStreamView;

    private ErrorStreamView errorStreamView;

    private StreamEndView streamEndView;

    private ADWebView adWebView;

    private PandaApplication pandaApplication;

    /**
     * Time of the last back press that showed the exit toast; on the prepare screen a second press
     * within 2000 ms of it exits the app.
     */
    private long lastBackPressTime = 0;

    /**
     * Anchor xid read once in onCreate; an empty value skips authentication, and onForbidden
     * compares incoming xids against it.
     */
    private String hostXid;
    /**
     * Lets startLiveStatistics start statistics only once per activity and lets stopLiveStatistics
     * skip the stop when nothing was started; volatile makes a write visible to any thread that
     * reads it.
     */
    private volatile boolean started;

    /**
     * Starts true; toggleEncodingMirror flips it and pushes the new value to the StreamView.
     */
    private boolean encodingMirror = true;

    /**
     * Room from the last successful room load, null until then; loadShareText reuses it when
     * rebuilding the share content.
     */
    private RoomInfo2 xyRoomInfo;

    /**
     * Created once in initViews as a BeautyProcessor and given to both StreamView and TieZhiView,
     * so both work on the same sticker object.
     */
    private StickerEffect sticker;

    @Override
    public void onBackPressed() {
        // Same path as messages 203 and 1100, so every back action is decided in one place.
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews, because initViews hands it to the streaming view.
        hostXid = UserSession.getInstance().getAnchorInfo().xid;

        reportGuid();
        LiveStatistics.getInstance().init(getApplicationContext());

        setContentView(R.layout.activity_stream);
        // Must be set before initViews, which reads the platform from it for the prepare and error
        // views.
        pandaApplication = (PandaApplication) getApplication();
        // The live state is set to 1 for the life of this activity and reset to 0 when the last
        // live instance is destroyed.
        liveInstances++;
        pandaApplication.setLiveState(1);
        // Views must exist before authenticate, whose callbacks write into prepareStreamView,
        // streamingView and xyRankView.
        initViews();
        initStatusBar();
        // With no xid, no room info is loaded, and the share text keeps a random stock title with
        // an empty room name.
        if (!TextUtils.isEmpty(hostXid)) {
            authenticate();
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Only a launch coming from login starts the background service and the status panel.
            boolean isFromLogin = intent.getBooleanExtra(LoginActivity.fromLogin, false);
            if (isFromLogin) {
                startShareService();
            }
        }

        LiveStatistics.getInstance().addListener(this);
    }

    /**
     * Sends the device guid with no callback passed, so this method neither waits for nor handles
     * the response.
     */
    private void reportGuid() {
        String guid = DeviceInfo.getGuid(getApplicationContext());
        RequestParams params = new RequestParams();
        params.put("guid", guid, new boolean[]{true});
        HttpClientHolder.getInstance().execute(params);
    }

    /**
     * On KitKat and later the status bar is made translucent so content draws under it, and the
     * placeholder view is made visible to take its place; older versions leave both as the layout
     * has them.
     */
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.statusbar_dummy).setVisibility(View.VISIBLE);
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }
    }

    /**
     * Room info is loaded only after a successful check, so a failure leaves room info, share text
     * and the rank rid unset. A failure logs and shows a toast only when the server gave a
     * message.
     */
    private void authenticate() {
        StreamApi.getInstance().checkAuth(getApplicationContext(), new StreamApi.AuthCallback() {

            @Override
            public void onSuccess(String code, String msg) {
                loadRoomInfo();
            }

            @Override
            public void onFailure(String code, String msg) {
                Logger.error(logTag, "onFailure, code:" + code + ", msg:" + msg);
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(StreamActivity.this, getString(R.string.error_, msg, code), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * On success it caches the room, fills the prepare and streaming views, gives the rank view a
     * valid rid and shows a share with a random title. It then asks the server for share text,
     * which replaces that title if it arrives; roomExtra is not used.
     */
    private void loadRoomInfo() {
        StreamApi.getInstance().getRoomInfo(getApplicationContext(), hostXid, new StreamApi.RoomCallback() {

            @Override
            public void onFailure(String code, String msg) {
                Logger.error(logTag, "onFailure, code:" + code + ", msg:" + msg);
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(StreamActivity.this, getString(R.string.error_, msg, code), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(RoomInfo2 roomInfo, RoomExtra roomExtra, HostInfo hostInfo) {
                xyRoomInfo = roomInfo;

                prepareStreamView.setXYHostInfo(hostInfo);
                prepareStreamView.setXYRoomInfo(roomInfo);
                streamingView.showRoomInfo(roomInfo, hostInfo);
                applyRid(hostInfo);
                // Shows a fallback share at once, so the prepare view has text even if
                // loadShareText fails.
                showShare(roomInfo, null);
                loadShareText();
            }
        });
    }

    // Handles the UI events posted by the child views.
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 203:
                case 1100:
                    handleBack();
                    break;
                // Leaves the agreement for the prepare screen, the same state initViews sets when
                // no agreement is needed.
                case 1000:
                    agreementView.setVisibility(View.GONE);
                    prepareStreamView.setVisibility(View.VISIBLE);
                    prepareStreamView.scheduleTitleFocus();
                    break;
                // Switches from the prepare screen to the live screen and starts statistics; the
                // started flag keeps a repeated message from starting them twice.
                case 100:
                    prepareStreamView.setVisibility(View.GONE);

                    streamView.setVisibility(View.VISIBLE);
                    streamingView.setVisibility(View.VISIBLE);
                    closeStreamView.setVisibility(View.VISIBLE);
                    streamingView.onStreamStarted();

                    startLiveStatistics();

                    break;
                case 101:
                    finish();
                    break;
                case 102:
                    BeautyPrefs.setStreaming(false);
                    pandaApplication.logout(StreamActivity.this);
                    break;
                case 103: {
                    Intent settingIntent = new Intent(StreamActivity.this, XySettingActivity.class);
                    startActivity(settingIntent);
                    break;
                }
                // isVisible is read before the toggle, so controls come back exactly when the
                // panel is being hidden: a visible panel gives true, the panel goes GONE and
                // controls show.
                case 204:
                    boolean isVisible = beautySettingView.getVisibility() == View.VISIBLE;
                    beautySettingView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                    streamingView.setControlsVisible(isVisible);

                    break;
                case 900:
                    errorStreamView.setVisibility(View.GONE);
                    break;
                // Same pattern as the beauty panel: visibility is read before toggleVisibility, so
                // controls return when the panel closes.
                case 201:
                    boolean resultStatus = (tieZhiView.getVisibility() == View.VISIBLE);
                    streamingView.setControlsVisible(resultStatus);
                    tieZhiView.toggleVisibility();
                    break;

                case 202:
                    boolean rankStatus = (xyRankView.getVisibility() == View.VISIBLE);
                    streamingView.setControlsVisible(rankStatus);
                    xyRankView.toggleVisibility();
                    break;

                case 205:
                    new ShareDialog(StreamActivity.this).show();
                    break;
                case 206:
                    new RoomDialog(StreamActivity.this, hostXid).show();
                    break;
                // Logged-in users are logged out; otherwise the activity only finishes.
                case 1001:
                    if (UserSession.getInstance().isLoggedIn()) {
                        BeautyPrefs.setStreaming(false);
                        pandaApplication.logout(StreamActivity.this);
                    } else {
                        finish();
                    }
                    break;
                // The url and title come from the sender's bundle; the ad view stays over the
                // other views until handleBack hides it.
                case 1300:
                    String adLink = msg.getData().getString("url");
                    String adTitle = msg.getData().getString("title");
                    adWebView.loadUrl(adLink);
                    adWebView.setTitle(adTitle);
                    adWebView.setVisibility(View.VISIBLE);
                    break;
                // Finishing and relaunching with the same intent runs onCreate again with the same
                // extras, so the screen restarts at the agreement or prepare view.
                case 1200:
                    finish();
                    Intent intent = getIntent();
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    private void startLiveStatistics() {
        if (!started) {
            LiveStatistics.getInstance().start(hostXid);
            started = true;
        }

    }

    /**
     * started stays true after the stop, so a later startLiveStatistics call in this activity does
     * nothing.
     */
    private void stopLiveStatistics() {
        if (started) {
            LiveStatistics.getInstance().stop();
        }
    }

    /**
     * Sets the rank view's rid only for non-null host info whose rid AnchorAuthUtil accepts;
     * otherwise the rank view keeps whatever rid it had.
     */
    private void applyRid(HostInfo hostInfo) {
        if (null != hostInfo) {
            if (AnchorAuthUtil.isValidRid(hostInfo.rid)) {
                xyRankView.setRid(hostInfo.rid);
            }
        }
    }

    /**
     * Wires every overlay to messageHandler and sets the first visible state: stream and streaming
     * views hidden; sticker, rank and beauty panels gone; the agreement or the prepare screen
     * shown. The sticker is attached before the camera preview starts.
     */
    private void initViews() {
        streamView = (StreamView) findViewById(R.id.layout_stream);
        prepareStreamView = (PrepareStreamView) findViewById(R.id.preparestreamview);
        // Safe before streamingView is looked up, because showShare only touches
        // prepareStreamView, which is already assigned.
        showShare(null, null);
        prepareStreamView.setPlat(pandaApplication.getPlat());
        streamingView = (StreamingView) findViewById(R.id.streamingview);
        streamingView.setVisibility(View.GONE);
        prepareStreamView.setHandler(messageHandler);
        streamingView.setHandler(messageHandler);

        streamView.setVisibility(View.INVISIBLE);
        streamView.setStreamStateListener(this);
        streamView.setStreamNetworkSpeedListener(this);

        agreementView = (AgreementView) findViewById(R.id.agreementview);
        agreementView.setHandler(messageHandler);
        if (UserSession.getInstance().shouldShowAgreement()) {
            agreementView.setVisibility(View.VISIBLE);
        } else {
            prepareStreamView.setVisibility(View.VISIBLE);
            prepareStreamView.scheduleTitleFocus();
        }

        if (sticker == null) {
            sticker = new BeautyProcessor(this);
        }

        streamView.setSticker(sticker);
        streamView.setDebugEnabled(false);
        streamView.startPreview();

        closeStreamView = (CloseStreamView) findViewById(R.id.closestream);
        closeStreamView.setHandler(messageHandler);

        tieZhiView = (TieZhiView) findViewById(R.id.tie_zhi_view);
        tieZhiView.setVisibility(View.GONE);
        tieZhiView.setSticker(sticker);
        tieZhiView.setHandler(messageHandler);

        xyRankView = (XYRankView) findViewById(R.id.xy_rank_view);
        xyRankView.setVisibility(View.GONE);
        xyRankView.setHandler(messageHandler);

        beautySettingView = (BeautySettingView) findViewById(R.id.beautysettingview);
        beautySettingView.setVisibility(View.GONE);
        beautySettingView.setHandler(messageHandler);

        errorStreamView = (ErrorStreamView) findViewById(R.id.errorstreamview);
        errorStreamView.setHandler(messageHandler);
        errorStreamView.setPlat(pandaApplication.getPlat());

        streamEndView = (StreamEndView) findViewById(R.id.streamendview);
        streamEndView.setHandler(messageHandler);
        streamingView.setStreamView(streamView);
        streamingView.setXid(hostXid);
        adWebView = (ADWebView) findViewById(R.id.xy_live_room_ad_web_view);
    }

    /**
     * Asks for confirmation before ending a live. The result is read when the dialog is dismissed,
     * and only dialog.result equal to 1 stops the stream, reports the end and shows the end page.
     * isFinishing is checked again right before show, so a closing activity does not show the
     * dialog.
     */
    private void showEndDialog(final boolean isBackPressed) {
        if (!isFinishing()) {
            final ExitConfirmDialog dialog = new ExitConfirmDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dialog.result == 1) {
                        stopStream();
                        reportStreamEnd();
                        streamEndView.setVisibility(View.VISIBLE);
                        // Back on this end page restarts the activity through handleBack.
                        streamEndView.loadUrl("http://m.streaming.example/liveEnd.html");
                    }
                }
            });
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Picks the back action by what is on screen, checked in order: an open ad is closed first,
     * then the end page restarts the activity, then the session type decides. A logged-in user
     * logs out from the agreement, needs two presses to exit from the prepare screen, and gets the
     * end dialog elsewhere. A guest finishes from agreement or prepare and otherwise gets the end
     * dialog; with neither session type nothing happens.
     */
    private void handleBack() {
        if (adWebView.getVisibility() == View.VISIBLE) {
            adWebView.setVisibility(View.GONE);
        } else if (streamEndView.getVisibility() == View.VISIBLE) {
            finish();
            Intent intent = getIntent();
            startActivity(intent);
        } else if (UserSession.getInstance().isLoggedIn()) {
            if (agreementView.getVisibility() == View.VISIBLE) {
                BeautyPrefs.setStreaming(false);
                pandaApplication.logout(StreamActivity.this);
            } else if (prepareStreamView.getVisibility() == View.VISIBLE) {
                // With lastBackPressTime 0, a press at 10000 gives 10000 > 2000, so it toasts and
                // stores 10000; a press at 11500 gives 1500 and exits; one at 12500 gives 2500 and
                // toasts again.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    // Tells the user to press again to exit the program.
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    pandaApplication.exitApp(StreamActivity.this);
                }
            } else {
                showEndDialog(true);
            }
        } else if (UserSession.getInstance().isGuestLogin()) {
            if (prepareStreamView.getVisibility() == View.VISIBLE || agreementView.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                showEndDialog(true);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the activity returns from stopped, before onResume calls resumePreview.
        streamView.restartPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        streamView.resumePreview();
        MobclickAgent.onResume(this);
        // The screen is kept on only while resumed; onPause clears the flag.
        keepScreenOn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        streamView.pausePreview();
        MobclickAgent.onPause(this);
        allowScreenOff();
    }

    protected void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Stops statistics if they were started, releases the StreamView, and last drops pending
     * handler messages so no queued case runs against views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LiveStatistics.getInstance().unregister(this);
        // Pre-decrement: with one instance the count goes from 1 to 0 and the live state resets;
        // an overlapping restarted instance keeps it above zero, so the state stays 1.
        if (--liveInstances == 0) {
            ((PandaApplication) getApplication()).setLiveState(0);
        }
        stopLiveStatistics();
        streamView.release();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void startStream() {
        // Loads LiveConfig and applies frame rate, bitrate and size before startStream, so the
        // stream starts with them; fps is cast to int for the StreamView.
        LiveConfig config = new LiveConfig();
        config.load();
        streamView.setFps((int) config.fps);
        streamView.setBitrate(config.bitrate);
        streamView.setVideoSize(config.width, config.height);
        streamView.startStream();

        // Uses the session's user xid and room id, not hostXid from the anchor info; a failed
        // report only logs and the local stream keeps running.
        String xid = UserSession.getInstance().getUserInfo().xid;
        String rid = UserSession.getInstance().getRoomInfo().roomId;

        StreamApi.getInstance().startLive(getApplicationContext(), xid, rid, pandaApplication.getPlat(), new StreamApi.ReportCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String code, String msg) {
                Logger.error(logTag, "code:" + code + ", msg:" + msg);
            }
        });

    }

    /**
     * Stops only the local stream; callers that end the live also call reportStreamEnd.
     */
    public void stopStream() {
        streamView.stopStream();
    }

    @Override
    public void pauseStream() {
        streamView.pauseStream();
    }

    @Override
    public void setMuted(boolean muted) {
        streamView.setMuted(muted);
    }

    @Override
    public void resumeStream() {
        streamView.resumeStream();
    }

    @Override
    public void switchCamera() {
        streamView.switchCamera();
    }

    @Override
    public void setRtmpUrl(String url) {
        streamView.setRtmpUrl(url);
    }

    @Override
    public void setBeautyWhite(float score) {
        streamView.setBeautyWhite(score);
    }

    @Override
    public void setBeautyRed(float score) {
        streamView.setBeautyRed(score);
    }

    @Override
    public void setBeautySmooth(float score) {
        streamView.setBeautySmooth(score);
    }

    @Override
    public boolean toggleEncodingMirror() {
        // Returns the new state: the first call turns true into false and returns false.
        encodingMirror = !encodingMirror;
        streamView.setEncodingMirror(encodingMirror);
        return encodingMirror;
    }

    @Override
    public void onStreamReady() {

    }

    @Override
    public void onStreamError() {
        // The error view and the stop go through runOnUiThread because they touch views; message
        // 900 hides the error view again.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                errorStreamView.setVisibility(View.VISIBLE);
                stopStream();
            }
        });
    }

    @Override
    public void setFlashlightEnabled(boolean isEnable) {

        // Keeps the flashlight state the same on both the prepare and the streaming view.
        prepareStreamView.setFlashlightEnabled(isEnable);
        streamingView.setFlashlightEnabled(isEnable);

    }

    @Override
    public void setMirrorEnabled(int cameraId) {

        // Only passes the camera id to the streaming view; nothing else changes here.
        streamingView.setCameraId(cameraId);

    }

    @Override
    public void updateNetworkSpeed(int speed) {
        streamingView.updateNetworkSpeed(speed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("onActivityResult", "requestCode:" + requestCode);
        // Both request codes post LiveStateEvent(true, true) on the default EventBus after a share
        // flow returns, as the log text records; any other code is only logged.
        switch (requestCode) {
            case 765:
                EventBus.getDefault().post(new LiveStateEvent(true, true));
                Logger.info("onActivityResult", "微博分享结束");
                break;
            case 10103:
                EventBus.getDefault().post(new LiveStateEvent(true, true));
                Logger.info("onActivityResult", "QQ和QQ空间分享结束后");
                break;

            default:
                break;
        }
    }

    /**
     * Starts BackgroundService and shows LiveStatusPanel on the activity's root view with the
     * device guid; onCreate calls it only for launches from login.
     */
    private void startShareService() {
        Intent intent = new Intent(this, BackgroundService.class);
        startService(intent);
        LiveStatusPanel.getInstance().show(this, findViewById(R.id.activity_stream), DeviceInfo.getGuid(getApplicationContext()), R.drawable.ic_launcher, true);
    }

    /**
     * On success the share is rebuilt with the cached room, which is still null if room info has
     * not loaded; a failure keeps the fallback share already shown.
     */
    private void loadShareText() {
        StreamApi.getInstance().getShareText(getApplicationContext(), new StreamApi.ShareTextCallback() {

            @Override
            public void onSuccess(String shareContent) {
                showShare(xyRoomInfo, shareContent);
            }

            @Override
            public void onFailure(String code, String message) {

            }
        });
    }

    /**
     * An empty shareContent picks one of three stock titles: nextInt(3) returns 0, 1 or 2, and 2
     * falls to the else branch. The content fills in nickname and room name, with an empty string
     * for a null object or empty field; with no room yet, for example, only the nickname is
     * filled.
     */
    private void showShare(RoomInfo2 roomInfo, String shareContent) {
        String title = shareContent;
        if (TextUtils.isEmpty(title)) {
            int iRand = new Random().nextInt(3);
            if (0 == iRand) {
                title = getString(R.string.share_title_0);
            } else if (1 == iRand) {
                title = getString(R.string.share_title_1);
            } else {
                title = getString(R.string.share_title_2);
            }
        }

        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        String content = getString(R.string.share_content,
                null != userInfo && !TextUtils.isEmpty(userInfo.nickname) ? userInfo.nickname : "",
                null != roomInfo && !TextUtils.isEmpty(roomInfo.name) ? roomInfo.name : "");
        prepareStreamView.sharePlatform(title, content);
    }

    /**
     * Acts only when the forbidden xid is non-empty and equals hostXid; any other xid is logged
     * and ignored. It stops statistics and the stream, reports the end, and relaunches with the
     * original intent, so the user lands back on the agreement or prepare screen.
     */
    @Override
    public void onForbidden(String forbiddenXid, String endTime, String message) {
        Logger.info(logTag, "SocketMessage##forbidden, hostXid:" + hostXid + ", xid:" + forbiddenXid + ", endTime:" + endTime + ", reason:" + message);
        if (!TextUtils.isEmpty(forbiddenXid) && forbiddenXid.equals(hostXid)) {
            stopLiveStatistics();
            streamView.stopStream();
            reportStreamEnd();
            finish();
            Intent intent = getIntent();
            startActivity(intent);
        }
    }

    /**
     * Reports the end with the session's user xid and room id, the same pair startStream reports;
     * a failure only logs, and callers carry on with local teardown without waiting for it.
     */
    private void reportStreamEnd() {
        String xid = UserSession.getInstance().getUserInfo().xid;
        String rid = UserSession.getInstance().getRoomInfo().roomId;

        StreamApi.getInstance().stopLive(getApplicationContext(), xid, rid, pandaApplication.getPlat(), new StreamApi.ReportCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String code, String msg) {
                Logger.error(logTag, "code:" + code + ", msg:" + msg);
            }
        });

    }
}
