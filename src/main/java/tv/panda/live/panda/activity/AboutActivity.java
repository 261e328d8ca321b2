/*
 * Shows an about screen with the app's version name and a back button that closes it, and reports
 * each visit to Umeng analytics. On KitKat and newer it makes the status bar translucent and shows
 * the statusbar_dummy view.
 */
package tv.panda.live.panda.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import tv.panda.live.panda.R;
import tv.panda.live.util.DeviceUtil;

/***
 *应用版本号
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, because findViewById finds nothing until a
        // content view exists.
        setContentView(R.layout.activity_about);
        initViews();
        // initViews has already applied the same translucent status bar setting. ORing the same
        // flag in again leaves the flags unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.statusbar_dummy).setVisibility(View.VISIBLE);
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
    }

    private void initViews() {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so older devices keep the
        // default status bar and the dummy view keeps its layout visibility.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.statusbar_dummy).setVisibility(View.VISIBLE);
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // Writing the params back with setAttributes is what applies the changed flags to the
            // window.
            window.setAttributes(winParams);
        }
        ((TextView)findViewById(R.id.text_view_version)).setText("版本号：" + DeviceUtil.getVersionName(getApplication()));

        ((ImageButton)findViewById(R.id.image_feedback_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns the user to the previous screen in the back stack.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng analytics calls in onResume and onPause work as a pair, so keep both.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
