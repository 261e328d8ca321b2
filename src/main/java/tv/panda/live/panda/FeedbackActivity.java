/*
 * Shows a feedback web page inside a WebViewWrapper and reports this screen's resume and pause to
 * the analytics agent.
 */
package tv.panda.live.panda;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import tv.panda.live.util.DeviceUtil;
import tv.panda.live.view.BaseActivity;
import tv.panda.live.webview.WebViewWrapper;

public class FeedbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_user_defined_activity);
        WebViewWrapper webview = (WebViewWrapper) findViewById(R.id.webview_wrapper_feedback);
        String version_name = DeviceUtil.getVersionName(getApplicationContext());
        String plat = DeviceUtil.getPlatform();
        // The page receives the platform, app version name and channel through the __plat,
        // __version and __channel query parameters.
        webview.loadUrl("https://m.streaming.example/feedback.html?__plat=" + plat + "&__version=" + version_name + "&__channel=" + DeviceUtil.getChannel(getApplicationContext()) );
    }
    
        @Override
        protected void onResume() {
            super.onResume();
            // Each resume report is paired with the pause report below, so the analytics session
            // for this screen follows the activity lifecycle.
            MobclickAgent.onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            MobclickAgent.onPause(this);
        }
}
