/*
 * Settings screen for the stream and the account. initSettings restores the saved bitrate, size
 * and frame-rate indices into three spinners, and each spinner writes the index back through
 * PrefsUtil whenever it changes. The mirror switch reads and writes its state through
 * SettingsManager. onClick routes taps on the bound layout rows either to logout or to another
 * activity. The view fields must be bound by ButterKnife before initSettings runs, which is why
 * onCreate keeps that order.
 */
package tv.panda.live.panda;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import tv.panda.live.biz.settings.SettingsManager;
import tv.panda.live.panda.activity.AboutActivity;
import tv.panda.live.panda.activity.ManagerActivity;
import tv.panda.live.panda.activity.adapter.SettingSpinnerAdapter;
import tv.panda.live.panda.qq.list.QQGroupActivity;
import tv.panda.live.router.LiveRouter;
import tv.panda.live.util.ClickUtils;
import tv.panda.live.util.PrefsUtil;
import tv.panda.live.view.BaseActivity;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.spinner_videobitrate)
    Spinner mSpinnerBitrate;

    @BindView(R.id.spinner_videosize)
    Spinner mSpinnerSize;

    @BindView(R.id.spinner_videofps)
    Spinner mSpinnerFps;

    @BindView(R.id.rl_login_out_layout)
    RelativeLayout mRlLoginOut;

    @BindView(R.id.rl_about_us_layout)
    RelativeLayout mRlAboutAuLayout;

    @BindView(R.id.rl_manager_layout)
    RelativeLayout mRlManagerLayout;

    @BindView(R.id.rl_qq_group_layout)
    RelativeLayout mRlQQGroupLayout;

    @BindView(R.id.rl_feedback)
    RelativeLayout mRlFeedback;

    @BindView(R.id.switch_mirror)
    Switch mSwitchMirror;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Binding has to follow setContentView so the views exist, and it has to come before
        // initSettings, which dereferences the spinner and switch fields.
        ButterKnife.bind(this);
        initSettings();
    }

    private void initSettings() {
        SettingSpinnerAdapter bitrateAdapter = new SettingSpinnerAdapter(this,
                getResources().getStringArray(R.array.videobitrate));
        mSpinnerBitrate.setAdapter(bitrateAdapter);
        // The stored index is restored before the listener is attached. Any selection callback for
        // that position therefore only stores the same index back.
        mSpinnerBitrate.setSelection(PrefsUtil.getVideoBitrateIndex());
        mSpinnerBitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Inside this callback getSelectedItemPosition equals position, so the spinner's
                // current position is what gets persisted.
                PrefsUtil.setVideoBitrateIndex(mSpinnerBitrate.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SettingSpinnerAdapter sizeAdapter = new SettingSpinnerAdapter(this,
                getResources().getStringArray(R.array.videosize));
        mSpinnerSize.setAdapter(sizeAdapter);
        // Same restore-then-listen order as the bitrate spinner, backed by the size index.
        mSpinnerSize.setSelection(PrefsUtil.getVideoSizeIndex());
        mSpinnerSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrefsUtil.setVideoSizeIndex(mSpinnerSize.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SettingSpinnerAdapter fpsAdapter = new SettingSpinnerAdapter(this,
                getResources().getStringArray(R.array.videofps));
        mSpinnerFps.setAdapter(fpsAdapter);
        // Same pattern again, backed by the frame-rate index.
        mSpinnerFps.setSelection(PrefsUtil.getVideoFpsIndex());
        mSpinnerFps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrefsUtil.setVideoFpsIndex(mSpinnerFps.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // mirror mode: 1 = mirrored, 2 = not mirrored
        int mirrorMode = SettingsManager.getInstance().getMirrorMode();
        // The checked state is set before the listener is attached, so restoring it does not write
        // the mode back through SettingsManager.
        mSwitchMirror.setChecked(mirrorMode == 1);
        // Every toggle persists immediately. The mode comes from the boolean alone, so there is no
        // separate save step.
        mSwitchMirror.setOnCheckedChangeListener((buttonView, isChecked) ->
                SettingsManager.getInstance().setMirrorMode(isChecked ? 1 : 2));
    }

    @Optional
    @OnClick({R.id.rl_login_out_layout, R.id.rl_about_us_layout, R.id.rl_feedback, R.id.rl_manager_layout,
            R.id.rl_qq_group_layout})
    public void onClick(View v) {

        // A null view or a click that ClickUtils reports as too fast is ignored. This sits on top
        // of the debouncing already done by the binding's listeners.
        if (v == null || ClickUtils.isFastClick()) {
            return;
        }

        // Dispatch compares references with the bound fields. It works only because the binding
        // stores the very views it attaches this handler to.
        if (v == mRlLoginOut) {
            // The stored login flag is cleared before LiveRouter.logout is called, so it already
            // reads false during that call.
            PrefsUtil.setLoginState(false);
            LiveRouter.logout();
        } else if (v == mRlAboutAuLayout) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (v == mRlManagerLayout) {
            startActivity(new Intent(this, ManagerActivity.class));
        } else if (v == mRlQQGroupLayout) {
            startActivity(new Intent(this, QQGroupActivity.class));
        } else if (v == mRlFeedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        }
    }
}
