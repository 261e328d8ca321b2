package chrome;

import android.webkit.WebChromeClient;

/**
 * Stand-in for the web modules' shared WebChromeClient base (named chrome.DefaultWebChromeClient
 * and webchrome.DefaultWebChromeClient in the code; no registry serves it): the platform's
 * client, which its subclasses extend.
 */
public class DefaultWebChromeClient extends WebChromeClient {
}
