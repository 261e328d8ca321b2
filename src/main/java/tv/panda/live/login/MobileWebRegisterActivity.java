package tv.panda.live.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.json.JSONObject;

import chrome.DefaultWebChromeClient;
import tv.panda.live.biz.PandaBiz;
import tv.panda.live.broadcast.PandaApplication;
import tv.panda.live.log.Logger;
import tv.panda.session.AppSession;
import tv.panda.session.AppSession.UserInfo;

/**
 * Registration page in a WebView. The page hands user info to onUserInfoReceived through JsBridge,
 * which fills the session's UserInfo, copies the WebView cookie into AppSession and fetches the account. All
 * cookies are cleared when the activity is destroyed.
 */
public class MobileWebRegisterActivity extends Activity implements PageStateListener, JsBridgeListener {
    /** The result a finished registration returns to the web login (request 272). */
    public static final int RESULT_REGISTERED = 256;

    private NativeWebView webView;
    private View errorLayout;
    private View loadingLayout;
    private boolean loadFailed = false;
    private PandaApplication pandaApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_web_register);
        pandaApp = (PandaApplication) this.getApplication();
        initWebView();
        setTransparentStatusBar();
        setTitleText(getString(R.string.title_activity_register_activity));
    }

    protected void setTitleText(String title) {
        ((TextView)findViewById(R.id.title_text)).setText(title);
    }

    protected void setTransparentStatusBar() {
        // 设置透明状态栏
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


    private void initWebView() {
        webView = (NativeWebView) findViewById(R.id.webview);
        PandaWebViewClient client = new PandaWebViewClient(this);
        webView.setWebChromeClient(new DefaultWebChromeClient());
        webView.setWebViewClient(client);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // WebView databases are stored in the app-private "database" directory.
        String cacheDirPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(cacheDirPath);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        JsBridge.attach(webView, this);
        // load register web page
        loadFailed = false;
        webView.setVisibility(View.GONE);
        webView.loadUrl(getRegisterUrl());
        loadingLayout = findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        ImageButton backButton;
        backButton = (ImageButton) findViewById(R.id.image_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Back sets result code 257, not RESULT_CANCELED.
                MobileWebRegisterActivity.this.setResult(257, intent);
                finish();
            }
        });
        errorLayout = findViewById(R.id.layout_loading_error);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFailed = false;
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
    }

    public String getRegisterUrl() {
        return appendParams(String.format("%s/mregist", "https://m.live.example"), true);
    }

    /**
     * firstPath picks "?" to start a query or "&" to extend one. An empty url yields "" rather
     * than a bare query string. Example: url + "?__version=" + version + "&__plat=" + platform +
     * "&__channel=" + channel.
     */
    private String appendParams(String url, boolean firstPath) {
        if (!url.isEmpty()) {
            String delims = firstPath ? "?" : "&";
            return url + delims + "__version=" + pandaApp.getVersionName() + "&__plat=" + pandaApp.getPlatform() + buildChannelParam();
        }
        return "";
    }

    private String buildChannelParam() {
        // Only the channel value is URL-encoded; version and platform are appended as they are.
        return "&__channel=" + urlEncode(pandaApp.getChannel());
    }

    /**
     * URLEncoder throws on a null text or an unknown charset. Either exception is caught here and
     * "" is returned, so the parameter is sent as "&__channel=" with no value.
     */
    private static String urlEncode(String text) {
        String ret = "";
        try {
            ret = URLEncoder.encode(text, "UTF-8");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return ret;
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
    protected void onDestroy() {
        // removeAllCookie clears every cookie held by the app's WebView cookie store, not only the
        // ones from this page.
        clearCookies();
        super.onDestroy();
    }

    @Override
    public void onPageError(String url) {
        errorLayout.setVisibility(View.VISIBLE);
        loadFailed = true;
    }

    @Override
    public void onPageFinished(String url) {
        if (!loadFailed) {
            errorLayout.setVisibility(View.GONE);
        }
        loadingLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public void onUserInfoReceived(String userInfo) {
        // errCode becomes -1 when rid fails PandaBiz.isValidId or when any later field is missing or not a
        // string, because getString throws. rid uses optString, so a missing rid becomes "" and is
        // rejected by the validity check instead. LoginInfo is written in place as fields are
        // read, so a failed parse can leave it partly updated.
        int errCode = 0;
        try {
            JSONObject userInfoJson = new JSONObject(userInfo);
            UserInfo loginInfo = AppSession.getInstance().getUserInfo();
            loginInfo.rid = userInfoJson.optString("rid");
            if(!PandaBiz.isValidId(loginInfo.rid)) {
                errCode = -1;
            }
            loginInfo.nickName = userInfoJson.getString("nickName");
            loginInfo.avatar = userInfoJson.getString("avatar");
            loginInfo.email = userInfoJson.getString("email");
            loginInfo.mobile = userInfoJson.getString("mobile");
            loginInfo.time = userInfoJson.getString("time");
            loginInfo.modifyTime = userInfoJson.getString("modifyTime");
            loginInfo.status = "0";
        } catch (Exception e) {
            errCode = -1;
        }

        // errMsg is always empty here, so every failure shows register_notify_failed.
        onRegisterResult(errCode, "");
    }

    public void onGetUserInfo() {

    }

    public void onToast(String msg) {

    }

    public void onShare(String title, String url) {

    }

    public void onRecharge() {

    }

    public void onFinish() {

    }

    public void onBack() {

    }

    public void onLogout() {

    }

    public void onLogin() {

    }

    public void onRefresh() {

    }

    @Override
    public void onClose() {

    }

    public void onOpenUrl(String url) {

    }

    public void onHome() {

    }

    public void onSetTitle(String title) {

    }

    /**
     * On success the WebView cookie is stored in AppSession first, and only then is the account
     * fetched. The activity finishes with RESULT_REGISTERED only when that fetch succeeds; a fetch
     * failure leaves the page open and shows its message (register_notify_failed when it has none).
     */
    protected void onRegisterResult(int errCode, String errMsg) {
        if (errCode == 0) {
            syncCookies(MobileWebRegisterActivity.this, webView.getUrl());
            AppSession.getInstance().requestUserInfo(this.getApplicationContext(), new AppSession.LoginCallback(){
                @Override
                public void onSuccess() {
                    Toast.makeText(MobileWebRegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                    setResult(RESULT_REGISTERED);
                    finish();
                }

                @Override
                public void onFailure(String errNo, String errMsg) {
                    if (!errMsg.isEmpty()) {
                        Toast.makeText(MobileWebRegisterActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MobileWebRegisterActivity.this, R.string.register_notify_failed, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            if (!errMsg.isEmpty()) {
                Toast.makeText(MobileWebRegisterActivity.this, errMsg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(MobileWebRegisterActivity.this, R.string.register_notify_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the WebView cookie string for url into AppSession. A null cookie leaves the stored
     * session cookie untouched, and any exception is logged and swallowed. CookieSyncManager must
     * exist before CookieManager is used on older Android versions.
     */
    private void syncCookies(Context context, String url) {
        //读取WebView的cookie并保存到会话
        try {
            Logger.debug("Nat: webView.syncCookie.url", url);
            CookieSyncManager.createInstance(context);  //Create a singleton CookieSyncManager within a context
            CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance
            String oldCookie = cookieManager.getCookie(url); // 获得当前页面的cookie
            if (oldCookie != null) {
                AppSession.getInstance().setCookie(context, oldCookie);
            }
        }
        catch (Exception e) {
            Logger.warn("Nat: webView.syncCookie failed", e.toString());
        }
    }

    private void clearCookies() {
        //清除网页访问留下的cookie
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        // Flushes the removal to persistent storage on Android versions that still use
        // CookieSyncManager.
        CookieSyncManager.getInstance().sync();
    }
}
