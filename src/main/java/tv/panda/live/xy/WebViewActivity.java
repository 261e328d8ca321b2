/*
 * Shows a web page in a WebViewWrapper. The URL comes from the url_key extra of the launching
 * intent, and the title_key extra is used as an optional title. The activity finishes at once when
 * there is no intent or no URL. On KitKat and later it makes the status bar translucent. It
 * forwards activity results to the wrapper and closes itself when the wrapper calls onClose. An
 * analytics agent is notified on resume and pause.
 */
package tv.panda.live.xy;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import tv.panda.live.webview.WebViewWrapper;
import tv.panda.live.webview.WebViewWrapper.WebViewCloseListener;

public class WebViewActivity extends Activity implements WebViewCloseListener {

    private WebViewWrapper webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Shows a placeholder view that fills the area a translucent status bar leaves
            // uncovered.
            findViewById(R.id.status_bar_dummy).setVisibility(View.VISIBLE);
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }

        initWebView();
    }

    private void initWebView() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        String url = intent.getStringExtra("url_key");
        // A null or empty URL finishes the activity before the web view field is assigned.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        String title = intent.getStringExtra("title_key");
        // Without a title extra, the title view keeps the text from the layout.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setText(title);
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebViewWrapper) findViewById(R.id.webviewwraper);
        webView.loadUrl(url);
        // The listener is set after loading starts; onClose finishes the activity.
        webView.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Lets the wrapper receive results for activities it started through this activity.
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClose() {
        finish();
    }
}
