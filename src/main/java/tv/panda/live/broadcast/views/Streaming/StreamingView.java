/*
 * Hosts the live-streaming control overlay, made of a bottom button bar and a room-info panel.
 * Mute, camera, flashlight and mirror taps go to the host context, cast to LiveCallback. Other
 * taps go to a Handler as numbered messages. showRoomInfo turns room and host data into a RoomInfo
 * for the room-info panel. onStreamStarted starts a location lookup and arms a single upload-speed
 * report. Both feed reportLocation, which sends the text to StreamApi.reportStreamInfo along with
 * the session's xid and room id.
 */
package tv.panda.live.broadcast.views.Streaming;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pandatv.streamsdk.widget.StreamView;

import fr.quentinklein.a.a_2;
import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.UserSession;
import tv.panda.live.broadcast.api.stream.StreamApi;
import tv.panda.live.broadcast.api.stream.model.HostInfo;
import tv.panda.live.broadcast.api.stream.model.RoomInfo2;
import tv.panda.live.broadcast.common.EventTracker;
import tv.panda.live.broadcast.common.LiveCallback;
import tv.panda.live.broadcast.data.ResponseData;
import tv.panda.live.broadcast.utils.ActivityStateUtils;
import tv.panda.live.broadcast.xyRoom.RoomInfo;
import tv.panda.live.broadcast.xyRoom.XYRoomInfoView;

public class StreamingView extends FrameLayout implements View.OnClickListener, XYRoomInfoView.RoomClickCallback {

    private XYRoomInfoView roomInfoView;
    protected LiveCallback controller;
    protected Context hostContext;
    protected Handler handler;
    private View controlBar, contentArea;
    /**
     * Local record of the flashlight state, flipped on each accepted tap. It is not read back from
     * the controller.
     */
    private boolean flashlightOn = false;
    /**
     * Mute state shown by the mute button's background. true means muted, and the value is passed
     * to controller.setMute on each accepted tap.
     */
    boolean muted = false;

    public StreamingView(Context context) {
        super(context);
        initView(context);
    }

    public StreamingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StreamingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setStreamView(StreamView streamView) {
        roomInfoView.setStreamView(streamView);
    }

    private void initView(Context context) {
        if (!isInEditMode()) {
            hostContext = context;
            // The host context must implement LiveCallback, or this cast throws
            // ClassCastException. Every camera, mute, flashlight and mirror action goes through
            // it.
            this.controller = (LiveCallback) context;
            LayoutInflater.from(hostContext).inflate(R.layout.view_streaming, this, true);

            View btn = findViewById(R.id.ib_xy_bottom_switch_camera);
            // Only the camera, flashlight and sticker buttons are null-checked here. The other
            // buttons are expected in the layout.
            if (btn != null)
                btn.setOnClickListener(this);
            flashlightButton = (ImageButton) findViewById(R.id.ib_xy_bottom_switch_flashlight);
            if (flashlightButton != null)
                flashlightButton.setOnClickListener(this);

            btn = findViewById(R.id.ib_xy_bottom_tie_zhi);
            if (btn != null)
                btn.setOnClickListener(this);

            roomInfoView = (XYRoomInfoView) findViewById(R.id.xy_room_info_view);
            roomInfoView.setRoomClickCallBack(this);
            controlBar = findViewById(R.id.control_bar);
            contentArea = findViewById(R.id.xy_content_area);

            speedText = (TextView) findViewById(R.id.networkspeed);
            findViewById(R.id.ib_xy_bottom_mute).setOnClickListener(this);

            mirrorButton = (ImageButton) findViewById(R.id.ib_xy_bottom_mirror);
            mirrorButton.setOnClickListener(this);

            findViewById(R.id.ib_xy_bottom_beauty).setOnClickListener(this);
            findViewById(R.id.ib_xy_bottom_fans_list).setOnClickListener(this);
            findViewById(R.id.ib_xy_bottom_fans_manager).setOnClickListener(this);
            final View tieZhiWrapLayout = findViewById(R.id.rl_tie_zhi_wrap_layout);
            // The sticker button wrapper is shown only when the request returns at least one item.
            // INVISIBLE rather than GONE keeps its layout space.
            StreamApi.getInstance().requestStickers(hostContext.getApplicationContext(), new StreamApi.RoomDataCallback() {
                @Override
                public void onSuccess(ResponseData responseData) {
                    if (responseData.items != null && responseData.items.size() > 0) {
                        tieZhiWrapLayout.setVisibility(VISIBLE);
                    } else {
                        tieZhiWrapLayout.setVisibility(INVISIBLE);
                    }
                }

                @Override
                public void onFailure(String errorType, String errMsg) {
                    tieZhiWrapLayout.setVisibility(INVISIBLE);
                }
            });
        }
    }

    public void setXid(String xid) {
        roomInfoView.setXid(xid);
    }

    public void showRoomInfo(RoomInfo2 rInfo, HostInfo hostInfo) {
        Bundle data = new Bundle();

        RoomInfo roomInfo = new RoomInfo();
        roomInfo.level = rInfo.level;
        int lvTotal = rInfo.nextLevelExp - rInfo.levelExp;
        // Percent through the current level. With exp=150, levelExp=100 and nextLevelExp=300, the
        // span is 200 and the result is (50/200)*100 = 25. A zero span gives 0, since float
        // division by zero would produce infinity or NaN before the int cast.
        roomInfo.levelProgress = lvTotal == 0? 0 : (int) ((rInfo.exp - rInfo.levelExp) * 1.0f / lvTotal * 100.0f);
        roomInfo.nextLevel = rInfo.nextLevel;
        roomInfo.roomId = rInfo.roomId;
        // Concatenating with an empty string turns fansCount into text.
        roomInfo.fansCount = "" + hostInfo.fansCount;
        roomInfo.title = rInfo.title;
        roomInfo.nickName = hostInfo.nickName;
        roomInfo.avatar = hostInfo.avatar;
        roomInfo.signature = hostInfo.signature;
        data.putSerializable("XY_ROOM_INFO", roomInfo);
        roomInfoView.setData(data);
    }

    public void setControlsVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the hidden bars give up their layout space.
        controlBar.setVisibility(visible ? VISIBLE : GONE);
        contentArea.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        roomInfoView.setHandler(this.handler);
    }

    private void reportLocation(String loc) {
        // The payload string from the caller is sent as-is, with the current user's xid and room
        // id. Failures are ignored.
        String xid = UserSession.getInstance().getUserInfo().xid;
        String rid = UserSession.getInstance().getRoomInfo().roomId;

        StreamApi.getInstance().reportStreamInfo(hostContext, xid, rid, "android_stream", loc, new StreamApi.ActionCallback() {
            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }

    public void updateLocation() {
        // Proceeds if either fine or coarse location is granted. With neither, nothing is
        // reported, not even the empty-coordinate payload.
        if (ContextCompat.checkSelfPermission(hostContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(hostContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The anonymous a_2 subclass receives a Location in a(Location). Its c() calls b() and
        // then reports empty lng and lat values instead.
        a_2 loc = new a_2(hostContext) {
            @Override
            public void c() {
                b();
                reportLocation("lng=&lat=");
            }

            @Override
            public void a(Location location) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                b();
                // Each fix overwrites the shared locationUpdater and reschedules it 1500 ms ahead.
                // Fixes arriving less than 1.5 s apart therefore collapse into one report with the
                // latest coordinates.
                locationUpdater.setLocation(latitude, longitude);
                removeCallbacks(locationUpdater);
                postDelayed(locationUpdater, 1500);
            }
        };
        loc.a();
    }

    @Override
    public void onClick(View v) {
        // Numbered handler messages are sent only from here and from onRoomInfoClick. Their
        // meaning lies with the handler's owner.
        switch (v.getId()) {
            case R.id.ib_xy_bottom_fans_manager:
                handler.sendEmptyMessage(206);
                break;
            case R.id.ib_xy_bottom_mute:
                // Mute, camera-switch and flashlight taps are dropped whenever
                // ActivityStateUtils.isFastClick() returns true. Mirror, sticker, beauty and fans
                // taps have no such check.
                if (!ActivityStateUtils.isFastClick()) {
                    EventTracker.track(EventTracker.MUTE, "1");
                    muted = !muted;
                    // The icon becomes xy_mute_icon when muted and xy_mute_icon_enable when not,
                    // before the new state is passed on.
                    if (muted) {
                        findViewById(R.id.ib_xy_bottom_mute).setBackground(ContextCompat.getDrawable(hostContext, R.drawable.xy_mute_icon));
                    } else {
                        findViewById(R.id.ib_xy_bottom_mute).setBackground(ContextCompat.getDrawable(hostContext, R.drawable.xy_mute_icon_enable));
                    }
                    controller.setMute(muted);
                }
                break;
            case R.id.ib_xy_bottom_fans_list:
                handler.sendEmptyMessage(205);
                break;
            case R.id.ib_xy_bottom_beauty:
                EventTracker.track(EventTracker.BEAUTY, "1");
                handler.sendEmptyMessage(204);
                break;
            case R.id.ib_xy_bottom_tie_zhi:
                EventTracker.track(EventTracker.STICKER, "1");
                handler.sendEmptyMessage(201);
                break;
            case R.id.ib_xy_bottom_switch_camera:
                if (!ActivityStateUtils.isFastClick()) {
                    EventTracker.track(EventTracker.SWITCH_CAMERA, "1");
                    controller.switchCamera();
                }
                break;
            case R.id.ib_xy_bottom_switch_flashlight:
                if (!ActivityStateUtils.isFastClick()) {
                    // The local flag alone picks open or close. The controller is not asked for
                    // the current flash state.
                    if (flashlightOn) {
                        flashlightOn = false;
                        controller.closeFlashlight();
                    } else {
                        flashlightOn = true;
                        controller.openFlashlight();
                    }
                }
                break;
            case R.id.ib_xy_bottom_mirror:
                // toggleMirror returns the new state, which picks the toast. true says viewers see
                // the opposite of the host's view, false says they see the same.
                boolean isMirror = controller.toggleMirror();
                Toast.makeText(hostContext, isMirror ? "观众与你看到的是相反的" : "观众与你看到的是相同的", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Holds the latest fix and, when run, reports it as lng and lat. One instance is reused so
     * that removeCallbacks can cancel a pending report.
     */
    private class LocationUpdater implements Runnable {
        private double latitude;
        private double longitude;

        public void setLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public void run() {
            reportLocation("lng=" + longitude + "&lat=" + latitude);
        }
    }

    LocationUpdater locationUpdater = new LocationUpdater();

    /**
     * Set by onStreamStarted; the speed report waits 60 s from this time.
     */
    private long lastLocationTime = 0;
    /**
     * True from onStreamStarted until the single upload-speed report has been sent.
     */
    private boolean speedReportPending = false;
    private TextView speedText;
    private ImageButton flashlightButton;
    private ImageButton mirrorButton;

    public void updateNetworkSpeed(final int speed) {
        // View.post runs the update on the view's UI thread, so this method may be called from any
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                speedText.setText(speed + "KB/s");

                // report the upload speed once, a minute after streaming started
                if (speedReportPending && System.currentTimeMillis() - lastLocationTime >= 1 * 60 * 1000) {
                    speedReportPending = false;
                    reportLocation("upspeed=" + speed);
                }
            }
        });
    }

    public void setFlashlightEnabled(boolean enabled) {
        if (flashlightButton != null) {
            flashlightButton.setEnabled(enabled);
        }
    }

    public void setMirrorEnabled(int state) {
        if (mirrorButton != null) {
            // Only state 1 enables the mirror button; any other value disables it.
            mirrorButton.setEnabled(state == 1);
        }
    }

    public void onStreamStarted() {
        // The location lookup starts first, then the one-minute speed-report window opens from
        // this moment.
        updateLocation();
        lastLocationTime = System.currentTimeMillis();
        speedReportPending = true;
    }

    @Override
    public void onRoomInfoClick() {
        // A tap on the room-info panel becomes message 202.
        handler.sendEmptyMessage(202);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
