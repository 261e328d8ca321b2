/*
 * Settings screen with logout, two web pages (cover change and gift records), the network-check
 * screen, and three groups of radio buttons: stream bitrate (three choices), video size (three)
 * and frame rate (two). initViews wires the plain buttons, then checks the radio button that
 * matches each index stored in GpsPrefs. A stored index outside the known range leaves that group
 * as the layout set it. onCheckboxClicked, which nothing in this class calls, saves the index of a
 * newly checked button to GpsPrefs and unchecks the other buttons of its group itself.
 */
package tv.panda.live.xy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import tv.panda.live.router.LiveRouter;
import tv.panda.live.util.GpsPrefs;
import tv.panda.live.util.PrefsUtil;
import tv.panda.live.view.BaseActivity;
import tv.panda.live.xy.R;

public class XySettingActivity extends BaseActivity {

    /**
     * The bitrate buttons stand for GpsPrefs bitrate indexes 0, 1 and 2, in order.
     */
    private RadioButton bitrate1Button;

    private RadioButton bitrate2Button;

    private RadioButton bitrate3Button;

    /**
     * The frame-rate buttons stand for GpsPrefs frame-rate indexes 0 and 1.
     */
    private RadioButton framerate1Button;

    private RadioButton framerate2Button;

    /**
     * The size buttons stand for GpsPrefs video-size indexes 0, 1 and 2, in order.
     */
    private RadioButton size1Button;

    private RadioButton size2Button;

    private RadioButton size3Button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libxy_xy_activity_setting);

        initViews();
    }

    private void initViews() {

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored login flag before LiveRouter.logout runs.
                PrefsUtil.setLoginState(false);
                LiveRouter.logout();
            }
        });

        findViewById(R.id.changecover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String h5Url = "https://m.app.example/cover.html";
                // The fixed title passed here takes priority over the page's own title in
                // WebViewActivity.
                final Intent intent = new Intent(XySettingActivity.this, WebViewActivity.class);
                intent.putExtra("url_key", h5Url);
                intent.putExtra("title_key", "更改封面");
                startActivity(intent);
            }
        });

        findViewById(R.id.gift_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String h5Url = "https://m.app.example/recordGifts.html";
                // Same pattern as the cover page: a fixed address plus a fixed title that takes
                // priority over the page title.
                final Intent intent = new Intent(XySettingActivity.this, WebViewActivity.class);
                intent.putExtra("url_key", h5Url);
                intent.putExtra("title_key", "收礼记录");
                startActivity(intent);
            }
        });

        findViewById(R.id.networkcheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(XySettingActivity.this, NetworkCheckActivity.class);
                startActivity(intent);
            }
        });

        // The fields must be filled before the switches below and before onCheckboxClicked, which
        // reads them.
        bitrate1Button = (RadioButton)findViewById(R.id.bitrate1);
        bitrate2Button = (RadioButton)findViewById(R.id.bitrate2);
        bitrate3Button = (RadioButton)findViewById(R.id.bitrate3);
        framerate1Button = (RadioButton)findViewById(R.id.framerate1);
        framerate2Button = (RadioButton)findViewById(R.id.framerate2);
        size1Button = (RadioButton)findViewById(R.id.size1);
        size2Button = (RadioButton)findViewById(R.id.size2);
        size3Button = (RadioButton)findViewById(R.id.size3);

        // Example: a stored bitrate of 1 checks bitrate2 and unchecks the other two; any value
        // other than 0, 1 or 2 changes none of them.
        switch (GpsPrefs.getBitrate()) {
            case 0:
                bitrate1Button.setChecked(true);
                bitrate2Button.setChecked(false);
                bitrate3Button.setChecked(false);
                break;

            case 1:
                bitrate1Button.setChecked(false);
                bitrate2Button.setChecked(true);
                bitrate3Button.setChecked(false);
                break;

            case 2:
                bitrate1Button.setChecked(false);
                bitrate2Button.setChecked(false);
                bitrate3Button.setChecked(true);
                break;
            default:

        }

        // Frame rate has only two choices, so only indexes 0 and 1 move the buttons.
        switch (GpsPrefs.getFramerate()) {
            case 0:
                framerate1Button.setChecked(true);
                framerate2Button.setChecked(false);
                break;

            case 1:
                framerate1Button.setChecked(false);
                framerate2Button.setChecked(true);
            default:
        }

        // Works the same way as bitrate: index 0, 1 or 2 checks size1, size2 or size3, and any
        // other value leaves them as they are.
        switch (GpsPrefs.getVideoSize()) {
            case 0:
                size1Button.setChecked(true);
                size2Button.setChecked(false);
                size3Button.setChecked(false);
                break;

            case 1:
                size1Button.setChecked(false);
                size2Button.setChecked(true);
                size3Button.setChecked(false);
                break;

            case 2:
                size1Button.setChecked(false);
                size2Button.setChecked(false);
                size3Button.setChecked(true);
                break;
            default:

        }
    }

    /**
     * Reads the state after the click, so checked means the tap just selected this button.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((RadioButton) view).isChecked();

        int id = view.getId();

        if (id == R.id.bitrate1) {
            // Only a check is saved; a tap that leaves the button unchecked changes neither
            // GpsPrefs nor the other buttons.
            if (checked) {
                GpsPrefs.setBitrate(0);
                bitrate2Button.setChecked(false);
                bitrate3Button.setChecked(false);
            }
        } else if (id == R.id.bitrate2) {
            if (checked) {
                GpsPrefs.setBitrate(1);
                bitrate1Button.setChecked(false);
                bitrate3Button.setChecked(false);
            }
        } else if (id == R.id.bitrate3) {
            if (checked) {
                GpsPrefs.setBitrate(2);
                bitrate1Button.setChecked(false);
                bitrate2Button.setChecked(false);
            }
        } else if (id == R.id.size1) {
            if (checked) {
                GpsPrefs.setVideoSize(0);
                size2Button.setChecked(false);
                size3Button.setChecked(false);
            }
        } else if (id == R.id.size2) {
            if (checked) {
                GpsPrefs.setVideoSize(1);
                size1Button.setChecked(false);
                size3Button.setChecked(false);
            }
        } else if (id == R.id.size3) {
            // Example: tapping size3 stores 2 and clears size1 and size2, so the group shows a
            // single choice.
            if (checked) {
                GpsPrefs.setVideoSize(2);
                size1Button.setChecked(false);
                size2Button.setChecked(false);
            }
        } else if (id == R.id.framerate1) {
            // Frame rate has two choices, so selecting one only needs to clear the other.
            if (checked) {
                GpsPrefs.setFramerate(0);
                framerate2Button.setChecked(false);
            }
        } else if (id == R.id.framerate2) {
            if (checked) {
                GpsPrefs.setFramerate(1);
                framerate1Button.setChecked(false);
            }
        }

    }
}
