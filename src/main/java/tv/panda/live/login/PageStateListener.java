package tv.panda.live.login;

/**
 * What a web screen hears of its page's loading, from PandaWebViewClient.
 */
public interface PageStateListener {
    default void onPageStarted(String url) {
    }

    void onPageFinished(String url);

    void onPageError(String code);

    /** True when the screen takes the URL instead of the WebView. */
    default boolean shouldOverrideUrlLoading(String url) {
        return false;
    }
}
