/*
 * Builds the settings screen, with navigation rows, logout, three video encoding spinners and a
 * mirror switch. Every control is wired once in initViews. Each spinner and the switch start from
 * values stored in BeautyPrefs and write any change straight back, so there is no save step and
 * other screens read the new values from BeautyPrefs. Logout first turns off automatic login and
 * then hands control to PandaApplication.logout. On API 19 and later the status bar is made
 * translucent, as in the other screens.
 */
package tv.panda.live.broadcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;

import tv.panda.live.broadcast.activity.AboutActivity;
import tv.panda.live.broadcast.activity.HomeActivity;
import tv.panda.live.broadcast.activity.ManagerActivity;

public class SettingActivity extends Activity {

    /**
     * The three spinners are fields because their selection listeners read back from them with
     * getSelectedItemPosition.
     */
    private Spinner bitrateSpinner = null;
    private Spinner sizeSpinner = null;
    private Spinner fpsSpinner = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initViews();

        /* set status bar transparent */
        if (Build.VERSION.SDK_INT >= 19) {
            View statusBarDummy = findViewById(R.id.statusbar_dummy);
            statusBarDummy.setVisibility(View.VISIBLE);
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }

    }

    private void initViews() {

        ImageButton backBtn = (ImageButton) findViewById(R.id.image_feedback_back);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View logout = findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Auto-login is turned off before logging out so the login screen does not sign
                // the account straight back in.
                BeautyPrefs.setAutoLoginEnabled(false);
                PandaApplication application = (PandaApplication) getApplication();
                application.logout(SettingActivity.this);
            }
        });

        View about = findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        View setting = findViewById(R.id.guanli);
        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ManagerActivity.class);
                startActivity(intent);
            }
        });


        // What each spinner stores is a position in its string array, not the text shown, so
        // reordering or shortening those arrays changes what a stored index means.
        bitrateSpinner = (Spinner) findViewById(R.id.spinner_videobitrate);
        sizeSpinner = (Spinner) findViewById(R.id.spinner_videosize);
        fpsSpinner = (Spinner) findViewById(R.id.spinner_videofps);

        HomeActivity.SpinnerAdapter adapter = new HomeActivity.SpinnerAdapter(this, getResources().getStringArray(R.array.videobitrate));
        bitrateSpinner.setAdapter(adapter);
        // The stored index is applied before the listener is attached. The spinner may still
        // report that position once it is laid out, which only writes the same index back.
        bitrateSpinner.setSelection(BeautyPrefs.getVideoBitrateIndex());
        bitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener reads the position from the spinner field rather than its own
                // arguments; the two give the same value.
                BeautyPrefs.setVideoBitrateIndex(bitrateSpinner.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        HomeActivity.SpinnerAdapter sizeAdapter = new HomeActivity.SpinnerAdapter(this, getResources().getStringArray(R.array.videosize));
        sizeSpinner.setAdapter(sizeAdapter);
        sizeSpinner.setSelection(BeautyPrefs.getVideoSizeIndex());
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                BeautyPrefs.setVideoSizeIndex(sizeSpinner.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        HomeActivity.SpinnerAdapter fpsAdapter = new HomeActivity.SpinnerAdapter(this, getResources().getStringArray(R.array.videofps));
        fpsSpinner.setAdapter(fpsAdapter);
        fpsSpinner.setSelection(BeautyPrefs.getVideoFpsIndex());
        fpsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                BeautyPrefs.setVideoFpsIndex(fpsSpinner.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The switch is set from BeautyPrefs before its listener is attached, so showing the
        // stored value does not write it back.
        boolean isMirrorChecked = BeautyPrefs.isMirrorEnabled();
        Switch mirrorSwitch = (Switch) findViewById(R.id.mirrorSwitch);
        mirrorSwitch.setChecked(isMirrorChecked);
        mirrorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                BeautyPrefs.setMirrorEnabled(isChecked);
            }
        });
    }
}
