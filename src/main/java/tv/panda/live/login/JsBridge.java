package tv.panda.live.login;

import android.annotation.SuppressLint;
import android.webkit.WebView;

/**
 * Hands a page the JS bridge: window.JsBridge, whose calls reach the listener on the main thread.
 */
public class JsBridge {
    public static final String NAME = "JsBridge";

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public static void attach(WebView webView, JsBridgeListener listener) {
        JsCallbackResult callback = new JsCallbackResult();
        callback.setListener(webView.getContext(), listener);
        if (callback.canInject()) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(callback, NAME);
        }
    }
}
