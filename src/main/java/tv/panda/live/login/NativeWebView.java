/*
 * WebView built on SafeWebView whose settings are applied in every constructor through
 * initSettings. It enables JavaScript, DOM storage, the database and the app cache, and uses a
 * wide viewport with overview mode, cache-first loading and file access. It also removes the
 * searchBoxJavaBridge_ interface and the default bridges and registers one URL pattern through
 * setUrlPatterns. Scroll changes go to an optional OnScrollChangedListener before the normal
 * handling.
 */
package tv.panda.live.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;

import safewebview.SafeWebView;

import java.util.ArrayList;
import java.util.List;

public class NativeWebView extends SafeWebView {
    public NativeWebView(Context context) {
        super(context);
        initSettings();
    }

    public NativeWebView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    public NativeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings webSettings = getSettings();

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled(true);
        // Cached copies are used even when expired; the network is used only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setNeedInitialFocus(false);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);

        // 设置DB存储路径
        webSettings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        webSettings.setDatabasePath("/data/data/" + getContext().getPackageName()
                + "/databases/");

        setScrollbarFadingEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Trackball motion is not turned into arrow-key focus moves between elements.
        setMapTrackballToArrowKeys(false);

        removeJsInterface("searchBoxJavaBridge_");
        removeDefaultBridges();

        List<String> list = new ArrayList<>();
        list.add("^file.*qihoo360.*");
        setUrlPatterns(list);
    }

    /**
     * Null means scroll changes are not forwarded; it can be set directly or through
     * setOnScrollChangedListener.
     */
    public OnScrollChangedListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollListener != null) {
            // The listener is called before super, with the new offsets l and t and the previous
            // ones oldl and oldt.
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollChangedListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
