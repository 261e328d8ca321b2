/*
 * A FrameLayout that hosts a WebView with loading and error overlays and passes page events on to
 * a Listener. initViews inflates the layout, hands the wrapper to PandaWebViewClient, installs a
 * chrome client for titles and file picking, and copies HTTP cookies into the WebView. loadUrl
 * attaches the JS bridge and appends platform, version and channel parameters only for the site's
 * own hosts. Page start, finish and error switch between the loading, page and error views, and
 * hasError keeps the error view up until the user taps it to retry. File chooser results come back
 * through onActivityResult, which the hosting activity must forward.
 */
package tv.panda.live.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.net.URL;

import chrome.DefaultWebChromeClient;
import okhttp3.Cookie;
import tv.panda.live.login.JsBridge;
import tv.panda.live.login.JsBridgeListener;
import tv.panda.live.login.PageStateListener;
import tv.panda.live.login.PandaWebViewClient;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.res.R;
import tv.panda.live.util.DeviceUtil;

public class WebViewWrapper extends FrameLayout implements
        View.OnClickListener,
        PageStateListener,
        JsBridgeListener {
    protected Context context;
    private WebView webView;

    private View loadingView;
    private View errorView;
    /**
     * The URL as the caller passed it, before any parameters are appended; onPageError passes it
     * to showError.
     */
    private String url;
    private final String tag = WebViewWrapper.class.getSimpleName();
    private boolean hasError = false;
    private Listener listener;

    /** What the page tells the screen that shows it. */
    public interface Listener {
        void onClose();

        void onNicknameReceived(String nickname);

        void onUrlReceived(String url);

        void onTitleReceived(String title);

        void onUrlChanged(String url);
    }

    public class FileChooserChromeClient extends DefaultWebChromeClient {

        // For Android 5.0+
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Only one chooser can be pending: an earlier callback is first answered with null,
            // because the WebView expects every callback to receive a value.
            if (WebViewWrapper.this.filePathCallback != null) {
                WebViewWrapper.this.filePathCallback.onReceiveValue(null);
                WebViewWrapper.this.filePathCallback = null;
            }

            WebViewWrapper.this.filePathCallback = filePathCallback;

            // The cast below requires the wrapper's context to be an Activity, and that activity
            // receives the result under FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
            Intent intent = fileChooserParams.createIntent();
            try {
                ((Activity) WebViewWrapper.this.context).startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
            } catch (ActivityNotFoundException e) {
                // With no app to pick files, the callback is dropped and false tells the WebView
                // that no chooser was shown.
                WebViewWrapper.this.filePathCallback = null;
                return false;
            }

            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (listener != null) {
                listener.onTitleReceived(title);
            }
        }
    }

    public WebViewWrapper(Context context) {
        super(context);
        initViews(context);
    }

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WebViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // In the layout editor nothing is inflated, so the view fields stay null there.
        if (isInEditMode()) {
            return;
        }

        LayoutInflater.from(this.context).inflate(R.layout.layout_webview, this, true);

        loadingView = findViewById(R.id.layout_loading);
        loadingView.setVisibility(VISIBLE);
        errorView = findViewById(R.id.layout_loading_error);
        webView = (WebView) findViewById(R.id.webview);
        // The page stays invisible behind the loading overlay until onPageFinished shows it.
        webView.setVisibility(INVISIBLE);
        webView.setWebChromeClient(new FileChooserChromeClient());
        webView.setWebViewClient(new PandaWebViewClient(this));
        // LOAD_NO_CACHE makes every load go to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        syncCookies();
        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);
    }

    /**
     * Copies every cookie held by the shared HTTP client into the WebView cookie store, each
     * written as name=value with ";domain=livestream.example;path=/" appended. sync() then
     * flushes them.
     */
    public void syncCookies() {
        if (context != null) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String domain = "livestream.example";
            String args =String.format(";domain=%s;path=%s", domain, "/");
            for(Cookie cookie : NetImpl.getInstance().getCookies(context)) {
                // Only name and value are copied; expiry and other attributes of the HTTP cookie
                // are not carried over.
                cookieManager.setCookie("livestream.example", cookie.name() + "=" + cookie.value() + args);
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    public void loadUrl(String url) {
        this.url = url;
        boolean hasQuery = false;
        String host = "";
        try {
            URL u = new URL(url);
            host = u.getHost();
            // A malformed URL leaves host empty, so it fails the domain test below and loads
            // unchanged.
            hasQuery = !TextUtils.isEmpty(u.getQuery());
        } catch (Exception ignored) {}

        // Only the site's own domain and its subdomains get the JS bridge and app parameters
        if (host.equals("livestream.example") || host.endsWith(".livestream.example")) {
            try {
                // The bridge is attached on every qualifying load; a failure is logged and the
                // load goes on.
                JsBridge.attach(webView, this);
            }catch (Exception e){
                android.util.Log.e(tag, "JsBridge", e);
            }
            // The parameters go before any fragment: for p?x=1#top the result is
            // p?x=1&__plat=P&__version=V&__channel=C#top, and without a query the separator is ?.
            String splitChar = hasQuery ? "&" : "?";
            Context app = context.getApplicationContext();
            int hashIndex = url.indexOf('#');
            String fragment = hashIndex >= 0 ? url.substring(hashIndex) : "";
            String base = hashIndex >= 0 ? url.substring(0, hashIndex) : url;
            url = base + splitChar + "__plat=" + DeviceUtil.getPlatform() + "&__version=" + DeviceUtil.getVersion(app) + "&__channel=" + DeviceUtil.getChannel(app) + fragment;
        }

        webView.loadUrl(url);
    }

    /** Loads a page as loadUrl does. */
    public void loadPage(String url) {
        loadUrl(url);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(String url) {
        if (listener != null) {
            // onUrlChanged fires at every page start, before the page is shown.
            listener.onUrlChanged(url);
        }
    }

    @Override
    public void onPageFinished(String url) {
        showPage(url);
    }

    @Override
    public void onPageError(String code) {
        // The error code is ignored, so every error shows the same view.
        showError(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // The sense is inverted: shouldOverrideUrl returns true to allow navigation, so this
        // returns true only for URLs it rejects.
        return !shouldOverrideUrl(url);
    }


    public void onLoadReset() {

    }


    public void onTitleChanged(String title) {

    }

    @Override
    public void onClick(View v) {
        // Only the error view has a case; taps on the loading view arrive here and are ignored.
        switch (v.getId()) {
            case R.id.layout_loading_error:
                hasError = false;
                webView.setVisibility(INVISIBLE);
                errorView.setVisibility(INVISIBLE);
                loadingView.setVisibility(VISIBLE);
                // This uses reload rather than loadUrl, so the JS bridge is not attached again
                // here.
                webView.reload();
                break;
        }
    }

    public void showError(String url) {
        loadingView.setVisibility(INVISIBLE);
        errorView.setVisibility(VISIBLE);
        webView.setVisibility(INVISIBLE);
        hasError = true;
    }

    /**
     * hasError is cleared only by the retry tap, so after an error the error view is left as it
     * is, with the page hidden behind it. The loading overlay is always hidden.
     */
    public void showPage(String url) {
        if (!hasError) {
            errorView.setVisibility(GONE);
            webView.setVisibility(VISIBLE);
        }
        loadingView.setVisibility(GONE);
    }

    boolean shouldOverrideUrl(String url) {
        boolean isNavigate = true;
        // Matches only URLs that begin with exactly this prefix; a match shows the error view and
        // blocks the load.
        if (url.indexOf("https://m.livestream.example") == 0) {
            showError(url);
            isNavigate = false;
        }
        return isNavigate;
    }

    public void onJsEvent(String action, String data) {

    }


    public void finishHost() {
        ((Activity)context).finish();
    }


    public void onPause() {

    }


    public void onResume() {

    }


    public void onStop() {

    }


    public void onDestroy() {

    }


    public void onShareClick() {

    }


    public void onReload() {

    }


    public void onSchemeChanged(String protocol) {

    }


    public void onTitleUpdate(String title) {

    }


    @Override
    public void onOpenLink(String link) {
        if (listener != null) {
            listener.onUrlReceived(link);
        }
    }

    @Override
    public void onClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * The pending chooser callback, set by FileChooserChromeClient and cleared once it has been
     * answered.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /* Hands the file chooser result to the pending callback */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
                // A result that arrives with no pending callback is ignored.
                if (filePathCallback == null) {
                    return;
                }
                filePathCallback.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                filePathCallback = null;
            }
        } else {
            if(requestCode == FILECHOOSER_RESULTCODE && legacyFileCallback != null) {
                Uri uri = null;
                // Only a successful result with data gives a URI; otherwise null is passed, so the
                // callback is still answered.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    uri = data.getData();
                }
                legacyFileCallback.onReceiveValue(uri);
                legacyFileCallback = null;
            }
        }
    }

    private ValueCallback<Uri> legacyFileCallback;
    /**
     * The request code that the chooser activity is started with and that onActivityResult
     * matches, so the host must not reuse it for other requests.
     */
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 100;
    public static final int FILECHOOSER_RESULTCODE = 1;
}
