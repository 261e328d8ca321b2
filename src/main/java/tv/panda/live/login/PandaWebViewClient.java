/*
 * Passes each WebView page event on to one PageStateListener. Page start and finish reach it after
 * the WebViewClient defaults run, and a load error reaches it as its numeric error code in text
 * form. Whether to take over a URL is decided by the listener alone.
 */
package tv.panda.live.login;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells a web screen how its page loads.
 */
public class PandaWebViewClient extends WebViewClient {
    /**
     * Every callback calls this without a null check, so the constructor must be given a non-null
     * listener.
     */
    private final PageStateListener listener;

    public PandaWebViewClient(PageStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        listener.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        listener.onPageError(String.valueOf(errorCode));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return listener.shouldOverrideUrlLoading(url);
    }
}
