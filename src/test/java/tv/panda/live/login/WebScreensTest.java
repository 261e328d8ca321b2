/*
 * Drives the web-based screens of login, registration, password reset, anchor application and
 * detail pages under Robolectric, with the test acting as each page. submit posts the page's form
 * over OkHttp and copies the returned session cookie into the WebView's CookieManager.
 * bridgeArgument pulls from the returned HTML the argument that the page's script passes to a
 * JsBridge method, and the test then calls that method on the WebView's registered
 * JsCallbackResult. Several tests idle the main looper after a bridge call, so that work the call
 * posts to the main thread runs before the asserts.
 */
package tv.panda.live.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.panda.live.login.LoginActivityTest.await;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.LoginEndpoints;
import standin.Singletons;
import standin.WebServer;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.router.LiveRouter;
import tv.panda.session.AppSession;
import tv.panda.statistic.device.fingerprint.FingerprintManager;

/** BC2-BC5 and BC19: the web screens of the login, with the test in the page's place. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * The Robolectric Application, used to grant permissions and to read which activity was
     * started next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // WebServer.start() is called here and again inside the tests, whose return value gives
        // the recorded requests, so calling it more than once is expected.
        WebServer.start();
        // LoginEndpoints keeps the users and sessions that the tests read back, such as a reset
        // password or the account behind a SESSION cookie.
        LoginEndpoints.reset();
        // Clears the named static fields, so getInstance() builds new AppSession and NetImpl
        // objects and a login from an earlier test does not carry over.
        Singletons.reset(AppSession.class, "instance");
        Singletons.reset(NetImpl.class, "instance");
    }

    /** What the page does: submits its form; the cookie it gets goes to the WebView's cookie store. */
    private static String submit(String url, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // fields alternate name and value: submit(url, "account", "anchor", "password", "pass123")
        // posts account=anchor&password=pass123.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        // try-with-resources closes the response, so the body is read before the block ends.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            String cookie = response.header("Set-Cookie");
            if (cookie != null) {
                // Only the name=value part before the first ';' is stored, as a page's cookie
                // would be: "SESSION=abc; Path=/" becomes "SESSION=abc".
                CookieManager.getInstance().setCookie(url, cookie.substring(0, cookie.indexOf(';')));
            }
            return response.body().string();
        }
    }

    /** The argument the page's script hands to the bridge method. */
    private static String bridgeArgument(String html, String method) throws Exception {
        // Matches JsBridge.<method>("...") and captures the quoted JavaScript string; JSONTokener
        // then unescapes it, so JsBridge.loginSucc("{\"rid\":1}"); yields {"rid":1}.
        Matcher m = Pattern.compile("JsBridge\\." + method + "\\((\".*\")\\);").matcher(html);
        // The page itself is the failure message, so a page without the call shows what it held
        // instead.
        assertTrue(html, m.find());
        return (String) new JSONTokener(m.group(1)).nextValue();
    }

    private static JsCallbackResult bridge(WebView webView) {
        // The object the screen registered under JsBridge.NAME; it is null when the screen
        // registered none, which webDetailGivesTheSessionAndBridgeOnlyToTheMobileSite relies on.
        return (JsCallbackResult) shadowOf(webView).getJavascriptInterface(JsBridge.NAME);
    }

    private static String loaded(WebView webView) {
        // The last URL the screen passed to the WebView to load.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void webLoginHandsTheAccountOverAndOpensTheScreenOfItsKind() throws Exception {
        // The login screen fetches the fingerprint once; the web login's URL carries it.
        Singletons.reset(FingerprintManager.class, "pdft");
        // fetched counts the /pdft requests made before this test, so the last assert measures
        // only what this test adds after the cached fingerprint is cleared.
        int fetched = WebServer.start().requestsTo("/pdft").size();
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The fingerprint arrives asynchronously; await is LoginActivityTest's polling helper.
        await(() -> !TextUtils.isEmpty(FingerprintManager.getPdft()));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Each row holds the account name, the rid its login must store and the activity class the
        // screen must open for that kind of account.
        String[][] accounts = {{"anchor", "10001", "tv.panda.live.panda.activity.HomeActivity"},
                {"xyhost", "10002", "tv.panda.live.xy.activity.StreamActivity"}};
        for (String[] account : accounts) {
            // A new WebLoginActivity per account. The fingerprint is cleared only once, before the
            // loop, so both logins reuse the value LoginActivity fetched.
            WebLoginActivity activity = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
            WebView webView = activity.findViewById(R.id.webview);
            String url = loaded(webView);
            assertTrue(url, url.startsWith("https://m.streaming.example/login.html?errormsg=%E4%BD%A0"));
            assertTrue(url, url.contains("&__plat=android&__version=1.0&__channel=official&__guid="));
            // The "&" on both sides makes the check match the whole pdft value, not a prefix of
            // it.
            assertTrue(url, url.contains("&pdft=" + FingerprintManager.getPdft() + "&"));

            // The page's form answers with HTML that calls JsBridge.loginSucc; the next line hands
            // that argument to the bridge, as the page's script would.
            String page = submit(url, "account", account[0], "password", "pass123");
            bridge(webView).loginSucc(bridgeArgument(page, "loginSucc"));
            shadowOf(Looper.getMainLooper()).idle();
            await(activity::isFinishing);
            // getNextStartedActivity removes the intent it returns, so the later call reads the
            // intent started by logout.
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(account[2], next.getComponent().getClassName());
            assertEquals(account[1], AppSession.getInstance().getUserInfo().rid);
            assertTrue(AppSession.getInstance().getAuth().ptSign.length() > 0);
            // Logging out must start LoginActivity and end the session before the next account's
            // login.
            LiveRouter.logout();
            assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // One fingerprint request in all, for three screens: LoginActivity and both web logins.
        assertEquals(fetched + 1, WebServer.start().requestsTo("/pdft").size());
    }

    @Test
    public void registeringReturnsToTheWebLoginWhichOpensTheHostPage() throws Exception {
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        // The page's register link is played by calling intoRegisterView on the bridge.
        bridge(login.findViewById(R.id.webview)).intoRegisterView();
        shadowOf(Looper.getMainLooper()).idle();
        // The register screen is started for a result, so its outcome comes back to the login
        // screen.
        ShadowActivity.IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(272, register.requestCode);

        // Built from the intent the login screen started, so the screen runs as the login screen
        // opened it.
        MobileWebRegisterActivity screen = Robolectric.buildActivity(MobileWebRegisterActivity.class, register.intent).setup().get();
        WebView webView = screen.findViewById(R.id.webview);
        assertEquals("https://m.live.example/mregist?__version=1.0&__plat=android&__channel=official", loaded(webView));
        String page = submit(loaded(webView), "account", "newbie", "password", "pw1", "mobile", "13900000009");
        // After registerSucc the screen fetches the account through /account/info before it
        // finishes with RESULT_REGISTERED.
        bridge(webView).registerSucc(bridgeArgument(page, "registerSucc"));
        shadowOf(Looper.getMainLooper()).idle();
        await(screen::isFinishing);
        assertEquals(MobileWebRegisterActivity.RESULT_REGISTERED, shadowOf(screen).getResultCode());
        // The last /account/info request carried the SESSION cookie that submit put into the
        // CookieManager, and the endpoints map that session to "newbie", so the fetch used the
        // page's session.
        assertEquals("newbie", LoginEndpoints.sessions.get(WebServer.start().requestsTo("/account/info")
                .get(WebServer.start().requestsTo("/account/info").size() - 1).cookies.get("SESSION")));

        // Handing the result back to the login screen makes it finish and open HomeActivity for
        // the new account.
        shadowOf(login).receiveResult(register.intent, shadowOf(screen).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertEquals("tv.panda.live.panda.activity.HomeActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeringSaysSoWhenTheAccountCannotBeFetched() throws Exception {
        MobileWebRegisterActivity screen = Robolectric.buildActivity(MobileWebRegisterActivity.class).setup().get();
        WebView webView = screen.findViewById(R.id.webview);
        String page = submit(loaded(webView), "account", "newbie", "password", "pw1", "mobile", "13900000009");
        // the page's session is one the server does not know
        CookieManager.getInstance().setCookie(loaded(webView), "SESSION=unknown");
        bridge(webView).registerSucc(bridgeArgument(page, "registerSucc"));
        // The toast is shown asynchronously, after the failed account fetch returns.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open and sets no result, so the user can retry.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void resetPageSetsANewPasswordAndBackCancels() throws Exception {
        MobileGetAccountActivity screen = Robolectric.buildActivity(MobileGetAccountActivity.class).setup().get();
        WebView webView = screen.findViewById(R.id.getaccount_web_view);
        // Unlike the web login URL, this one carries no guid or pdft.
        assertEquals("https://m.live.example/password_reset?__version=1.0&__plat=android", loaded(webView));
        // The reset happens on the server when the form is posted, and the endpoints keep the new
        // password for "anchor".
        assertTrue(submit(loaded(webView), "account", "anchor", "mobile", "13800000001", "password", "fresh1").contains("密码已重置"));
        assertEquals("fresh1", LoginEndpoints.users.get("anchor").password);

        screen.findViewById(R.id.image_button_back).performClick();
        assertTrue(screen.isFinishing());
        // Back gives RESULT_CANCELED even after a successful reset; the screen does not report a
        // reset to its caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void applyingAsAnchorLogsInOnTheWebAndGoesOnToTheApplicationPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling first lets the work LoginActivity posts at start-up run before the button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.button_login_activity_anchor).performClick();
        // The anchor button starts WebDetailActivity, and that intent builds the screen under
        // test.
        WebDetailActivity screen = Robolectric.buildActivity(WebDetailActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        String url = loaded(screen.findViewById(R.id.webview));
        // The screen opens the web login with the anchor page as its percent-encoded targeturl.
        assertTrue(url, url.startsWith("https://m.livecast.example/login.html?targeturl=http%3A%2F%2Fm.livecast.example%2Fanchor.html&"));
        // A wrong password is answered with the page's error text, not a redirect.
        assertTrue(submit(url, "account", "anchor", "password", "wrong").contains("用户名或密码错误"));
        // the page's login, then the page it goes on to with the session it set, as the WebView follows it
        OkHttpClient web = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response in = web.newCall(new Request.Builder().url(url).post(new FormBody.Builder()
                .add("account", "anchor").add("password", "pass123").build()).build()).execute()) {
            String cookie = in.header("Set-Cookie");
            // The Location header names the target page; the session cookie set by the login is
            // sent there as name=value only.
            Request next = new Request.Builder().url(in.header("Location")).header("Cookie", cookie.substring(0, cookie.indexOf(';'))).build();
            // The target page, reached with the session, carries the expected text for account
            // anchor.
            assertTrue(web.newCall(next).execute().body().string().contains("帐号 anchor 已是主播"));
        }
    }

    @Test
    public void webDetailGivesTheSessionAndBridgeOnlyToTheMobileSite() throws Exception {
        boolean[] done = new boolean[1];
        // A real login through AppSession first gives the detail screen a session to pass on.
        AppSession.getInstance().login(app, "anchor", "pass123", "86", new AppSession.LoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        // done is a one-element array so the anonymous callback can set it; the test waits until
        // onSuccess runs.
        await(() -> done[0]);

        Intent intent = new Intent(app, WebDetailActivity.class).putExtra("link", "https://m.streaming.example/task.html").putExtra("title", "任务");
        WebDetailActivity detail = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        WebView webView = detail.findViewById(R.id.webview);
        assertEquals("https://m.streaming.example/task.html", loaded(webView));
        String cookie = CookieManager.getInstance().getCookie("https://m.streaming.example/task.html");
        // The WebView's cookie for the mobile site must carry the session that the endpoints
        // created for this login, found as the first key of their sessions map.
        assertTrue(cookie, cookie.contains("SESSION=" + LoginEndpoints.sessions.keySet().iterator().next()));

        // newWebView opens the given page in a new WebDetailActivity, passing the URL as its
        // "link" extra.
        bridge(webView).newWebView("https://m.streaming.example/rule.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://m.streaming.example/rule.html", shadowOf(detail).getNextStartedActivity().getStringExtra("link"));
        detail.findViewById(R.id.image_button_back).performClick();
        assertTrue(detail.isFinishing());

        Intent other = new Intent(app, WebDetailActivity.class).putExtra("link", "https://m.livecast.example/pages/download.html");
        WebDetailActivity outside = Robolectric.buildActivity(WebDetailActivity.class, other).setup().get();
        // A page outside the mobile site gets no JavaScript bridge registered.
        assertNull(bridge(outside.findViewById(R.id.webview)));
    }

    @Test
    public void webLoginLoadsItsOwnSiteAndKeepsOtherPagesOut() throws Exception {
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        WebView webView = login.findViewById(R.id.webview);
        View error = login.findViewById(R.id.layout_loading_error);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // a load that failed stays behind the error view when it finishes; a tap loads it again
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", loaded(webView));
        client.onPageFinished(webView, loaded(webView));
        assertEquals(View.VISIBLE, error.getVisibility());
        // INVISIBLE keeps the WebView's layout space while the error view covers it.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // Tapping the error view reloads, and a finish without a new error shows the WebView
        // again.
        error.performClick();
        client.onPageFinished(webView, loaded(webView));
        assertEquals(View.VISIBLE, webView.getVisibility());

        // false lets the WebView itself load a URL on its own site, and the error view is hidden
        // as GONE.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.streaming.example/login.html?step=2"));
        assertEquals(View.GONE, error.getVisibility());
        // true stops the load of another host, and the error view is shown in its place.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/"));
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void webDetailFollowsTheMobileSiteAndOpensOtherLinksApart() throws Exception {
        Intent intent = new Intent(app, WebDetailActivity.class).putExtra("link", "https://m.streaming.example/anchor.html");
        WebDetailActivity detail = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        WebView webView = detail.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The first page finishes without error before links are followed.
        client.onPageFinished(webView, loaded(webView));
        // Links on m.streaming.example stay in this WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.streaming.example/rule.html"));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_loading_error).getVisibility());
        // A link to another host is not loaded here; it opens a new WebDetailActivity with the URL
        // as its "link" extra.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.live.example/mregist?__plat=android"));
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://m.live.example/mregist?__plat=android", opened.getStringExtra("link"));

        // An error on a later page shows the error view just as on the first one.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", "https://m.streaming.example/rule.html");
        client.onPageFinished(webView, "https://m.streaming.example/rule.html");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_loading_error).getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }

    @Test
    public void bridgeAnswersThePageAndCloses() throws Exception {
        Intent intent = new Intent(app, WebDetailActivity.class).putExtra("link", "https://m.streaming.example/task.html");
        WebDetailActivity detail = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        JsCallbackResult bridge = bridge(detail.findViewById(R.id.webview));
        assertNotNull(bridge);
        // The bridge answers as strings, not booleans, because the page reads them as text.
        assertEquals("true", bridge.isNetConnected());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network both checks turn "false", isWifi included.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("false", bridge.isNetConnected());
        assertEquals("false", bridge.isWifi());

        bridge.close();
        // close posts its finish to the main thread, so the looper is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
    }
}
