/*
 * Shows one page in a WebView, loaded from the "link" extra, and switches the loading and error
 * overlays from page-state callbacks sent by PandaWebViewClient. Only HTTPS pages on the mobile
 * site host get the JS bridge and the app's session cookies, and a link to any other URL opens in
 * a new instance of this activity. Cookies go into the WebView cookie store when the page opens or
 * after a registration result, and the whole store is cleared when the activity is destroyed. File
 * chooser requests from the page go out through startActivityForResult and come back through
 * onActivityResult, where the pending callback is answered once and then dropped.
 */
package tv.panda.live.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import chrome.DefaultWebChromeClient;

import com.umeng.analytics.MobclickAgent;

import java.net.URL;

import okhttp3.Cookie;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.session.AppSession;

public class WebDetailActivity extends Activity implements View.OnClickListener, PageStateListener,
	JsBridgeListener {
  private WebView webView;
  private String title, link;
  private TextView titleText;
  private View loadingView, errorView;
  /**
   * Set by onPageError and cleared only by the retry click, so the WebView stays hidden after a
   * failed load even when onPageFinished arrives later.
   */
  private boolean pageFailed = false;
  /**
   * Pending callback for the API 21+ file chooser. onShowFileChooser sets it, and onActivityResult
   * answers and clears it for request code 100.
   */
  public ValueCallback<Uri[]> filePathCallbacks;
  private ValueCallback<Uri> fileUriCallback;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_detail);
    Intent intent = getIntent();
    if (intent != null) {
      title = intent.getStringExtra("title");
      link = intent.getStringExtra("link");
      if (intent.getBooleanExtra("disable_swipe", false)) {
      }
    }
      
    // With no link there is nothing to load, so the activity closes before any view is looked up.
    if (TextUtils.isEmpty(link)) {
      finish();
    }
    else {
      initViews();
      applyTransparentStatusBar();
    }
  }

  /**
   * On KitKat and later the status bar is made translucent and the statusbar_dummy view is made
   * visible.
   */
  protected void applyTransparentStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      findViewById(R.id.statusbar_dummy).setVisibility(View.VISIBLE);
      Window window = getWindow();
      WindowManager.LayoutParams attributes = window.getAttributes();
      attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      window.setAttributes(attributes);
    }
  }

  private void initViews() {
    titleText = (TextView) findViewById(R.id.title_text);
    titleText.setText(title);
    loadingView = findViewById(R.id.layout_loading);
    loadingView.setVisibility(View.VISIBLE);
    errorView = findViewById(R.id.layout_loading_error);
    ImageButton backButton = (ImageButton) findViewById(R.id.image_button_back);
    webView = (WebView) findViewById(R.id.webview);
    // The WebView stays hidden behind the loading view until onPageFinished reports a load without
    // an error.
    webView.setVisibility(View.INVISIBLE);
    
    webView.setWebChromeClient(new FileChooserChromeClient());
    
    webView.setWebViewClient(new PandaWebViewClient(this));
    WebSettings webSettings = webView.getSettings();
    webSettings.setDatabaseEnabled(true);
    webSettings.setDomStorageEnabled(true);
    
    // DOM and database storage are kept in a private app directory named database. LOAD_NO_CACHE
    // makes every load skip the HTTP cache.
    String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
    webSettings.setDatabasePath(dbPath);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    
    // The JS bridge and session cookies are only given to the mobile site
    if (isMobileSiteUrl(link)) {
      // If attach or the URL parse throws, the error is only printed. The page still loads, but
      // without the bridge or the cookies.
      try {
        JsBridge.attach(webView, this);
        syncCookies(new URL(link).getHost());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    backButton.setOnClickListener(WebDetailClickListener.create(this));

    webView.loadUrl(link);
    errorView.setOnClickListener(this);
  }

  /**
   * Copies every cookie that NetImpl holds for the app into the WebView store under the given
   * host, and adds the fixed domain and path=/ attributes. For example, name=abc becomes
   * "name=abc;domain=<domainPanda>;path=/". CookieSyncManager.createInstance must run before
   * getInstance, which throws if no instance exists.
   */
  private void syncCookies(String domain) {
    CookieSyncManager.createInstance(this);
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    String domainPanda = "streaming.example";
    String cookieExpr = String.format(";domain=%s;path=/", domainPanda);

    String cookieStr;
    for (Cookie cookie : NetImpl.getInstance().getCookies(getApplicationContext())) {
      cookieStr = cookie.name() + "=" + cookie.value() + cookieExpr;
      cookieManager.setCookie(domain, cookieStr);
    }
    CookieSyncManager.getInstance().sync();
  }

  /**
   * removeAllCookie empties the one CookieManager that all WebViews in the app share, not only the
   * cookies this activity added.
   */
  private void clearCookies() {
    CookieSyncManager.createInstance(this);
    CookieManager.getInstance().removeAllCookie();
    CookieSyncManager.getInstance().sync();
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
    // Cookies are cleared before teardown. The null check covers an activity that finished in
    // onCreate without a link, where initViews never ran.
    clearCookies();
    if (webView != null) {
      webView.stopLoading();
      webView.destroy();
    }
    
    super.onDestroy();
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 272 together with RESULT_REGISTERED means registration completed. Fresh cookies
    // are pushed for the mobile host and the page is reloaded, but only while the WebView is still
    // on the mobile site.
    if (requestCode == 272 && resultCode == MobileWebRegisterActivity.RESULT_REGISTERED) {
      try {
        if (webView != null && isMobileSite()) {
          syncCookies(new URL("https://m.streaming.example").getHost());
          webView.reload();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // On API 21+, parseResult turns the result intent into a Uri array, or null on cancel. Each
    // callback is answered once and then cleared, so a later chooser starts fresh.
    if (Build.VERSION.SDK_INT >= 21) {
      if (requestCode == 100 && filePathCallbacks != null) {
        Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        filePathCallbacks.onReceiveValue(results);
        filePathCallbacks = null;
      }
    } else {
      if (requestCode == 1 && fileUriCallback != null) {
        // A cancelled pick or a missing intent hands null to the page.
        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
        fileUriCallback.onReceiveValue(result);
        fileUriCallback = null;
      }
    }
  }  
  
  @Override
  public void finish() {
    super.finish();
  }

  /** The title bar's back button. */
  public void onBackPressed(View view) {
    finish();
  }

  @Override
  public void onPageError(String code) {
    loadingView.setVisibility(View.INVISIBLE);
    errorView.setVisibility(View.VISIBLE);
    webView.setVisibility(View.INVISIBLE);
    pageFailed = true;
  }

  @Override
  public void onPageFinished(String url) {
    if (!pageFailed) {
      errorView.setVisibility(View.GONE);
      webView.setVisibility(View.VISIBLE);
    }

    loadingView.setVisibility(View.GONE);
  }

  @Override
  public boolean shouldOverrideUrlLoading(String url) {
    boolean allow = false;
    if (!isMobileSiteUrl(url)) {
      Intent intent = new Intent(this, WebDetailActivity.class);
      intent.putExtra("link", url);
      startActivity(intent);
      allow = true;
    }

    return allow;
  }


  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.layout_loading_error:
        pageFailed = false;
        webView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        webView.reload();
        break;
    }

  }

  /**
   * Checks the URL the WebView is showing now, which can differ from the starting link after
   * in-page navigation.
   */
  private boolean isMobileSite(){
    String url = webView.getUrl();
    return isMobileSiteUrl(url);
  }

  /**
   * Accepts only the https scheme and an authority equal to the mobile host, ignoring case.
   * getAuthority includes any port, so for example an https URL of the mobile host with ":443"
   * added is rejected.
   */
  private static boolean isMobileSiteUrl(String url) {
    if (url == null) {
      return false;
    }
    Uri uri = Uri.parse(url);
    return "https".equalsIgnoreCase(uri.getScheme())
        && "m.streaming.example".equalsIgnoreCase(uri.getAuthority());
  }
  
  @Override
  public void onPageStarted(String url) {}

  @Override
  public void onLoginRequired() {
    if (isMobileSite()) {
      AppSession.getInstance().clear();
      WebLoginActivity.launchIfNotLoggedIn(this, false);
    }
  }

  public void onSavePassword(String password) {
    if (!isMobileSite()) return;
  }

  public void onMobileAuth(String phone, String code) {
    if (!isMobileSite()) return;
  }

  public void onRegister() {
    if (!isMobileSite()) return;
  }

  public void onAuthenticate() {
    if (!isMobileSite()) return;
  }

  public void onStartStream() {
    if (!isMobileSite()) return;
  }

  public void onOpenGame() {
    if (!isMobileSite()) return;
  }

  @Override
  public void onClose() {
    if (!isMobileSite()) return;
    finish();
  }

  public void onRefresh() {
    
  }

  public void onShare() {
    
  }

  @Override
  public void onOpenLink(String link) {
    if (!isMobileSite()) return;
    Intent intent = new Intent(this, WebDetailActivity.class);
    intent.putExtra("link", link);
    startActivity(intent);
  }

  @Override
  public void onMobileRegister() {
    
  }
  
  @Override
  public void onLoginSuccess(String info) {
  }

  /**
   * An inner class, so it can set the activity's pending file callback and title view.
   */
  public class FileChooserChromeClient extends DefaultWebChromeClient {
    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
        WebChromeClient.FileChooserParams fileChooserParams) {
      // A callback still pending from an earlier chooser is answered with null first, so that page
      // request is closed before the new one is stored.
      if (filePathCallbacks != null) {
        filePathCallbacks.onReceiveValue(null);
        filePathCallbacks = null;
      }
      boolean openFileChooserActivity = true;
      filePathCallbacks = filePathCallback;
      // createIntent builds the picker from the page's chooser params. If no app can handle it,
      // the callback is dropped and false is returned.
      Intent intent = fileChooserParams.createIntent();
      try {
        startActivityForResult(intent, 100);
      } catch (ActivityNotFoundException e) {
        openFileChooserActivity = false;
        filePathCallbacks = null;
      }
      return openFileChooserActivity;
    }
    
    @Override
    public void onReceivedTitle(WebView view, String tle){
        super.onReceivedTitle(view, tle);
        // The page title fills the bar only when no title extra was passed.
        if(TextUtils.isEmpty(title)){
          titleText.setText(tle);
        }
    }
  }
}
