/*
 * Runs the login flow in a WebView that loads the mobile site's login page, with app and device
 * parameters in the query. The page reports back through the JS bridge: onLoginSuccess parses a
 * JSON payload into the shared AppSession, and completeLogin then copies the WebView cookies into
 * the session and fetches user info. Depending on the user's role, it also fetches stream server
 * or stream auth data before routing to the live or host page and closing. Cookies are cleared
 * before the page loads and again on destroy. Navigation off the mobile site is blocked and shown
 * as a page error, and the back key needs two presses within two seconds to exit the app.
 */
package tv.panda.live.login;

import android.app.Activity;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import chrome.DefaultWebChromeClient;

import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.broadcast.PandaApplication;
import tv.panda.live.log.Logger;
import tv.panda.live.router.LiveRouter;
import tv.panda.live.util.CommonUtils;
import tv.panda.live.util.NetworkUtil;
import tv.panda.live.util.PrefsUtil;
import tv.panda.session.AppSession;
import tv.panda.session.AppSession.AccountResult;
import tv.panda.session.AppSession.UserInfo;
import tv.panda.statistic.device.StatisticsManager;
import tv.panda.statistic.rbistatistics.utils.BaseUtils;

public class WebLoginActivity extends Activity implements View.OnClickListener, PageStateListener, JsBridgeListener {
	private WebView webView;
	private TextView titleText;
	private View loadingView, errorView;
	private String loginUrl;
	/**
	 * Set by onPageError and cleared only by the retry click, so a failed load keeps the page
	 * hidden after onPageFinished.
	 */
	private boolean pageFailed = false;
	/**
	 * Supplies the platform, version and channel used in the login URL and the error dialog.
	 */
	private PandaApplication app;
	private final String tag = WebLoginActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_login);
		app = (PandaApplication) getApplication();
		initViews();
		applyTransparentStatusBar();
	}
	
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
		titleText.setText(R.string.title_activity_Login_activity);
		loadingView = findViewById(R.id.layout_loading);
		loadingView.setVisibility(View.VISIBLE);
		errorView = findViewById(R.id.layout_loading_error);
		webView = (WebView) findViewById(R.id.webview);
		webView.setVisibility(View.INVISIBLE);
		webView.setWebChromeClient(new DefaultWebChromeClient() {
			@Override
          public void onReceivedTitle(WebView view, String title) {
		      super.onReceivedTitle(view, title);
		    }
		});
		ImageButton backButton = (ImageButton) findViewById(R.id.image_button_back);
		// The title-bar back button is hidden, so the user leaves this screen through the back key
		// handled in onBackPressed.
		backButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(WebLoginClickListener.create(this));
		webView.setWebViewClient(new PandaWebViewClient(this));
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		loginUrl = buildLoginUrl();
		
		// buildLoginUrl starts with the HTTPS mobile-site address, so the bridge is attached here.
		// If attach fails, the error is logged and the page loads without the bridge.
		if (isMobileSiteUrl(loginUrl)) {
			try {
				JsBridge.attach(webView, this);
			} catch (Exception e) {
				Logger.error(tag, e);
			}
		}
		// The store is emptied before loading, so the login page opens without an earlier web
		// session.
		clearCookies();
		webView.loadUrl(loginUrl);
		errorView.setOnClickListener(this);
	}

	/**
	 * The fixed message and the channel are URL-encoded, while platform, version, guid,
	 * fingerprint and device id are appended as returned. If encoding fails, errormsg is left with
	 * no value.
	 */
	private String buildLoginUrl() {
    String errorMessage = "";
    try {
    	errorMessage = java.net.URLEncoder.encode("你的帐号存在被盗的风险，请登录解锁", "UTF-8");
    } catch (Exception e) {
    	e.printStackTrace();
    }
    
	  return "https://m.streaming.example/login.html?errormsg=" + errorMessage + 
	      "&__plat=" + app.getPlatform() +
	      "&__version=" + app.getVersionName() + 
	      buildChannelParam() + 
	      "&__guid=" + BaseUtils.getGuid(getApplicationContext()) +
	      "&pdft=" + StatisticsManager.getInstance().getFingerprint() + 
	      "&pdid=" + BaseUtils.getDeviceId(getApplicationContext());
  }
	
	private String buildChannelParam() {
		return "&__channel=" + urlEncode(app.getChannel());
	}

  /**
   * Returns an empty string when encoding throws; for example, a null str makes URLEncoder.encode
   * throw, and the parameter then reads "&__channel=".
   */
  private static String urlEncode(String str) {
    String encodedStr = "";
    try {
      encodedStr = URLEncoder.encode(str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return encodedStr;
  }
  
	/**
	 * Empties the cookie store that all of the app's WebViews share.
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
		clearCookies();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registration page reported a completed login
		if (requestCode == 272 && resultCode == MobileWebRegisterActivity.RESULT_REGISTERED) {
		  // This path goes straight to the host page and closes, without the user-info and stream
		  // requests of completeLogin.
		  LiveRouter.openHostPage(true);
	  	finish();
		}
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
		// True keeps the URL out of the WebView: only the login site loads here.
		boolean allow = false;
		if (!isMobileSiteUrl(url)) {
			// The blocked URL is passed in as the error code. The error overlay stays until the
			// user taps retry.
			onPageError(url);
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

	private boolean isMobileSite() {
		String url = webView.getUrl();
		return isMobileSiteUrl(url);
	}

	/**
	 * Accepts only the https scheme with an authority equal to the mobile host, ignoring case. An
	 * authority that carries a port does not match.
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
	public void onPageStarted(String url) {
	}

	@Override
	public void onLoginRequired() {
	}

	public void onSavePassword(String password) {
	}

	public void onMobileAuth(String phone, String code) {
	}

	public void onRegister() {
	}

	public void onAuthenticate() {
	}

	public void onStartStream() {
	}

	public void onOpenGame() {
	}

	@Override
	public void onClose() {
	}

	public void onRefresh() {
	}

	public void onShare() {
	}

	@Override
	public void onOpenLink(String link) {
		if (!isMobileSite()) {return;}
	    Intent intent = new Intent(this, WebDetailActivity.class);
	    intent.putExtra("link", link);
	    intent.putExtra("disable_swipe", true);
	    startActivity(intent);
	}

	@Override
	public void onMobileRegister() {
	  // Registration opens only when a network is connected. Its result returns to
	  // onActivityResult under request code 272.
	  if (NetworkUtil.isNetworkConnected(this)) {
      Intent intent = new Intent(this, MobileWebRegisterActivity.class);
      startActivityForResult(intent, 272);
    }
	}

	@Override
	public void onLoginSuccess(String info) {
	    Logger.debug(tag, "loginSuccess");
	    // Each invalid step shows the same failure toast and stops: an empty payload, JSON that
	    // won't parse, an rid that PandaBiz rejects, or a missing pt_sign or pt_time.
	    if(TextUtils.isEmpty(info)){
	      showLoginFailed();
	      return;
	    }
	    
	    JSONObject json;
	    try {
	      json = new JSONObject(info);
	    } catch (JSONException e) {
	      Logger.error(tag, e);
	      showLoginFailed();
	      return;
	    }

	    UserInfo user = AppSession.getInstance().getUserInfo();
	    // The session's UserInfo is filled in place. optString returns an empty string for a
	    // missing key, so absent fields become empty strings, not null.
	    user.rid = json.optString("rid");
	    if(!PandaBiz.isValidId(user.rid)){
	      showLoginFailed();
	      return;
	    }
	    
	    String pt_sign = json.optString("pt_sign");
	    String pt_time = json.optString("pt_time");
	    
	    if(TextUtils.isEmpty(pt_sign) || TextUtils.isEmpty(pt_time)){
	      showLoginFailed();
	      return;
	    }
	    
	    // The sign and time are written to the session's auth record only after both were checked
	    // as non-empty.
	    AccountResult auth =  AppSession.getInstance().getAuth();
	    auth.rid = user.rid;
	    auth.ptSign = pt_sign;
	    auth.ptTime = pt_time;
	    
	    user.nickName = json.optString("nickName");
	    user.avatar = json.optString("avatar");
	    user.email = json.optString("email");
	    user.mobile = json.optString("mobile");
	    user.time = json.optString("time");
	    user.modifyTime = json.optString("modifyTime");
	    user.status = "0";
	    
	    completeLogin(pt_sign, pt_time, user.mobile);
	}
	
	private void showLoginFailed() {
		Toast.makeText(this, R.string.login_notify_failed, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * When the session asks to open a stream, the live page opens only if
	 * CommonUtils.checkPermissions passes; otherwise the method returns without routing.
	 */
	private void navigateAfterLogin() {
	    if (AppSession.getInstance().shouldOpenStream()) {
	      if (!CommonUtils.checkPermissions(this))return;
	      LiveRouter.openVerticalLive(true);
	    } else {
	    	LiveRouter.openHostPage(true);
	    }
	}
	
	/**
	 * Stores the stream server returned by requestStreamInfo, then routes.
	 */
	private void saveLoginAndNavigate(boolean isHost, String socketIp, String socketPort) {
		AppSession.getInstance().setStreamServer(isHost, socketIp, socketPort);
		navigateAfterLogin();
	}
	
	private void completeLogin(String ptsign, String expr, String mobile) {
	    // Cookies are copied from the WebView's current URL into the session before
	    // requestUserInfo runs.
	    syncCookieToSession(this, webView.getUrl());
	    
	    // An empty mobile number leaves the saved number unchanged.
	    if(!TextUtils.isEmpty(mobile)){
	    	PrefsUtil.saveMobile(mobile);
	    }

	    AppSession.getInstance().requestUserInfo(getApplicationContext(), new AppSession.LoginCallback() {
	      @Override
	      public void onSuccess() {
	        // A user who is neither anchor nor room manager gets a toast and stays on the login
	        // page. Room managers fetch stream server info, and other anchors fetch stream auth
	        // when the session asks for it. In each of these branches the flow still routes and
	        // finishes, even if the request fails.
	        if(!AppSession.getInstance().isAnchor() && !AppSession.getInstance().isRoomManager()){
	          Toast.makeText(getBaseContext(), "您还不是主播，请到官网申请主播权限！", Toast.LENGTH_SHORT).show();
	        }else if (AppSession.getInstance().isRoomManager()) {
	          // Fetch the stream server before leaving the login page
	          AppSession.getInstance().requestStreamInfo(getApplicationContext(),
	              new AppSession.StreamCallback() {
	                @Override
	                public void onFailure(String code, String message) {
	                	Logger.warn(tag, "code:" + code + ", " + message);
	                  navigateAfterLogin();
	                  finish();
	                }

	                @Override
	                public void onSuccess(boolean isHost, String ip, String port) {
	                	saveLoginAndNavigate(isHost, ip, port);
	                    finish();
	                }
	              });
	        } else if (AppSession.getInstance().shouldRequestStreamAuth()) {
	          // Ask for stream auth before leaving, as the form login does
	          AppSession.getInstance().requestStreamAuth(getApplicationContext(), new AppSession.StreamCallback() {
	            @Override
	            public void onFailure(String code, String message) {
	              Logger.warn(tag, "code:" + code + ", " + message);
	              navigateAfterLogin();
	              finish();
	            }

	            @Override
	            public void onSuccess(boolean isContinue, String rid, String authUrl) {
	              AppSession.getInstance().setStreamAuth(isContinue, rid, authUrl);
	              navigateAfterLogin();
	              finish();
	            }
	          });
	        } else {
	          navigateAfterLogin();
	          finish();
	        }
	      }

	      @Override
	      public void onFailure(String errno, String errmsg) {
	        // For the value "100", ErrorDialog is shown with platform and version. Any other value
	        // shows the server message, or, when that is empty, a fallback text with errno in
	        // parentheses.
	        if (errno.equals("100")) {
	          new ErrorDialog(WebLoginActivity.this, errmsg, app.getPlatform(),
	              app.getVersionName()).show();
	        } else {
	          errmsg = TextUtils.isEmpty(errmsg) ? "登录失败(" + errno + ")" : errmsg;
	          Toast.makeText(WebLoginActivity.this, errmsg, Toast.LENGTH_LONG).show();
	        }
	      }
	    });
	  }
	
	// Hands the web login cookies over to the session
	private void syncCookieToSession(Context context, String url) {
		Logger.debug(tag, "syncCookie, " + url);
		CookieSyncManager.createInstance(context);
		// getCookie returns the Cookie header string for that URL, or null when none is set, and
		// that value is handed to the session as it is.
		String cookies = CookieManager.getInstance().getCookie(url);

		AppSession.getInstance().setCookie(context, cookies);
	}

	/**
	 * Returns true whenever the session is logged out, even when there is no network and nothing
	 * was started. For example, logged out and offline gives true with no screen opened. With
	 * clearTask set, the activity starts in a new task and any activities above an existing
	 * instance are cleared.
	 */
	public static boolean launchIfNotLoggedIn(Activity activity, boolean clearTask) {
		boolean launched = false;
		if (!AppSession.getInstance().isLoggedIn()) {
			if (NetworkUtil.isNetworkConnected(activity)) {
				Intent intent = new Intent(activity, WebLoginActivity.class);
				if (clearTask) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

				activity.startActivity(intent);
			}
			launched = true;
		}

		return launched;
	}
	
	/**
	 * Time of the last back press that showed the toast; 0 means no press yet.
	 */
	private long lastBackPressTime = 0;
	@Override
	public void onBackPressed() {
		// A press more than 2000 ms after the last toast shows the toast again and restarts the
		// window, while a press within it exits. For example, presses at 0 s and 1.5 s exit, and
		// presses at 0 s and 3 s each show the toast.
		if(System.currentTimeMillis()-lastBackPressTime > 2000){
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		}else{
			LiveRouter.exitApp();
		}
	}

	/** The title bar's back button. */
	public void onBackPressed(View view) {
		onBackPressed();
	}
}
