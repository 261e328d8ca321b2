/*
 * Shows the feedback web page inside a WebViewWrapper and closes on the back button. The page
 * address carries the platform, version name and channel read from PandaApplication. On API 19 and
 * later the status bar is made translucent and a placeholder view is shown so the layout keeps
 * room under it. Resume and pause are reported to the analytics agent.
 */
package tv.panda.live.broadcast;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

import tv.panda.live.broadcast.view.WebViewWrapper;

public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_user_defined_activity);
        ImageButton backBtn = (ImageButton) findViewById(R.id.image_feedback_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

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


        WebViewWrapper viewV = (WebViewWrapper) findViewById(R.id.webviewwarp);

        PandaApplication app = (PandaApplication) getApplicationContext();
        // The query values come straight from the application object and are appended without
        // encoding.
        String url = "https://m.livecast.example/feedback.html?__plat=" + app.getPlatform() + "&__version=" + app.getVersionName()
                + "&__channel=" + app.getChannel();

        viewV.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 界面resume时调用
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 界面pause时调用
        MobclickAgent.onPause(this);
    }

}
