/*
 * The checkbox starts from the stored float-window preference. On start, the choice is saved, the
 * button is disabled and the RTMP address is requested. Success posts RoomJoinEvent and
 * FloatVisibilityEvent, starts recording through RecordScreenWrapper and closes the page. Failure
 * re-enables the button and toasts the error code.
 */
package tv.panda.live.panda.screenrecord.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import butterknife.Unbinder;
import tv.panda.live.biz.account.LiveSessionManager;
import tv.panda.live.panda.R;
import tv.panda.live.panda.event.RoomJoinEvent;
import tv.panda.live.panda.screenrecord.RecordScreenWrapper;
import tv.panda.live.panda.screenrecord.event.FloatVisibilityEvent;
import tv.panda.live.util.GpsPrefs;
import tv.panda.live.view.BaseActivity;

/**
 * The screen broadcast's start page: whether the floating danmu window shows, and the start
 * button, which gets the room's RTMP address and asks for the screen capture through the bound
 * recording service (RecordScreenWrapper).
 */
public class ScreenRecordActivity extends BaseActivity {
    Button mBtnStart;
    CheckBox mCheckBoxFloatView;
    LinearLayout mLLAnchorGuidance;
    TextView mTvAnchorRecruit;
    TextView mTvAnchorHandBook;
    View mViewDivider;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libpanda_activity_screen_record);
        // The binding is created on the decor view and undone in onDestroy before super.
        unbinder = new ScreenRecordActivity_ViewBinding(this, getWindow().getDecorView());
        mCheckBoxFloatView.setChecked(GpsPrefs.isFloatViewEnabled());
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btn_start_record_screen_record) {
            GpsPrefs.setFloatViewEnabled(mCheckBoxFloatView.isChecked());
            // Disabled so a second tap cannot send another request while one is waiting. Only the
            // failure path turns it back on.
            mBtnStart.setEnabled(false);
            LiveSessionManager.getInstance().getRtmpAddress(getApplicationContext(), "ScreenRecordActivity_getRtmpAddress",
                    new LiveSessionManager.RtmpAddressCallback() {
                        @Override
                        public void onSuccess(String rtmpServerAddress, String rtmpSignature, String expireTime) {
                            EventBus.getDefault().post(new RoomJoinEvent());
                            // The checkbox is read again when the answer arrives, while the saved
                            // preference holds its state at click time.
                            EventBus.getDefault().post(new FloatVisibilityEvent(mCheckBoxFloatView.isChecked()));
                            RecordScreenWrapper.getInstance().startRecordScreen(ScreenRecordActivity.this, rtmpSignature);
                            finish();
                        }

                        @Override
                        public void onFailure(String errorCode, String message) {
                            mBtnStart.setEnabled(true);
                            Toast.makeText(ScreenRecordActivity.this, getString(R.string.status_notify_getrtmp_failed, errorCode),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
