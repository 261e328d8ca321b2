package safewebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the safewebview library's SafeWebView (no registry serves it): a WebView that can
 * drop JavaScript interfaces, drops the platform's default bridges, and refuses to load URLs
 * matching the patterns it is given.
 */
public class SafeWebView extends WebView {
    private static final String[] DEFAULT_BRIDGES = {"searchBoxJavaBridge_", "accessibility", "accessibilityTraversal"};
    private final List<Pattern> blocked = new ArrayList<>();

    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void removeJsInterface(String name) {
        removeJavascriptInterface(name);
    }

    public void removeDefaultBridges() {
        for (String name : DEFAULT_BRIDGES) {
            removeJavascriptInterface(name);
        }
    }

    public void setUrlPatterns(List<String> patterns) {
        blocked.clear();
        for (String pattern : patterns) {
            blocked.add(Pattern.compile(pattern));
        }
    }

    @Override
    public void loadUrl(String url) {
        for (Pattern pattern : blocked) {
            if (url != null && pattern.matcher(url).find()) {
                return;
            }
        }
        super.loadUrl(url);
    }
}
