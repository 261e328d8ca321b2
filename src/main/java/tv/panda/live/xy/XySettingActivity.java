/*
 * Settings screen with a back button, logout, a cover-change web page, a network check, and choice
 * buttons for bitrate (three), frame rate (two) and video size (three). LiveSettings stores each
 * choice as an index from 0. initViews finds the views, wires the action buttons, and checks the
 * buttons matching the stored indices. onCheckboxClicked writes the index of a newly checked
 * button and unchecks the other buttons of the same setting itself.
 */
package tv.panda.live.xy;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;

import tv.panda.live.router.LiveRouter;
import tv.panda.live.util.LiveSettings;

public class XySettingActivity extends Activity {

    /**
     * Held as fields so onCheckboxClicked can uncheck the other buttons of a setting.
     */
    private RadioButton bitrate1Button,
            bitrate2Button,
            bitrate3Button;
    private RadioButton framerate1Button,
            framerate2Button;
    private RadioButton size1Button,
            size2Button,
            size3Button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xy_activity_setting);

        this.initViews();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.status_bar_dummy).setVisibility(View.VISIBLE);
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
    }

    private void initViews() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.image_feedback_back);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.logout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored login flag is cleared before the router logout runs.
                LiveSettings.setLoginState(false);
                LiveRouter.logout();
            }
        });
        
        findViewById(R.id.changecover).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only url_key is passed, so WebViewActivity keeps its layout title.
                Intent intent = new Intent(XySettingActivity.this, WebViewActivity.class);
                intent.putExtra("url_key", "http://m.live.example/cover.html");
                startActivity(intent);
            }
        });
        
        findViewById(R.id.networkcheck).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the diagnosis screen, which starts its own reachability service.
				Intent intent = new Intent(XySettingActivity.this, NetworkCheckActivity.class);
                startActivity(intent);
			}
        });

        bitrate1Button = (RadioButton) findViewById(R.id.bitrate1);
        bitrate2Button = (RadioButton) findViewById(R.id.bitrate2);
        bitrate3Button = (RadioButton) findViewById(R.id.bitrate3);
        framerate1Button = (RadioButton) findViewById(R.id.framerate1);
        framerate2Button = (RadioButton) findViewById(R.id.framerate2);
        size1Button = (RadioButton) findViewById(R.id.size1);
        size2Button = (RadioButton) findViewById(R.id.size2);
        size3Button = (RadioButton) findViewById(R.id.size3);

        // Stored index 0, 1 and 2 map to bitrate1, bitrate2 and bitrate3. Any other value matches
        // no case and leaves the buttons as the layout set them.
        switch (LiveSettings.getBitrate()) {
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
        }

        // Frame-rate index 0 or 1 maps to framerate1 or framerate2; other values change nothing.
        switch (LiveSettings.getFrameRate()) {
            case 0:
                framerate1Button.setChecked(true);
                framerate2Button.setChecked(false);
                break;
            case 1:
                framerate1Button.setChecked(false);
                framerate2Button.setChecked(true);
                break;
        }

        // Video size uses the same 0 to 2 mapping as bitrate.
        switch (LiveSettings.getVideoSize()) {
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
        }
    }

    /**
     * Acts only when the clicked button ends up checked. Clicking an already checked RadioButton
     * leaves it checked, so the same index is simply written again.
     */
    public void onCheckboxClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        int id = view.getId();
        // Index mapping matches initViews: button 1 is 0, 2 is 1, 3 is 2. For example, a click on
        // bitrate3 stores 2 and unchecks bitrate1 and bitrate2.
        if (id == R.id.bitrate1) {
            if (checked) {
                LiveSettings.setBitrate(0);
                bitrate2Button.setChecked(false);
                bitrate3Button.setChecked(false);
            }
        } else if (id == R.id.bitrate2) {
            if (checked) {
                LiveSettings.setBitrate(1);
                bitrate1Button.setChecked(false);
                bitrate3Button.setChecked(false);
            }
        } else if (id == R.id.bitrate3) {
            if (checked) {
                LiveSettings.setBitrate(2);
                bitrate1Button.setChecked(false);
                bitrate2Button.setChecked(false);
            }

        } else if (id == R.id.size1) {
            if (checked) {
                LiveSettings.setVideoSize(0);
                size2Button.setChecked(false);
                size3Button.setChecked(false);
            }

        } else if (id == R.id.size2) {
            if (checked) {
                LiveSettings.setVideoSize(1);
                size1Button.setChecked(false);
                size3Button.setChecked(false);
            }

        } else if (id == R.id.size3) {
            if (checked) {
                LiveSettings.setVideoSize(2);
                size1Button.setChecked(false);
                size2Button.setChecked(false);
            }

        } else if (id == R.id.framerate1) {
            if (checked) {
                LiveSettings.setFrameRate(0);
                framerate2Button.setChecked(false);
            }

        } else if (id == R.id.framerate2) {
            if (checked) {
                LiveSettings.setFrameRate(1);
                framerate1Button.setChecked(false);
            }
        }
    }
}
