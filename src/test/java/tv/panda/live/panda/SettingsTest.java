/*
 * Tests the settings screen and the screens it opens: the feedback page address, stored video
 * choices, logout, the version on the about screen, and the room manager and banned lists with
 * their paging, removal and reload. loginAnchor and click are also used by the QQ group tests.
 * HostEndpoints.managers and banned, the AppSession singleton and ClickUtils.lastClick are shared
 * between tests, and setUp resets them. List loads are asynchronous, so counts are checked through
 * Session.await.
 */
package tv.panda.live.panda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.HostEndpoints;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.WebServer;
import tv.panda.live.biz.settings.SettingsManager;
import tv.panda.live.panda.activity.AboutActivity;
import tv.panda.live.panda.activity.ManagerActivity;
import tv.panda.live.util.ClickUtils;
import tv.panda.live.util.DeviceUtil;
import tv.panda.live.util.PrefsUtil;
import tv.panda.session.AppSession;

/** P9, P29, BC12, BC14: the settings screen and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        // Both lists keyed by rid are cleared so counts start from the entries each test adds.
        HostEndpoints.managers.clear();
        HostEndpoints.banned.clear();
        Singletons.reset(AppSession.class, "instance");
        // the clock starts anew with each test; the last click of another test is forgotten
        Singletons.reset(ClickUtils.class, "lastClick");
    }

    /** Logs in as the anchor account (rid 10001), whose room the live API knows. */
    static void loginAnchor(Application app) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the waiting lambda can
        // read, since captured locals must be effectively final.
        boolean[] done = {false};
        AppSession.getInstance().login(app, "anchor", "pass123", "86", new AppSession.LoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(String code, String msg) {
                // A failed login raises an AssertionError that carries the server's message.
                throw new AssertionError(msg);
            }
        });
        // The login callback runs asynchronously, so the test waits for the flag before adding the
        // room.
        Session.await(() -> done[0]);
        // The room is registered for rid "10001", the same key the tests use for HostEndpoints
        // data.
        RoomEndpoints.addRoom("10001", "510001", "主播");
        Session.login(app, "10001");
    }

    /** Clicks a view as a user does, a while after the last click (fast repeats are dropped). */
    static void click(View view) {
        // Idling the main looper for a second moves the clock forward and runs posted work, so
        // each click lands well after the one before and after anything that click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    @Test
    public void feedbackLoadsItsPageWithTheAppsParameters() throws Exception {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        WebView web = activity.findViewById(R.id.webview);
        // The loaded URL is parsed so its host and query parameters can be compared one by one.
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("m.streaming.example", url.getHost());
        // The __plat, __version and __channel parameters must match the values DeviceUtil gives
        // for this app.
        assertEquals(DeviceUtil.getPlatform(), url.getQueryParameter("__plat"));
        assertEquals(DeviceUtil.getVersionName(app), url.getQueryParameter("__version"));
        assertEquals(DeviceUtil.getChannel(app), url.getQueryParameter("__channel"));
        // the page the WebView would show answers for those parameters
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url.toString()).build()).execute()) {
            // Finding the version name in the body shows the page answers with the parameters that
            // were sent.
            assertTrue(page.body().string().contains(DeviceUtil.getVersionName(app)));
        }
    }

    @Test
    public void choicesAreStoredAndLogoutReturnsToLogin() throws Exception {
        loginAnchor(app);
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        Spinner bitrate = activity.findViewById(R.id.spinner_videobitrate);
        // Bitrate index 2 and fps index 1 are chosen, so the stored values can be told apart from
        // the defaults.
        bitrate.setSelection(2);
        ((Spinner) activity.findViewById(R.id.spinner_videofps)).setSelection(1);
        // Spinner selection callbacks are posted to the main looper, so the prefs are written only
        // after it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PrefsUtil.getVideoBitrateIndex());
        assertEquals(1, PrefsUtil.getVideoFpsIndex());
        ((Switch) activity.findViewById(R.id.switch_mirror)).setChecked(true);
        // The mirror switch is stored at once as mode 1, with no looper idle.
        assertEquals(1, SettingsManager.getInstance().getMirrorMode());

        // a new screen shows what was stored
        SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_videobitrate)).getSelectedItemPosition());
        assertTrue(((Switch) again.findViewById(R.id.switch_mirror)).isChecked());

        // The login flag is set to true first, so the check after logout can show that logout
        // cleared it.
        PrefsUtil.setLoginState(true);
        click(again.findViewById(R.id.rl_login_out_layout));
        Intent next = shadowOf(app).getNextStartedActivity();
        // Logout opens the login screen by class name, and both the session and the stored login
        // flag are cleared.
        assertEquals("tv.panda.live.login.LoginActivity", next.getComponent().getClassName());
        assertFalse(AppSession.getInstance().isLoggedIn());
        assertFalse(PrefsUtil.getLoginState());
    }

    @Test
    public void aboutShowsTheVersion() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        click(settings.findViewById(R.id.rl_about_us_layout));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        // The label is the prefix "版本号：" followed by DeviceUtil's version name.
        assertEquals("版本号：" + DeviceUtil.getVersionName(app), ((TextView) about.findViewById(R.id.text_view_version)).getText().toString());
    }

    @Test
    public void managerRemovedAndUserUnbanned() throws Exception {
        loginAnchor(app);
        // Room 10001 gets one manager, 20001, and one banned user, 20002, so each list should show
        // exactly one row.
        HostEndpoints.addManager("10001", "20001", "房管甲");
        HostEndpoints.ban("10001", "20002", "禁言乙");
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        click(settings.findViewById(R.id.rl_manager_layout));
        Intent next = shadowOf(settings).getNextStartedActivity();
        ManagerActivity activity = Robolectric.buildActivity(ManagerActivity.class, next).setup().get();
        RecyclerView managers = activity.findViewById(R.id.fangguanrecycler);
        RecyclerView banned = activity.findViewById(R.id.jinyanrecycle);
        // Both lists load asynchronously, and the loading view is hidden once they have loaded.
        Session.await(() -> managers.getAdapter().getItemCount() == 1 && banned.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingview).getVisibility());

        // cancelManager is called directly instead of through a row's button.
        activity.cancelManager("20001");
        Session.await(() -> managers.getAdapter().getItemCount() == 0);
        assertEquals("取消房管成功！", ShadowToast.getTextOfLatestToast());
        // The manager is removed on the server as well as from the adapter.
        assertTrue(HostEndpoints.managers.get("10001").isEmpty());
        activity.cancelBan("20002");
        Session.await(() -> banned.getAdapter().getItemCount() == 0);
        assertTrue(HostEndpoints.banned.get("10001").isEmpty());

        // one who is no manager (any more) can't be removed
        activity.cancelManager("20001");
        // A second removal of 20001 fails because the server no longer lists that rid as a
        // manager, and the failure comes back as a different toast.
        Session.await(() -> "取消房管失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void managerAndBannedListsLoadPageByPageAndStillRefreshAtTheEnd() throws Exception {
        loginAnchor(app);
        // 85 entries per list, with ids 30000 to 30084 and 40000 to 40084, fill two pages of 40
        // and a last page of 5.
        for (int i = 0; i < 85; i++) {
            HostEndpoints.addManager("10001", String.valueOf(30000 + i), "房管" + i);
            HostEndpoints.ban("10001", String.valueOf(40000 + i), "禁言" + i);
        }
        ManagerActivity activity = Robolectric.setupActivity(ManagerActivity.class);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, and it is
        // read by reflection so onRefresh can be called as a pull would call it.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        for (int tab = 0; tab < 2; tab++) {
            // Tab 0 is the manager list and tab 1 the banned list, and each tab has its own
            // RecyclerView and SwipeRefreshLayout.
            click(activity.findViewById(tab == 0 ? R.id.fangguan : R.id.jinyan));
            RecyclerView list = activity.findViewById(tab == 0 ? R.id.fangguanrecycler : R.id.jinyanrecycle);
            // each scroll to the end loads the next page of 40 once, until all 85 are shown
            for (int shown : new int[]{40, 80, 85}) {
                Session.await(() -> list.getAdapter().getItemCount() == shown);
                // Scrolling far past the end reaches the list's end whatever the row height, which
                // triggers the next page.
                list.scrollBy(0, 100000);
            }
            // after the end was reached, a pull still reloads the list
            List<JSONObject> users = (tab == 0 ? HostEndpoints.managers : HostEndpoints.banned).get("10001");
            // Only the first user is kept on the server, so a real reload must shrink the list to
            // one row.
            users.subList(1, users.size()).clear();
            ((SwipeRefreshLayout.OnRefreshListener) pull.get(activity.findViewById(tab == 0 ? R.id.fangguanswipe : R.id.jinyanswipe))).onRefresh();
            // A count of one proves the pull reloaded the list even after load-more had reached
            // the end.
            Session.await(() -> list.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void reloadAfterAFailedLoadMoreGoesOnWithTheSecondPage() throws Exception {
        loginAnchor(app);
        for (int i = 0; i < 85; i++) {
            HostEndpoints.addManager("10001", String.valueOf(30000 + i), "房管" + i);
        }
        ManagerActivity activity = Robolectric.setupActivity(ManagerActivity.class);
        RecyclerView list = activity.findViewById(R.id.fangguanrecycler);
        // The first page holds 40 of the 85 managers.
        Session.await(() -> list.getAdapter().getItemCount() == 40);
        // Switching the session to rid 99999 makes the next page request fail, as it does in
        // managerListThatFailsOffersAReload.
        Session.login(app, "99999");  // the next page fails
        list.scrollBy(0, 100000);
        Session.await(() -> activity.findViewById(R.id.reload).getVisibility() == View.VISIBLE);
        // The session is set back to 10001 before reload is tapped, so the reload succeeds.
        Session.login(app, "10001");
        click(activity.findViewById(R.id.reload));
        // The loading view hides again once the reload finishes.
        Session.await(() -> activity.findViewById(R.id.loadingview).getVisibility() == View.GONE);
        // Scrolling back to the top and then to the end again gives the scroll listener a new
        // arrival at the end.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        // 80 rows show that the next request asked for the second page, not the first again, and
        // that no rows were duplicated.
        Session.await(() -> list.getAdapter().getItemCount() == 80);
    }

    @Test
    public void managerListThatFailsOffersAReload() throws Exception {
        Session.login(app, "99999");  // a room the live API does not know
        ManagerActivity activity = Robolectric.setupActivity(ManagerActivity.class);
        TextView text = activity.findViewById(R.id.loading_text);
        // An unknown rid makes the first load fail, so the loading text changes to the failure
        // message and the reload button shows.
        Session.await(() -> "网络状况不佳，请重新加载".equals(text.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reload).getVisibility());
        // A failed load does not leave the screen or start any other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
