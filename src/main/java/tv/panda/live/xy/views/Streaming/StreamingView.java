/*
 * Builds the live-streaming control overlay: bottom buttons forward clicks to a StreamingListener,
 * and room and host data are packed into a bundle for XYRoomInfoView. A CQ game button keeps a
 * request count and opens a CQGameDialog that is created lazily. While attached, the view is
 * registered on EventBus and with XySocketManager, and socket callbacks are posted to the view's
 * thread before they touch views or the dialog. Location fixes and upload speed both feed
 * reportPushDelay: startLocating stamps a time, and the first speed update at least a minute later
 * reports the speed once. The listener should be set before users interact, because paint toggles
 * call it without a check.
 */
package tv.panda.live.xy.views.Streaming;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import fr.quentinklein.slt.LocationTracker;
import tv.panda.live.biz.bean.gift.HostInfo;
import tv.panda.live.biz.bean.gift.RoomInfo;
import tv.panda.live.biz.bean.sticker.StickerList;
import tv.panda.live.biz.bean.xycq.XycqUser;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.push.xingyan.XySocketManager;
import tv.panda.live.push.message.RequestUser;
import tv.panda.live.res.statistics.StatisticsReporter;
import tv.panda.live.util.DeviceUtil;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.util.FastClickUtil;
import tv.panda.live.util.GpsPrefs;
import tv.panda.live.xy.R;
import tv.panda.live.xy.activity.StreamActivity;
import tv.panda.live.xy.cq.CQGameDialog;
import tv.panda.live.xy.views.GuessAnim.AnimationEndEvent;
import tv.panda.live.xy.views.Help.HelpView;
import tv.panda.live.xy.views.Streaming.menu.MoreFeaturesWindow;
import tv.panda.live.xy.xyRoom.XYRoomInfoView;
import tv.panda.live.xy.xyRoom.XYRoomNeedInfoBean;
import tv.panda.session.AppSession;

public class StreamingView extends FrameLayout implements View.OnClickListener, XySocketManager.ForbidListener,
        XySocketManager.UserJoinListener, XySocketManager.UserLeaveListener, CQGameDialog.DialogListener,
        XYRoomInfoView.RoomClickCallBack {
    //布局
    private ImageView flashlightButton;

    private XYRoomInfoView roomInfoView;
    private MoreFeaturesWindow moreFeaturesWindow;
    protected Context context;
    /**
     * Flipped locally on each flashlight click and passed to the listener; it is never read back
     * from the camera.
     */
    private boolean flashlightOn = false;
    private TextView speedText;
    /**
     * Together with locating, this field is set by startLocating and consumed by setNetworkSpeed
     * to send one delayed speed report.
     */
    private long lastLocateTime = 0;
    private boolean locating = false;
    private HelpView helpView;
    private View controlBar;
    private View contentArea;
    private StreamingListener listener;
    private CheckBox paintCheckBox;
    /**
     * Set from the requestGameConfig result, it decides whether the CQ button and its tip may be
     * shown.
     */
    private boolean cqEnabled=false;
    private CQGameDialog cqWindow;
    /**
     * A single Runnable reused for every location fix, so removing and re-posting it keeps at most
     * one report pending.
     */
    PositionReporter positionReporter = new PositionReporter();
    /**
     * Count of CQ requests: onStartGame resets it to zero, onRequestUser adds one, and
     * refreshCqNumber replaces it with the server value.
     */
    private int cqNumber = 0;
    private TextView cqNumberText;
    private TextView cqButton;
    /**
     * Records the tip visibility that was requested; the tip is actually shown only while
     * cqEnabled is also true.
     */
    private boolean tipVisible = false;
    private LinearLayout cqTipLayout;
    private int tipMarginLeft;
    /**
     * Starts true so the CQ button opens the dialog before any AnimationEndEvent has arrived.
     */
    private boolean roundEnded=true;

    public StreamingView(Context context) {
        super(context);
        init(context);
    }

    public StreamingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StreamingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 构造方法走这里
     * 初始化布局
     */
    private void init(Context context) {
        if (!isInEditMode()) {
            this.context = context;
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.pl_libxy_view_streaming, this, true);
            flashlightButton = (ImageView) findViewById(R.id.ib_xy_bottom_switch_flashlight);
            if (flashlightButton != null) {
                flashlightButton.setOnClickListener(this);
            }
            final View tieZhiView = findViewById(R.id.ib_xy_bottom_tie_zhi);
            if (tieZhiView != null) {
                tieZhiView.setOnClickListener(this);
                // The sticker button is shown only when the fetched list is non-empty and GpsPrefs
                // allows stickers. Every outcome, including failure, calls refreshTip to rebuild
                // the tip image.
                XYBiz.getInstance().getExpressionList(context.getApplicationContext(), "StreamingView_getStickerList", new XYBiz.StickerListListener() {
                    @Override
                    public void onSuccess(StickerList stickerInfo) {
                        if (stickerInfo.stickers != null && stickerInfo.stickers.size() > 0) {
                            if (GpsPrefs.isStickerEnabled()) {
                                tieZhiView.setVisibility(VISIBLE);
                                refreshTip();
                            } else {
                                tieZhiView.setVisibility(GONE);
                                refreshTip();
                            }
                        } else {
                            tieZhiView.setVisibility(GONE);
                            refreshTip();
                        }
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        tieZhiView.setVisibility(GONE);
                        refreshTip();
                    }
                });
            }

            paintCheckBox = (CheckBox) findViewById(R.id.paint);
            paintCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // This runs without a null check, so the listener must be set before
                            // the check box can be toggled.
                            listener.onPaintToggled(isChecked);
                        }
                    });
            roomInfoView = ((XYRoomInfoView) findViewById(R.id.xy_room_info_view));
            roomInfoView.setRoomClickCallBack(this);
            controlBar = findViewById(R.id.control_bar);
            contentArea = findViewById(R.id.xy_content_area);
            helpView = (HelpView) findViewById(R.id.help_view);

            cqButton = (TextView) findViewById(R.id.ib_xy_bottom_cq);
            cqNumberText = (TextView) findViewById(R.id.tv_cq_game_person_number);

            cqButton.setOnClickListener(this);
            speedText = (TextView) findViewById(R.id.tv_online_network_speed);
            findViewById(R.id.more_features).setOnClickListener(this);
            findViewById(R.id.ib_xy_bottom_beauty).setOnClickListener(this);
            findViewById(R.id.ib_xy_bottom_chat).setOnClickListener(this);
            cqTipLayout = (LinearLayout) findViewById(R.id.ll_xy_cq_bottom_tip);

            // The margin is computed before the first refreshTip, because refreshTip reads it for
            // the tip image's left margin.
            tipMarginLeft = (int) DisplayUtil.dpToPx(context, 62.242f);
            refreshTip();
        }
    }

    public void setXid(String xid) {
        roomInfoView.setXid(xid);
    }

    /**
     * 设置房间id和昵称
     */
    public void setData(RoomInfo roomInfo, HostInfo hostInfo) {
        Bundle bundle = new Bundle();
        XYRoomNeedInfoBean bean = new XYRoomNeedInfoBean();
        bean.personNumber = roomInfo.personNum;
        int levePrecent;
        // The guard avoids dividing by zero when the level bounds are equal, and the percentage is
        // truncated to an int. Example: levelMin 100, levelMax 300 and exp 250 give 150 / 200 *
        // 100 = 75.
        if ((roomInfo.levelMax - roomInfo.levelMin) != 0) {
            levePrecent = (int) ((roomInfo.exp - roomInfo.levelMin) * 1.0f / (roomInfo.levelMax - roomInfo.levelMin) * 100);
        } else {
            levePrecent = 0;
        }
        bean.levelmin = roomInfo.levelMin + "";
        bean.levelmax = roomInfo.levelMax + "";
        bean.exp = roomInfo.exp + "";
        bean.xingLevelProgressValue = levePrecent;
        bean.xingLevelValue = roomInfo.level;
        bean.xingYanID = roomInfo.userId;
        bean.xingValue = hostInfo.starValue + "";
        bean.levelicon = roomInfo.levelIcon;
        bean.avatar = hostInfo.avatar;
        bean.rid = hostInfo.roomId;
        bean.nickName = hostInfo.nickname;
        bundle.putSerializable("XY_ROOM_INFO", bean);
        roomInfoView.setData(bundle);
    }

    /**
     * 推流界面显示、隐藏
     */
    public void setContentVisible(boolean isShow) {
        controlBar.setVisibility(isShow ? VISIBLE : GONE);
        contentArea.setVisibility(isShow ? VISIBLE : GONE);
        helpView.setVisibility(isShow ? VISIBLE : GONE);
        // The tip follows isShow only when CQ is enabled and the tip was requested; in every other
        // case it stays hidden.
        if (cqEnabled&&tipVisible) {
            cqTipLayout.setVisibility(isShow ? VISIBLE : GONE);
        } else {
            cqTipLayout.setVisibility(GONE);
        }
    }

    private void refreshTip() {
        // Builds a new 111.716 x 29 dp tip image. Clearing the layout first means repeated calls
        // still leave exactly one image in it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) DisplayUtil.dpToPx(context.getApplicationContext(), 111.716f), (int) DisplayUtil.dpToPx(context.getApplicationContext(), 29f));
        ImageView tip = new ImageView(this.context);
        layoutParams.leftMargin = tipMarginLeft;
        tip.setLayoutParams(layoutParams);
        tip.setImageResource(R.drawable.pl_libxy_tip_selected_img);
        cqTipLayout.removeAllViews();
        cqTipLayout.addView(tip);
    }

    /**
     * locationMsg is either "lng=..&lat=.." or "upspeed=N". The room id and ptTime come from
     * AppSession, and failures are ignored.
     */
    private void reportPushDelay(String locationMsg) {
        String rid = AppSession.getInstance().getUserInfo().rid;
        String ptTime = AppSession.getInstance().getAuth().ptTime;
        String plat = DeviceUtil.getPlatform();
        String version = DeviceUtil.getVersionName(getContext());
        XYBiz.getInstance().pushDelay(context, "pushDelay", rid, ptTime, plat, version, locationMsg, new XYBiz.PushDelayListener() {
            @Override
            public void onFailure(String status, String msg) {
            }
        });
    }

    /**
     * 上报用户位置
     */
    public void startLocationTracking() {
        // Tracking starts only with fine or coarse location permission. Without either, nothing is
        // reported, not even the empty-coordinates timeout report.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
            LocationTracker tracker = new LocationTracker(context) {

                @Override
                public void onLocationFound(Location location) {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    // Listening stops after the first fix, so each call yields at most one
                    // location.
                    stopListening();
                    positionReporter.setPosition(latitude, longitude);
                    //延迟1.5s上报
                    removeCallbacks(positionReporter);
                    // The report waits 1500 ms, and any report still pending from an earlier fix
                    // is dropped first.
                    postDelayed(positionReporter, 1500);
                }

                @Override
                public void onTimeout() {
                    stopListening();
                    // On timeout, empty longitude and latitude values are reported instead.
                    reportPushDelay("lng=&lat=");
                }
            };
            tracker.startListening();
        }
    }

    @Override
    public void onClick(View v) {
        // Fast clicks and clicks made before a listener is set are dropped before any branch runs.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        if (listener == null) {
            return;
        }
        String rid = AppSession.getInstance().getUserInfo().rid;
        int i = v.getId();
        if (i == R.id.more_features) {
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.pl_libxy_more_live_room_height);
            int height = v.getHeight();
            int margin = (int) DisplayUtil.dpToPx(context, 8f);
            // A negative y offset lifts the window above the anchor instead of dropping it below.
            // Example: a 200 px dimension, an 8 dp margin at density 2 (16 px) and a 40 px button
            // give yOff = -256.
            int yOff = -(dimensionPixelSize + margin + height);
            getResources().getDimension(R.dimen.pl_libxy_more_live_room_height);
            int offset = (int) DisplayUtil.dpToPx(getContext(), 2);
            // The window is also shifted 2 dp to the left of the anchor.
            getMoreFeaturesWindow().showAsDropDown(v, -offset, yOff);

        } else if (i == R.id.ib_xy_bottom_switch_flashlight) {
            flashlightOn = !flashlightOn;
            listener.onFlashlightToggled(flashlightOn);

        } else if (i == R.id.ib_xy_bottom_tie_zhi) {
            StatisticsReporter.report(StatisticsReporter.EVENT_STICKER, "1", rid);
            listener.onTieZhiClick();
        } else if (i == R.id.ib_xy_bottom_beauty) {
            StatisticsReporter.report(StatisticsReporter.EVENT_BEAUTY, "1", rid);
            listener.onBeautyClick();
        } else if (i == R.id.ib_xy_bottom_cq) {
            // The dialog opens only after the last AnimationEndEvent reported that the round had
            // ended; otherwise a toast asks the user to wait.
            if (roundEnded) {
                showCqWindow();
            } else {
                Toast.makeText(context, "该轮游戏未结束，请稍等。", Toast.LENGTH_SHORT).show();
            }

        } else if (i == R.id.ib_xy_bottom_chat) {
            listener.onChatClick();
        }
    }

    public void setNetworkSpeed(final int val) {
        // The body is posted, so this method may be called from any thread.
        post(new Runnable() {
            @Override
            public void run() {
                // Speeds of 60 KB/s and above are shown in white, and lower speeds in the speed
                // warning colour.
                if (val >= 60) {
                    speedText.setText(val + "KB/s");

                    speedText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                } else {
                    speedText.setText(val + "KB/s");
                    speedText.setTextColor(ContextCompat.getColor(context, R.color.pl_libutil_live_room_speed));
                }

                if (locating) {
                    long time = System.currentTimeMillis();
                    // This sends one report per startLocating. Example: an update 30 s after
                    // startLocating does nothing, while one at 61 s reports "upspeed=val" and
                    // clears locating.
                    if (time - lastLocateTime >= 60 * 1000) {
                        locating = false;
                        reportPushDelay("upspeed=" + val);
                    }
                }
            }
        });
    }

    public void setFlashlightEnabled(boolean enabled) {
        if (flashlightButton != null) {
            flashlightButton.setEnabled(enabled);
        }
    }

    public void setCameraId(int id) {
        // This call creates the more-features window if it does not exist yet.
        getMoreFeaturesWindow().setMirrorEnabled(id);
    }

    public void startLocating() {
        startLocationTracking();
        // The time is stamped when tracking starts, which starts the one-minute wait read by
        // setNetworkSpeed.
        lastLocateTime = System.currentTimeMillis();
        locating = true;
    }

    @Override
    public void onXingZhiClick() {
        if (listener != null) {
            listener.onCqClick();
        }
    }

    private void setTipVisibility(boolean b) {
        tipVisible = b;
        // The flag is stored even while CQ is disabled, so a later setContentVisible can still
        // honour it.
        if (b && cqEnabled) {
            cqTipLayout.setVisibility(View.VISIBLE);
        } else {
            cqTipLayout.setVisibility(View.GONE);
        }
    }

    public void setCqTime(String time) {
        // Shows the countdown background and time text; showCqIcon restores the icon and clears
        // the text.
        cqButton.setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libxy_xy_cq_game_time_bg));
        cqButton.setText(time);
    }

    public void onCqReset() {

    }

    public void setTipVisible(boolean b) {
        setTipVisibility(b);

    }

    public void resetCqState() {
        showCqIcon();
    }

    private void setCQVisibility(boolean visibility) {
        cqEnabled = visibility;
        cqButton.setVisibility(visibility ? VISIBLE : GONE);
        if (!visibility) {
            cqTipLayout.setVisibility(GONE);
        }
    }

    private void showCqIcon() {
        cqButton.setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libxy_xy_cq_game_icon));
        cqButton.setText("");
        // The badge is shown again only when the count is positive, and this method never hides
        // it.
        if (cqNumber > 0) {
            cqNumberText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        // The casts pick which addChatListener overload receives this view, since it implements
        // all three listener types.
        XySocketManager.getInstance().addChatListener((XySocketManager.UserJoinListener) this);
        XySocketManager.getInstance().addChatListener((XySocketManager.UserLeaveListener) this);
        XySocketManager.getInstance().addChatListener((XySocketManager.ForbidListener) this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // EventBus is unregistered only if this view is registered, and the socket listeners are
        // removed to mirror onAttachedToWindow.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        XySocketManager.getInstance().removeChatListener((XySocketManager.UserJoinListener) this);
        XySocketManager.getInstance().removeChatListener((XySocketManager.UserLeaveListener) this);
        XySocketManager.getInstance().removeChatListener((XySocketManager.ForbidListener) this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AnimationEndEvent event) {
        if (event != null) {
            // A null event leaves roundEnded as it was.
            roundEnded = event.animationEnd;
        }
    }

    @Override
    public void onStartGame() {
        // A new game resets the request count and hides the badge.
        cqNumber = 0;
        cqNumberText.setVisibility(View.GONE);
    }

    @Override
    public void setTime(String time) {
        setCqTime(time);
    }

    @Override
    public void onCountdownEnd() {
        onCqReset();
    }

    @Override
    public void setRequestEnabled(boolean isEnabled) {
        setTipVisible(isEnabled);
    }

    @Override
    public void onGameFinish() {
        resetCqState();
    }

    @Override
    public void onDialogDismiss() {
        cqNumberText.setVisibility(View.GONE);
    }

    private CQGameDialog getCQWindow() {
        if (cqWindow == null) {
            // The dialog is created lazily with a double check under a lock on
            // StreamActivity.class, using the host's xid. Setting its listener to this view routes
            // its callbacks back into the CQ methods here.
            synchronized (StreamActivity.class) {
                if (cqWindow == null) {
                    String hostXid = AppSession.getInstance().getUserInfo().xid;
                    cqWindow = new CQGameDialog(getContext(), hostXid);
                    cqWindow.setListener(this);
                }
            }
        }
        return cqWindow;
    }

    private void showCqWindow() {
        CQGameDialog window = getCQWindow();
        // The dialog always opens with the current request count.
        window.showWithCount(cqNumber);
    }

    @Override
    public void onUserJoin(final XycqUser xycqUser) {
        if (xycqUser != null && !TextUtils.isEmpty(xycqUser.rid)) {
            // Users are forwarded only if the dialog already exists. The check runs on the
            // callback thread, and the change to the dialog runs on the view's thread.
            if (cqWindow != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        cqWindow.addUser(xycqUser);
                    }
                });
            }
        }
    }

    @Override
    public void onUserLeave(final XycqUser xycqUser) {
        if (xycqUser != null && !TextUtils.isEmpty(xycqUser.rid)) {
            if (cqWindow != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        cqWindow.removeUser(xycqUser);
                    }
                });
            }
        }
    }

    @Override
    public void onRequestUser(RequestUser requestUser) {
        // Every request increments the count on the view's thread, which creates the dialog if
        // needed.
        post(new Runnable() {
            @Override
            public void run() {
                incrementCqNumber();
            }
        });
    }

    private void incrementCqNumber() {
        if (cqNumberText.getVisibility() == View.GONE) {
            cqNumberText.setVisibility(View.VISIBLE);
        }
        cqNumber++;
        // The badge text is capped while the count itself is not: 100 displays as "99+", but the
        // dialog still receives 100.
        String tmp = cqNumber > 99 ? "99+" : cqNumber + "";
        cqNumberText.setText(tmp);
        CQGameDialog window = getCQWindow();
        window.setRequestCountText(cqNumber);
    }

    /**
     * 获取CQ游戏配置开关
     */
    public void requestGameConfig() {
        XYBiz.getInstance().checkGameConf(getContext(), "gameConfig", new XYBiz.GameConfigListener() {
            @Override
            public void onSuccess(boolean isHave) {
                // The server flag alone sets CQ visibility, and disabling it also hides the tip.
                setCQVisibility(isHave);
            }

            @Override
            public void onFailure(String s, String s1) {
                // Any failure hides the CQ button.
                setCQVisibility(false);
            }
        });
    }

    public void dismissCqWindow() {
        if (cqWindow != null && cqWindow.isShowing()) {
            cqWindow.dismiss();
        }
    }

    public void pauseViews() {
        if (cqWindow != null) {
            // These calls reach only objects that exist; a dialog that was never created is
            // skipped.
            cqWindow.pauseForResume();
        }
        if (roomInfoView != null) {
            roomInfoView.dismissLoveDialog();
        }
    }

    public void resumeCqWindow() {
        if (cqWindow != null) {
            cqWindow.resumeIfPending();
        }
    }

    /**
     * Keeps the latest coordinates between the location fix and the delayed run, and formats them
     * as longitude then latitude.
     */
    private class PositionReporter implements Runnable {
        private double longitude;
        private double latitude;

        public void setPosition(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public void run() {
            reportPushDelay("lng=" + longitude + "&lat=" + latitude);
        }
    }

    private MoreFeaturesWindow getMoreFeaturesWindow() {
        if (moreFeaturesWindow == null) {
            moreFeaturesWindow = MoreFeaturesWindow.create(getContext(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The window takes the listener present when it is created; setStreamingViewListener
            // pushes later replacements to it.
            moreFeaturesWindow.setListener(listener);
        }
        return moreFeaturesWindow;
    }

    public void setAppPlat(String appPlat) {
        helpView.setAppPlat(appPlat);
    }

    public void hideHelpView() {
        helpView.stopAssist();
    }

    public void setStreamingViewListener(StreamingListener streamingViewListener) {
        // One listener serves this view's clicks, the more-features window and the help view.
        this.listener = streamingViewListener;
        getMoreFeaturesWindow().setListener(streamingViewListener);
        helpView.setHelpListener(streamingViewListener);
    }

    public void setRoomInfoViewListener(XYRoomInfoView.RoomInfoViewListener roomInfoViewListener) {
        roomInfoView.setRoomInfoViewListener(roomInfoViewListener);
    }

    public void setGiftWeekly(XYBiz.GiftWeekly bean) {
        roomInfoView.setGiftWeekly(bean);
    }

    public void setActivityHongbaoState(XYBiz.PacketInfo packetInfo) {
        roomInfoView.setActivityHongBaoState(packetInfo);
    }

    public void showRoomInfo() {
        roomInfoView.showHongBao();
    }

    public void hideRoomInfo() {
        roomInfoView.hideHongBao();
    }

    public void refreshCqNumber() {
        XYBiz.getInstance().getReadyNum(getContext(), "requestCqNumber", new XYBiz.ReadyNumListener() {
            @Override
            public void onSuccess(int num) {
                // A result of zero leaves the current count and badge unchanged, and failures are
                // ignored.
                if (num != 0) {
                    cqNumberText.setVisibility(View.VISIBLE);
                    cqNumber = num;
                    String tmp = cqNumber > 99 ? "99+" : cqNumber + "";
                    cqNumberText.setText(tmp);
                    CQGameDialog window = getCQWindow();
                    window.setRequestCountText(cqNumber);
                }
            }

            @Override
            public void onFailure(String errno, String error) {

            }
        });
    }

    /**
     * Extends the help-view and more-features listener types, so one object can receive every
     * callback this view hands out.
     */
    public interface StreamingListener extends HelpView.PushStatsListener, MoreFeaturesWindow.MoreFeaturesListener {
        void onFlashlightToggled(boolean isOn);

        void onPaintToggled(boolean isOn);

        void onTieZhiClick();

        void onBeautyClick();

        void onCqClick();

        void onChatClick();

    }
}
