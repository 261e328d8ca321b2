/*
 * Exercises HomeActivity after an anchor login: setUp starts the web server, resets the static
 * AppSession and ClickUtils fields, logs in anchor 10001 and edits that room's record, which the
 * tests later read back to see what the page sent. open() builds the activity and waits until the
 * room name field is enabled and the category spinner has an adapter, so the host info has loaded
 * before any test acts. Tests cover renaming, category changes with rollback, the start button's
 * routing by orientation, engine, stream type and live state, the screen recording service, and
 * the upgrade offer. tearDown sets LiveStateManager back to 0 because its state is global.
 */
package tv.panda.live.panda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.panda.live.panda.SettingsTest.click;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.HostEndpoints;
import standin.LoginEndpoints;
import standin.Reply;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.WebServer;
import tv.panda.live.login.LoginActivity;
import tv.panda.live.login.LoginActivityTest;
import tv.panda.live.panda.activity.HomeActivity;
import tv.panda.live.panda.pili.CameraActivity3;
import tv.panda.live.util.ClickUtils;
import tv.panda.live.util.DeviceUtil;
import tv.panda.live.util.LiveSettings;
import tv.panda.live.util.LiveStateManager;
import tv.panda.session.AppSession;

/** P1-P8: the host page after the anchor's login, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RoomEndpoints.Room room;

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        Singletons.reset(AppSession.class, "instance");
        // lastClick is a static field, so a value left by an earlier test's tap would otherwise
        // carry into this test's clicks.
        Singletons.reset(ClickUtils.class, "lastClick");
        SettingsTest.loginAnchor(app);
        // The room record is read again after the page's requests: room.name and room.cate show
        // what the server received, and cate "lol" makes the spinner start on 英雄联盟.
        room = RoomEndpoints.rooms.get("10001");
        room.name = "主播的直播间";
        room.cate = "lol";
    }

    @After
    public void tearDown() throws Exception {
        Session.restore();
        // Several tests set state 1 or 2 to mark a running broadcast; resetting to 0 keeps that
        // from reaching the next test through the singleton.
        LiveStateManager.getInstance().setState(0);
    }

    private HomeActivity open() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EditText name = home.findViewById(R.id.room_name);
        Spinner cates = home.findViewById(R.id.spinner_cateselect);
        // Waiting on both conditions ensures the host info has arrived and the category adapter is
        // bound before a test types or selects.
        Session.await(() -> name.isEnabled() && cates.getAdapter() != null);
        return home;
    }

    private static Intent nextStarted(HomeActivity home) {
        // Each call removes and returns the next intent the activity started, or null, so a test
        // calls it once per expected start.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void showsTheAnchorRoomAndCategory() throws Exception {
        HomeActivity home = open();
        // The anchor name follows from the 10001 login; the selected category is the display name
        // for cate "lol".
        assertEquals("主播10001", ((TextView) home.findViewById(R.id.anchor_name)).getText().toString());
        assertEquals("主播的直播间", ((EditText) home.findViewById(R.id.room_name)).getText().toString());
        Spinner cates = home.findViewById(R.id.spinner_cateselect);
        assertEquals("英雄联盟", cates.getSelectedItem());
    }

    /** Types a name as the user does: a tap on the name, the text, then a tap beside it. */
    private static void rename(HomeActivity home, String text) {
        EditText name = home.findViewById(R.id.room_name);
        click(home.findViewById(R.id.room_name_warp));
        assertTrue(name.hasFocus());
        name.setText(text);
        // Nothing else is called before the tests wait on the server, so these taps alone must
        // commit the name; the assert checks the tap on the content view really took focus away.
        click(home.findViewById(R.id.content));
        assertFalse(name.hasFocus());
    }

    private static boolean renaming(HomeActivity home) {
        try {
            // Reads the private isRenaming flag by reflection; any reflective failure becomes an
            // IllegalStateException, so a missing field fails the test instead of reading false.
            java.lang.reflect.Field field = HomeActivity.class.getDeclaredField("isRenaming");
            field.setAccessible(true);
            return field.getBoolean(home);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void renamesTheRoomAndRefusesAShortName() throws Exception {
        HomeActivity home = open();
        EditText name = home.findViewById(R.id.room_name);
        // The padded name is sent trimmed, as the wait on room.name shows, while the field keeps
        // its padding.
        rename(home, "  周末户外直播  ");
        // The server keeps the name before its answer reaches the page, which ignores the field until then.
        Session.await(() -> "周末户外直播".equals(room.name) && !renaming(home));

        // "三个字" has three characters, below the 4 to 18 limit, so the page shows the length toast,
        // puts back the last accepted text with its padding and sends nothing.
        rename(home, "三个字");
        assertEquals("房间名称长度为4-18字符串。", ShadowToast.getTextOfLatestToast());
        assertEquals("  周末户外直播  ", name.getText().toString());
        assertEquals("周末户外直播", room.name);
    }

    @Test
    public void changesTheCategoryAndRollsBackOnAFailure() throws Exception {
        HomeActivity home = open();
        Spinner cates = home.findViewById(R.id.spinner_cateselect);
        // Baseline for answered: toasts shown minus category requests already made. For example 1
        // toast and 0 requests gives 1; after one request and its toast, 2 minus 1 equals the 1
        // request counted.
        int toasts = ShadowToast.shownToastCount() - WebServer.start().requestsTo("/ajax_modify_hostinfo").size();
        // Position 0 is 户外, which the server stores as cate "hwzb".
        cates.setSelection(0);  // 户外
        answered(toasts, () -> "设置分类为“户外”成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("hwzb", room.cate);

        // From here the category endpoint answers error 3, so the next pick fails on the server.
        Session.override("api.m.live.example", "/ajax_modify_hostinfo", req -> Reply.error(3, "分类维护中"));
        cates.setSelection(2);  // 英雄联盟
        answered(toasts, () -> "设置分类为“英雄联盟”失败！".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the spinner returns to the previous choice, and the room keeps "hwzb".
        assertEquals("户外", cates.getSelectedItem());
        assertEquals("hwzb", room.cate);
    }

    @Test
    public void aCategoryMissingFromTheListIsNotChangedByItself() throws Exception {
        // "retired" matches no spinner entry, so whatever the spinner shows on load must not be
        // sent as a change.
        room.cate = "retired";
        int requests = WebServer.start().requestsTo("/ajax_modify_hostinfo").size();
        open();
        // Runs a second of main-looper time, so any posted selection callback would have fired and
        // sent its request before the count is compared.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("retired", room.cate);
        assertEquals(requests, WebServer.start().requestsTo("/ajax_modify_hostinfo").size());
    }

    /**
     * Waits for done and for every category request to have its toast: the spinner may report one
     * selection twice, and each request's answer must be in before the next pick.
     */
    private static void answered(int toasts, java.util.function.BooleanSupplier done) throws Exception {
        WebServer server = WebServer.start();
        // Both parts must hold in the same poll: done alone could be met by an earlier toast while
        // a repeated selection's request still waits for its answer.
        Session.await(() -> done.getAsBoolean()
                && ShadowToast.shownToastCount() - toasts == server.requestsTo("/ajax_modify_hostinfo").size());
    }

    @Test
    public void choicesAreStoredAndStartOpensTheirScreen() throws Exception {
        // These settings are set before open() so the page reads horizontal and stream type 0,
        // which sends start to CameraActivity2.
        LiveSettings.setHorizontal(true);
        LiveSettings.setStreamType(0);
        HomeActivity home = open();
        click(home.findViewById(R.id.start_camera));
        assertEquals("tv.panda.live.panda.activity.CameraActivity2", nextStarted(home).getComponent().getClassName());

        // vertical: the certified anchor with camera and microphone opens the vertical live room
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(home.findViewById(R.id.id_vertical));
        assertFalse(LiveSettings.isHorizontal());
        click(home.findViewById(R.id.start_camera));
        assertEquals("tv.panda.live.xy.activity.StreamActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a screen broadcast running refuses a camera one
        LiveStateManager.getInstance().setState(2);
        click(home.findViewById(R.id.start_camera));
        assertEquals("请先关闭录屏直播", ShadowToast.getTextOfLatestToast());

        // Tapping the screen type stores stream type 1, the value that
        // screenBroadcastBindsTheRecordingServiceAndOpensItsStartPage uses to reach the screen
        // recording page.
        click(home.findViewById(R.id.livestreamtype_screen));
        assertEquals(1, LiveSettings.getStreamType());
    }

    /** P4, P15: the anchor's own login (its account has an xid) offers the engines; engine 2 starts its camera screen. */
    @Test
    public void theAnchorsLoginOffersTheEnginesAndEngine2StartsItsCamera() throws Exception {
        // Resets the login endpoints before a full login through LoginActivity with the anchor
        // account.
        LoginEndpoints.reset();
        LiveSettings.setHorizontal(true);
        LiveSettings.setStreamType(0);
        LoginActivity login = LoginActivityTest.typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "anchor", "pass123");
        Intent[] started = new Intent[1];
        // The login finishes asynchronously; the intent it starts is reused to build HomeActivity,
        // so the page gets whatever extras the login put in it.
        Session.await(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started[0]).setup().get();
        Spinner engines = home.findViewById(R.id.spinner_versionselect);
        String[] names = app.getResources().getStringArray(R.array.versionselect);
        // The engine spinner holds every entry of R.array.versionselect, and position 1 stores
        // version type 1.
        assertEquals(names.length, engines.getCount());
        assertEquals(names[1], engines.getItemAtPosition(1));
        engines.setSelection(1);
        // The selection is handled through the spinner's callback, so the stored value is waited
        // for rather than read at once.
        Session.await(() -> LiveSettings.getVersionType() == 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(home.findViewById(R.id.start_camera));
        assertEquals(CameraActivity3.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    /** P6: a screen broadcast binds the recording service and opens its start page, unless a camera one runs. */
    @Test
    public void screenBroadcastBindsTheRecordingServiceAndOpensItsStartPage() throws Exception {
        LiveSettings.setStreamType(1);
        HomeActivity home = open();
        // State 1 marks a camera broadcast as running, so the screen start is refused with a toast
        // and no activity starts.
        LiveStateManager.getInstance().setState(1);
        click(home.findViewById(R.id.start_camera));
        assertEquals("请先关闭摄像头直播", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(home));

        LiveStateManager.getInstance().setState(0);
        click(home.findViewById(R.id.start_camera));
        assertEquals("tv.panda.live.panda.screenrecord.activity.ScreenRecordActivity", nextStarted(home).getComponent().getClassName());
        // The page may start other services too, so started services are taken in order until the
        // one ending in PandaScreenService.
        Intent bound = shadowOf(app).getNextStartedService();
        while (bound != null && !bound.getComponent().getClassName().endsWith("PandaScreenService")) {
            bound = shadowOf(app).getNextStartedService();
        }
        assertEquals("tv.panda.live.panda.screenrecord.PandaScreenService", bound.getComponent().getClassName());
    }

    @Test
    public void offersANewerVersionAndOpensTheBoardAndSettings() throws Exception {
        // Registers 99.0 as the latest version for this device's channel so the page reports a
        // newer version; the finally block clears it so other tests see no offer.
        HostEndpoints.latestVersions.put(DeviceUtil.getChannel(app), "99.0");
        try {
            HomeActivity home = open();
            Session.await(() -> "发现新版本 99.0".equals(ShadowToast.getTextOfLatestToast()));
            boolean upgrade = false;
            // Drains every started service, so the check holds wherever UpgradeService falls in
            // the order.
            for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
                upgrade |= service.getComponent().getClassName().equals("tv.panda.live.upgrade.UpgradeService");
            }
            assertTrue(upgrade);
            click(home.findViewById(R.id.ll_gift_board_enter_layout));
            assertEquals("tv.panda.live.panda.giftrank.GiftListBoardActivity", nextStarted(home).getComponent().getClassName());
            click(home.findViewById(R.id.setting));
            assertEquals(SettingActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        } finally {
            HostEndpoints.latestVersions.clear();
        }
    }
}
