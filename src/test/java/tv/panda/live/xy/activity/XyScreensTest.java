/*
 * Robolectric tests for the vertical anchor's settings screen, network-check screen and in-app web
 * page, run against a local WebServer with room, login and stream endpoints. setUp starts the
 * server, registers room 3101, clears the AppSession singleton and logs in, so each test begins
 * with a fresh session whose rid, xid and ptTime hold known values. The network tests run
 * ServerReachableService by hand and poll with await until its upload lands in
 * StreamEndpoints.netResults. Tests that edit the shared StreamEndpoints.hostList copy it first
 * and put it back in finally, because it is a static field that later tests read.
 */
package tv.panda.live.xy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Session.await;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.LoginEndpoints;
import standin.Reply;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.StreamEndpoints;
import standin.WebServer;
import tv.panda.live.broadcast.R;
import tv.panda.live.util.PrefsUtil;
import tv.panda.live.xy.service.ServerReachableService;
import tv.panda.mob.networkediagnose.utils.NetworkDiagnoseHelper;
import tv.panda.session.AppSession;

/** X25-X27: the vertical anchor's stream settings, network check and web pages. */
@RunWith(RobolectricTestRunner.class)
public class XyScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Room id used for the room, for the login, and as the key under which network results are
     * uploaded.
     */
    private static final String RID = "3101";

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        RoomEndpoints.addRoom(RID, "53101", "癸");
        // Clears the singleton's "instance" field so a session from an earlier test does not carry
        // over; Session.login then builds a new one.
        Singletons.reset(AppSession.class, "instance");
        Session.login(app, RID);
        // Set directly after login so these fields hold known values whatever the login itself
        // stores.
        AppSession.getInstance().getUserInfo().rid = RID;
        AppSession.getInstance().getUserInfo().xid = "53101";
        AppSession.getInstance().getAuth().ptTime = "1500000000";
    }

    @Test
    public void settingsAreStoredAndLogOutLeavesForTheLogin() throws Exception {
        // Starts as logged in so the logout click at the end can be seen to clear this flag.
        PrefsUtil.setLoginState(true);
        XySettingActivity settings = Robolectric.buildActivity(XySettingActivity.class).setup().get();
        // Picks bitrate1, framerate2 and size3; the unchecked siblings asserted next show each row
        // behaves as a radio group.
        settings.findViewById(R.id.bitrate1).performClick();
        settings.findViewById(R.id.framerate2).performClick();
        settings.findViewById(R.id.size3).performClick();
        assertFalse(((RadioButton) settings.findViewById(R.id.bitrate3)).isChecked());
        assertFalse(((RadioButton) settings.findViewById(R.id.size2)).isChecked());

        // A second, separate instance reads the choices back, which proves they were stored rather
        // than only held by the first screen.
        XySettingActivity again = Robolectric.buildActivity(XySettingActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.bitrate1)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.framerate2)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.framerate1)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.size3)).isChecked());

        // The cover button starts WebViewActivity with the page in "url_key"; building that
        // activity from the same intent checks the title it shows.
        again.findViewById(R.id.changecover).performClick();
        Intent cover = shadowOf(again).getNextStartedActivity();
        assertEquals("https://m.app.example/cover.html", cover.getStringExtra("url_key"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, cover).setup().get();
        assertEquals("更改封面", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        again.findViewById(R.id.logout).performClick();
        // The login screen is started through the application rather than the settings activity,
        // so it is read from the application's shadow.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("tv.panda.live.login.LoginActivity", login.getComponent().getClassName());
        assertFalse(PrefsUtil.getLoginState());
        assertEquals("", AppSession.getInstance().getUserInfo().rid);
    }

    @Test
    public void networkCheckShowsEachStepAndUploadsItsResult() throws Exception {
        // While the check runs, the diagnose button is not clickable; it becomes clickable again
        // once the log ends.
        NetworkCheckActivity activity = Robolectric.buildActivity(NetworkCheckActivity.class).setup().get();
        TextView result = activity.findViewById(R.id.tv_result);
        assertFalse(activity.findViewById(R.id.btn_diagnose).isClickable());
        // Robolectric records started services without running them, so the test finds the intent
        // the screen sent and runs the service itself.
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(ServerReachableService.class.getName())).findFirst().get();
        Robolectric.buildService(ServerReachableService.class, started).create().startCommand(0, 1);

        // The closing line is written last, so its presence means every step has been logged.
        await(() -> result.getText().toString().endsWith("诊断结束\n"));
        String log = result.getText().toString();
        assertTrue(log, log.contains("Connection to m.api.streaming.example port 443 succeeded"));
        // The first traceroute hop is the local server's address, since requests to this host are
        // served by WebServer.
        assertTrue(log, log.contains("TRACEROUTE HOST:m.api.streaming.example\n1\t" + WebServer.address()));
        assertTrue(log, log.contains("ADDRESS:https://m.api.streaming.example/netcheck/status RESPONSECODE:200 BODY:up"));
        assertTrue(activity.findViewById(R.id.btn_diagnose).isClickable());
        // The service uploads its result as a JSON string keyed by the room id.
        JSONObject uploaded = new JSONObject(StreamEndpoints.netResults.get(RID));
        assertEquals("gateway", uploaded.getJSONArray("hosts").getJSONObject(0).getString("url"));
        assertEquals("200", uploaded.getJSONArray("requests").getJSONObject(0).getString("code"));
    }

    /** A host with no ping (pingCount 0) but a port, and no requests: the uploaded JSON still reads. */
    @Test
    public void aHostWithoutPingStillUploadsValidJson() throws Exception {
        // Deep copy through a toString round trip, so the edits below do not change the saved
        // value.
        JSONObject saved = new JSONObject(StreamEndpoints.hostList.toString());
        // A single host with only host and port: no pingCount and no request list.
        StreamEndpoints.hostList.put("hosts", new org.json.JSONArray().put(new JSONObject().put("host", "status.example").put("port", 443)));
        StreamEndpoints.hostList.remove("requests");
        try {
            // Starts the check through the helper alone, without the check screen.
            NetworkDiagnoseHelper.start(app);
            Robolectric.buildService(ServerReachableService.class).create().startCommand(0, 1);
            await(() -> StreamEndpoints.netResults.containsKey(RID));
            // The configured host sits at index 1, after the entry at index 0.
            JSONObject host = new JSONObject(StreamEndpoints.netResults.get(RID)).getJSONArray("hosts").getJSONObject(1);
            assertEquals("Connection to status.example port 443 succeeded", host.getString("tcp"));
            // With no ping the host entry has no traceroute key, yet the JSON still parses.
            assertFalse(host.has("traceroute"));
        } finally {
            StreamEndpoints.hostList.put("hosts", saved.get("hosts")).put("requests", saved.get("requests"));
        }
    }

    /** A page whose body holds quotes and a line break: the uploaded JSON still reads, with the body as it came. */
    @Test
    public void aPageWithQuotesAndLineBreaksStillUploadsValidJson() throws Exception {
        String body = "<p class=\"ok\">up</p>\n";
        WebServer.start().route("m.api.streaming.example", "/netcheck/page", req -> Reply.bytes(body.getBytes("UTF-8"), "text/html"));
        JSONObject saved = new JSONObject(StreamEndpoints.hostList.toString());
        StreamEndpoints.hostList.put("requests", new org.json.JSONArray().put("https://m.api.streaming.example/netcheck/page"));
        // Drops any earlier result so await waits for this run's upload.
        StreamEndpoints.netResults.remove(RID);
        try {
            NetworkDiagnoseHelper.start(app);
            Robolectric.buildService(ServerReachableService.class).create().startCommand(0, 1);
            await(() -> StreamEndpoints.netResults.containsKey(RID));
            String uploaded = StreamEndpoints.netResults.get(RID);
            // No raw line break or tab in the upload means those characters were escaped inside
            // the JSON string.
            assertFalse(uploaded, uploaded.contains("\n") || uploaded.contains("\t"));
            // Once decoded, the data field equals the page body byte for byte.
            assertEquals(body, new JSONObject(uploaded).getJSONArray("requests").getJSONObject(0).getString("data"));
        } finally {
            StreamEndpoints.hostList.put("requests", saved.get("requests"));
        }
    }

    @Test
    public void webPageTakesThePagesTitle() throws Exception {
        // Records one gift so the gift-record page has a row to list.
        RoomEndpoints.recordGift(RID, "60001", "观众甲", "7", 100);
        String url = "https://m.app.example/recordGifts.html";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url_key", url)).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // This address is loaded exactly as given, without the parameters added in the last test.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Robolectric's WebView renders nothing, so the test fetches the page itself as the
        // logged-in user, finding that user's session id by the user value "u3101".
        String session = LoginEndpoints.sessions.entrySet().stream().filter(e -> e.getValue().equals("u" + RID)).findFirst().get().getKey();
        Request request = new Request.Builder().url(url).header("Cookie", "SESSION=" + session).build();
        try (Response page = new OkHttpClient().newCall(request).execute()) {
            String html = page.body().string();
            assertTrue(html, html.contains("观众甲 7 100"));
            Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
            assertTrue(title.find());
            // Passes the page's title to the chrome client, as a real WebView would after loading
            // it.
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title.group(1));
        }
        assertEquals("收礼记录", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void sitePageWithAnAnchorGetsTheAppsParametersAndAFailedLoadStaysHidden() throws Exception {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url_key", "https://m.livestream.example/help.html#faq")).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The address gains the app's parameters in its query while keeping the "#faq" fragment
        // after them.
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/help.html", loaded.getPath());
        assertEquals("android", loaded.getQueryParameter("__plat"));
        assertEquals("official", loaded.getQueryParameter("__channel"));
        assertEquals("faq", loaded.getFragment());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A host-lookup failure followed by the page-finished callback leaves the view invisible
        // instead of showing the failed page.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", loaded.toString());
        client.onPageFinished(webView, loaded.toString());
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }
}
