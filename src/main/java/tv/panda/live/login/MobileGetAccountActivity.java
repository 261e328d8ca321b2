/*
 * Shows a password-reset web page in a NativeWebView whose PandaWebViewClient is built with this
 * activity as its PageStateListener. initWebView starts the load with the WebView hidden and the
 * loading layout shown. onPageError raises the error layout and sets loadFailed. onPageFinished
 * hides the loading layout and posts message 257 to showHandler, which reveals the WebView.
 * Tapping the error layout clears loadFailed and reloads, repeating the same cycle; loadFailed is
 * the only state the error and finish callbacks share.
 */
package tv.panda.live.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import chrome.DefaultWebChromeClient;
import tv.panda.live.broadcast.PandaApplication;

/**
 * Password-reset page in a WebView. The WebView stays hidden until a page has loaded, with a
 * loading layout in the meantime and an error layout on failure.
 */
public class MobileGetAccountActivity extends Activity implements PageStateListener {
    private NativeWebView webView;
    private View loadingLayout;
    private View errorLayout;
    private boolean loadFailed = false;

    /**
     * Only message code 257 is handled; it makes the WebView visible.
     */
    private Handler showHandler = new Handler(){
        // The Handler is created with no Looper argument while the activity is constructed, so
        // messages are handled on the main thread where views may be touched; the null check skips
        // the call if webView is unset.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 257:
                    if(webView != null) {
                        webView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Below API 19 nothing changes and statusbar_dummy keeps the visibility given in the layout;
     * from API 19 the window gets FLAG_TRANSLUCENT_STATUS and the dummy view is shown.
     */
    protected void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusbarDummy = findViewById(R.id.statusbar_dummy);
            statusbarDummy.setVisibility(View.VISIBLE);
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
    }

    protected void setTitleText(String title) {
        ((TextView)findViewById(R.id.title_text)).setText(title);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_get_account);
        initWebView();
        setTransparentStatusBar();
        setTitleText("忘记密码");
    }

    /**
     * Version name and platform are appended without URL encoding. Example: version 2.1 and
     * platform android give password_reset?__version=2.1&__plat=android.
     */
    public String getResetUrl() {
        PandaApplication application = (PandaApplication)getApplication();
        return "https://m.live.example/password_reset" +
                "?__version=" + application.getVersionName() +
                "&__plat=" + application.getPlatform();
    }

    private void initWebView(){
        webView = (NativeWebView) findViewById(R.id.getaccount_web_view);
        PandaWebViewClient client = new PandaWebViewClient(this);
        webView.setWebChromeClient(new DefaultWebChromeClient());
        webView.setWebViewClient(client);
        WebSettings settings = webView.getSettings();
        // LOAD_NO_CACHE makes every open fetch the page from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // loadFailed is reset and the WebView hidden before loadUrl, so nothing of the page shows
        // until onPageFinished posts message 257.
        loadFailed = false;
        webView.setVisibility(View.GONE);
        webView.loadUrl(getResetUrl());
        loadingLayout = findViewById(R.id.layout_getaccount_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        ImageButton backButton;
        backButton = (ImageButton) findViewById(R.id.image_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty Intent is passed, so the caller receives a non-null data Intent with no
                // extras.
                Intent intent = new Intent();
                // Back always reports RESULT_CANCELED.
                MobileGetAccountActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
        errorLayout = findViewById(R.id.layout_getaccount_loading_error);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadFailed is cleared before reloading so the next onPageFinished can hide the
                // error layout again.
                loadFailed = false;
                webView.reload();
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void scheduleShowWebView() {
        if (showHandler != null) {
            // A new Message is built each call. If two loads finish within 200 ms, two messages
            // are queued and the second only sets VISIBLE again.
            Message msg = new Message();
            msg.what = 257;
            // The loading layout is hidden at once, but the WebView only appears 200 ms after the
            // page loads.
            showHandler.sendMessageDelayed(msg, 200); // delay 200 ms to show
        }
    }

    @Override
    public void onPageError(String url) {
        // The loading layout and the WebView are left as they are; only a later onPageFinished
        // changes them.
        errorLayout.setVisibility(View.VISIBLE);
        loadFailed = true;
    }

    @Override
    public void onPageFinished(String url) {
        // If onPageError ran before this, loadFailed keeps the error layout visible.
        if (!loadFailed) {
            errorLayout.setVisibility(View.GONE);
        }
        // This runs after an error too, so the WebView is made visible 200 ms later while the
        // error layout also stays visible.
        scheduleShowWebView();
        loadingLayout.setVisibility(View.GONE);
    }
}
