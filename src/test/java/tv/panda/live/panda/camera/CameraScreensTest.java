/*
 * Opens the two camera screens, CameraActivity2 as engine 1 and CameraActivity3 as engine 2, with
 * the intent HomeActivity uses, then presses their controls and checks the results on the servers
 * and on the screen. Engine 1 is checked through LivePublisher.url, and engine 2 through fields of
 * e_2.last. Co-host requests and hang-ups arrive as RTCApply and RTCInterrupt events posted on
 * EventBus's default bus, and one test brings them through the Wukong connection after a real
 * login. Every controller built is kept in screens and torn down in tearDown, and the live state
 * is set back to 0 there.
 */
package tv.panda.live.panda.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.nodemedia.LivePublisher;
import com.qiniu.pili.droid.a.e_2;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.skyfishjy.library.RippleBackground;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.push.panda.entities.RTCApply;
import kd.push.panda.entities.RTCInterrupt;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.HostEndpoints;
import standin.LiveEndpoints;
import standin.LoginEndpoints;
import standin.RecorderEndpoints;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.SocketServer;
import standin.StreamEndpoints;
import standin.WebServer;
import tv.panda.Wukong.WukongManager;
import tv.panda.component.Channel;
import tv.panda.live.panda.R;
import tv.panda.live.login.LoginActivity;
import tv.panda.live.login.LoginActivityTest;
import tv.panda.live.panda.activity.CameraActivity2;
import tv.panda.live.panda.activity.HomeActivity;
import tv.panda.live.panda.pili.CameraActivity3;
import tv.panda.live.util.ClickUtils;
import tv.panda.live.util.FastClickUtil;
import tv.panda.live.util.LiveSettings;
import tv.panda.live.util.LiveStateManager;
import tv.panda.session.AppSession;

/** P10-P17: the two camera screens, opened as HomeActivity opens them, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        // Rid 10001 is logged in before any screen opens, and the stream keys and live entries
        // below are keyed by it.
        Session.login(app, "10001");
        RoomEndpoints.addRoom("10001", "510001", "主播");
        LiveSettings.setHorizontal(true);
        // LivePublisher.url is cleared so that waiting for a non-null value only sees a publish
        // from this test.
        LivePublisher.url = null;
        // lastClick is reset so a tap from an earlier test does not make the click guard drop this
        // test's first tap.
        Singletons.reset(ClickUtils.class, "lastClick");
    }

    /** Each screen is closed after its test, which ends its chat and push connections. */
    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // pause, stop and destroy run in lifecycle order for every screen the test opened,
            // including any opened in the middle of a test.
            screen.pause().stop().destroy();
        }
        // Opening engine 1 sets the live state to 1, so it is set back to 0 for the next test.
        LiveStateManager.getInstance().setState(0);
    }

    private <T extends Activity> T open(Class<T> screen) {
        // as HomeActivity starts it
        Intent intent = new Intent(app, screen).putExtra("force_vertical", false);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Every controller is recorded so tearDown can close it.
        screens.add(controller);
        return controller.get();
    }

    private CameraActivity2 openEngine1() {
        return open(CameraActivity2.class);
    }

    @Test
    public void engine1PublishesToTheServersAddressAndShowsTheUploadSpeed() throws Exception {
        CameraActivity2 camera = openEngine1();
        // Opening engine 1 is enough to set the live state to 1.
        assertEquals(1, LiveStateManager.getInstance().getLiveState());

        camera.findViewById(R.id.btn_start_record).performClick();
        // Publishing starts asynchronously after the tap, so the test waits for the URL.
        Session.await(() -> LivePublisher.url != null);
        assertEquals("rtmp://" + WebServer.address() + "/live/" + RecorderEndpoints.streamKeys.get("10001"), LivePublisher.url);
        // The server also records the room as live.
        Session.await(() -> LiveEndpoints.live.containsKey("10001"));
        TextView speed = camera.findViewById(R.id.netspeed);
        // Each poll advances the main looper a second so the periodic speed update can run, and
        // the text must look like "12KB/s": digits followed by KB/s.
        Session.await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return speed.getText().toString().matches("\\d+KB/s");
        });
    }

    @Test
    public void chatLinesAndGiftsOfTheRoomShowAndAViewerIsModerated() throws Exception {
        CameraActivity2 camera = openEngine1();
        // The room's socket entries before the start are kept so the next wait can spot one added
        // by the start.
        List<?> earlier = SocketServer.room("10001", true);
        camera.findViewById(R.id.btn_start_record).performClick();
        // The wait ends once the room's list holds an entry missing from the snapshot.
        Session.await(() -> !earlier.containsAll(SocketServer.room("10001", true)));

        LiveEndpoints.fromViewer("10001", "1", "20002", "Ann", "hello", null);
        // Message type "306" carries a gift object with id, name, count and price, while type "1"
        // above is a plain chat line from the same viewer.
        LiveEndpoints.fromViewer("10001", "306", "20002", "Ann", "",
                new JSONObject().put("id", "g1").put("name", "竹子").put("count", "5").put("price", "1"));
        ListView chat = camera.findViewById(R.id.lv_chat);
        ListView gifts = camera.findViewById(R.id.listview_gift);
        Session.await(() -> chat.getCount() > 0 && gifts.getCount() > 0);
        // The newest row is built from the adapter at position count minus one, so its text can be
        // read without laying out the ListView, and it is a TextView.
        View line = chat.getAdapter().getView(chat.getCount() - 1, null, chat);
        assertTrue(((TextView) line).getText().toString().contains("hello"));

        // the viewer's card: made a room manager, then banned
        line.performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.btn_room_manager_set).performClick();
        Session.await(() -> "设置房管成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The manager entry on the server holds the viewer's rid 20002.
        assertEquals("20002", HostEndpoints.managers.get("10001").get(0).getString("rid"));
        // The card is opened again, because the manager step left a toast and the ban needs a
        // fresh dialog.
        line.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_room_manager_forbid).performClick();
        // banned may have no key for 10001 until the first ban, so containsKey is checked before
        // reading the list.
        Session.await(() -> HostEndpoints.banned.containsKey("10001") && !HostEndpoints.banned.get("10001").isEmpty());
    }

    @Test
    public void theGiftRankOpensOverTheScreenAndBackClosesIt() throws Exception {
        CameraActivity2 camera = openEngine1();
        camera.findViewById(R.id.gift_board_list_v).performClick();
        // Idling runs the fragment transaction, so the rank root exists after the tap and is gone
        // after back.
        ShadowLooper.idleMainLooper();
        assertNotNull(camera.findViewById(R.id.rl_fragment_gift_rank_root));
        camera.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(camera.findViewById(R.id.rl_fragment_gift_rank_root));
    }

    @Test
    public void aNetworkErrorStopsTheStart() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the start is refused before any publish happens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CameraActivity2 camera = openEngine1();
        camera.findViewById(R.id.btn_start_record).performClick();
        ShadowLooper.idleMainLooper();
        // Only the presence of a toast is checked, not its text.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(LivePublisher.url);
    }

    @Test
    public void aBroadcastThatLostItsNetworkOffersTheShareAgain() throws Exception {
        CameraActivity2 camera = openEngine1();
        View share = camera.findViewById(R.id.btn_share);
        camera.findViewById(R.id.btn_start_record).performClick();
        // The share button is hidden while the live runs.
        Session.await(() -> LivePublisher.url != null && share.getVisibility() == View.GONE);
        LivePublisher.connectionBroken();
        // After the connection breaks, a toast is shown and both the start and share buttons show
        // again.
        Session.await(() -> "网络已断开，请重新尝试。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.btn_start_record).getVisibility());
        assertEquals(View.VISIBLE, share.getVisibility());
    }

    private CameraActivity3 openEngine2() {
        // Version type 1 is set before opening, matching the engine the home screen starts when
        // its spinner is at position 1.
        LiveSettings.setVersionType(1);
        return open(CameraActivity3.class);
    }

    @Test
    public void engine2PublishesWithBeautyFlashAndCameraSwitch() throws Exception {
        CameraActivity3 camera = openEngine2();
        // e_2.last is read right after the screen opens, before any later screen can replace it.
        e_2 device = e_2.last;
        camera.findViewById(R.id.btn_start_record).performClick();
        Session.await(() -> device.publishedUrl != null);
        assertEquals("rtmp://" + WebServer.address() + "/live/" + RecorderEndpoints.streamKeys.get("10001"), device.publishedUrl);

        ((SeekBar) camera.findViewById(R.id.beautyface_seekbar_first)).setProgress(50);
        assertEquals(50, LiveSettings.getWhiten());
        assertEquals(0.5f, device.cameraSetting.getFaceBeautySetting().whiten, 0.001f);

        camera.findViewById(R.id.btn_switch_flashlight).performClick();
        assertTrue(device.torch);

        // The current facing is kept so the wait below can see it change.
        CameraStreamingSetting.CAMERA_FACING_ID before = device.camera;
        camera.findViewById(R.id.btn_switch_front).performClick();
        Session.await(() -> {
            // The camera switch completes later, so each poll advances the main looper 200 ms.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return device.camera != before;
        });
    }

    /** P16 from the launcher: the anchor's login, engine 2 on the host page, a viewer's request on the Wukong channel. */
    @Test
    public void aViewerCoHostsAndTheAnchorClosesIt() throws Exception {
        // The login endpoints are reset so the real login below starts from the server's initial
        // accounts.
        LoginEndpoints.reset();
        Channel channel = new Channel();
        // Channel is closed in finally so it does not outlive the test, whether the test passes or
        // fails.
        try {
            // Camera and audio permissions are granted so the home screen can open the camera
            // screen without asking.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            LoginActivityTest.typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "anchor", "pass123");
            Intent[] next = new Intent[1];
            // The assignment inside the lambda keeps the started intent in the array for use after
            // the wait.
            channel.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
            // The room name becomes enabled once the home screen has loaded the anchor's data.
            channel.await(() -> home.findViewById(R.id.room_name).isEnabled());
            ((Spinner) home.findViewById(R.id.spinner_versionselect)).setSelection(1);
            // Idling a second lets the spinner choice be handled, and lets the next tap clear the
            // click guard.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            home.findViewById(R.id.start_camera).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(CameraActivity3.class.getName(), started.getComponent().getClassName());
            ActivityController<CameraActivity3> screen = Robolectric.buildActivity(CameraActivity3.class, started).setup();
            // This controller is built outside open, so it is added to screens here for tearDown.
            screens.add(screen);
            CameraActivity3 camera = screen.get();
            e_2 device = e_2.last;
            camera.findViewById(R.id.btn_start_record).performClick();
            View coHost = camera.findViewById(R.id.conferenceImageView);
            // Waiting for both the co-host button and the Wukong connection ensures the request
            // below has a path to the screen.
            channel.await(() -> coHost.getVisibility() == View.VISIBLE && WukongManager.getInstance().isConnected());

            // the viewer's request reaches the anchor through the Wukong connection
            LiveEndpoints.applyConference("10001", "20002", "Ann");
            RippleBackground ripple = camera.findViewById(R.id.ripple_bg_layout);
            // The ripple starts once the request reaches the screen.
            channel.await(ripple::isRippleAnimationRunning);

            coHost.performClick();
            PopupWindow panel = shadowOf(app).getLatestPopupWindow();
            ListView requests = panel.getContentView().findViewById(R.id.conference_user_list);
            // The panel lists requests by nickname.
            assertEquals("Ann", requests.getAdapter().getItem(0));
            // Accepting the first request makes engine 2 enter a conference room, and the server
            // records the viewer as co-host.
            requests.performItemClick(null, 0, 0);
            channel.await(() -> device.conferenceRoom != null);
            assertEquals("20002", LiveEndpoints.coHosts.get("10001"));
            // joinRemote brings in the viewer's picture, after which the screen shows the
            // co-host's nickname.
            device.joinRemote("20002");
            TextView nickName = camera.findViewById(R.id.conferenceUserNickNameTextView);
            channel.await(() -> "Ann".equals(nickName.getText().toString()));

            camera.findViewById(R.id.RemoteWindowA).performClick();
            // Confirming the close dialog ends the co-host session on the server and leaves the
            // conference room.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_remote_close_ok).performClick();
            channel.await(() -> !LiveEndpoints.coHosts.containsKey("10001"));
            assertNull(device.conferenceRoom);
        } finally {
            channel.close();
        }
    }

    @Test
    public void aCoHostRequestNotOnTheServerIsRefused() throws Exception {
        CameraActivity3 camera = openEngine2();
        camera.findViewById(R.id.btn_start_record).performClick();
        Session.await(() -> camera.findViewById(R.id.conferenceImageView).getVisibility() == View.VISIBLE);
        RTCApply apply = new RTCApply();
        apply.fromUserInfo = new RTCApply.FromUserInfo();
        apply.fromUserInfo.rid = "30003";
        apply.fromUserInfo.nickName = "Bob";
        // The request is only posted on EventBus and never sent to the server, so the server does
        // not know rid 30003.
        EventBus.getDefault().post(apply);
        camera.findViewById(R.id.conferenceImageView).performClick();
        ListView requests = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.conference_user_list);
        requests.performItemClick(null, 0, 0);
        // Accepting it fails with a toast that contains the unknown rid, and no conference room is
        // entered.
        Session.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("30003"));
        assertNull(e_2.last.conferenceRoom);
    }

    /** A viewer's request to co-host, kept by the live server and told to the anchor's screen. */
    private static void askToCoHost(String rid, String nickName) throws Exception {
        // The server is told first so that accepting the request later succeeds there.
        LiveEndpoints.applyConference("10001", rid, nickName);
        RTCApply apply = new RTCApply();
        apply.fromUserInfo = new RTCApply.FromUserInfo();
        apply.fromUserInfo.rid = rid;
        apply.fromUserInfo.nickName = nickName;
        // Posting the event puts the request in the panel without a Wukong connection.
        EventBus.getDefault().post(apply);
    }

    /** The co-host panel's list of requests, opened from the co-host button. */
    private ListView coHostRequests(CameraActivity3 camera) {
        camera.findViewById(R.id.conferenceImageView).performClick();
        // The panel is a PopupWindow, so its list is found through the latest popup's content
        // view.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.conference_user_list);
    }

    @Test
    public void aCoHostWhoHangsUpBeforeTheirPictureLetsTheNextOneIn() throws Exception {
        CameraActivity3 camera = openEngine2();
        e_2 device = e_2.last;
        camera.findViewById(R.id.btn_start_record).performClick();
        Session.await(() -> camera.findViewById(R.id.conferenceImageView).getVisibility() == View.VISIBLE);
        askToCoHost("20002", "Ann");
        coHostRequests(camera).performItemClick(null, 0, 0);
        Session.await(() -> device.conferenceRoom != null);

        // Ann hangs up before her picture came: the RTC room is left
        RTCInterrupt hangUp = new RTCInterrupt();
        hangUp.fromRid = "20002";
        // The hang-up is handled during post, since conferenceRoom is checked right after it
        // without waiting.
        EventBus.getDefault().post(hangUp);
        assertNull(device.conferenceRoom);

        askToCoHost("30003", "Bob");
        ListView requests = coHostRequests(camera);
        // Bob is now the first item, so Ann's request was removed when she hung up.
        assertEquals("Bob", requests.getAdapter().getItem(0));
        requests.performItemClick(null, 0, 0);
        Session.await(() -> device.conferenceRoom != null);
        // The server records Bob as co-host, showing that the room Ann left could be entered
        // again.
        assertEquals("30003", LiveEndpoints.coHosts.get("10001"));
    }

    private static boolean highlighted(RecyclerView grid, int position) {
        // a frame lays the grid out again after a change
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // A cell counts as highlighted when its background was created from the selected-sticker
        // drawable.
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        return shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.pl_libres_xy_sticker_selected_bg;
    }

    /** S5 on engine 2: the sticker panel lists the server's stickers; two are picked in turn, then cleared. */
    @Test
    public void engine2StickerPanelPicksTwoStickersInTurnAndClears() throws Exception {
        CameraActivity3 camera = openEngine2();
        // Opening the sticker panel loads the server's stickers, and the wait needs at least two
        // cells.
        camera.findViewById(R.id.btn_tiezhi).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView grid = camera.findViewById(R.id.sticker_grid);
        Session.await(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Session.await(() -> highlighted(grid, 0));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking the second sticker both highlights it and removes the highlight from the first,
        // so only one is selected at a time.
        Session.await(() -> highlighted(grid, 1) && !highlighted(grid, 0));
        camera.findViewById(R.id.sticker_clear).performClick();
        // Clearing removes the highlight from the selected sticker.
        Session.await(() -> !highlighted(grid, 1));
    }

    @Test
    public void theRedEnvelopeOpensForAnXyAnchorOnly() throws Exception {
        // Without an xid on the user, the red envelope button is hidden.
        assertEquals(View.GONE, openEngine2().findViewById(R.id.btn_hongbao).getVisibility());

        AppSession.getInstance().getUserInfo().xid = "20002";
        // Rid 10001 is set to win 88 coins.
        StreamEndpoints.packetWon("10001", 88);
        // A second screen is opened so it reads the new xid at creation, while the first screen
        // stays in screens for tearDown.
        CameraActivity3 camera = openEngine2();
        View hongbao = camera.findViewById(R.id.btn_hongbao);
        assertEquals(View.VISIBLE, hongbao.getVisibility());
        hongbao.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_hb_rob).performClick();
        TextView coins = dialog.findViewById(R.id.tv_hb_maobi_number);
        // The dialog shows the 88 coins once the grab answer arrives.
        Session.await(() -> coins.getText().toString().equals("抢到  88  猫币"));
    }

    @Test
    public void aQqShareBeforeTheLiveStartsItAfterwards() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // With a package named com.tencent.mobileqq installed, the QQ share option can be used.
        shadowOf(app.getPackageManager()).installPackage(qq);
        // the fast-tap guard remembers the last tap's time from an earlier test's clock
        java.lang.reflect.Field lastClick = FastClickUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // Setting lastClick to -1000 puts the previous tap far in the past, so the share tap is
        // not dropped.
        lastClick.setLong(null, -1000);
        CameraActivity2 camera = openEngine1();
        camera.findViewById(R.id.checkbox_share_qq).performClick();
        camera.findViewById(R.id.btn_share).performClick();
        // The newest recorded share must target qq.
        assertEquals("qq", Tencent.shares.get(Tencent.shares.size() - 1).getString("target"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // A second after the share the publish has still not started, so the start is delayed.
        assertNull(LivePublisher.url);
        Session.await(() -> {
            // Each poll advances the main looper 300 ms until the delayed start sets the URL.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return LivePublisher.url != null;
        });
    }

    @Test
    public void aScreenClosedRightAfterAQqShareStartsNoLive() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        java.lang.reflect.Field lastClick = FastClickUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1000);
        CameraActivity2 camera = openEngine1();
        WebServer server = WebServer.start();
        // The count of requests to /stream/rtmp is taken before the share, and a start would make
        // a new one.
        int asked = server.requestsTo("/stream/rtmp").size();
        camera.findViewById(R.id.checkbox_share_qq).performClick();
        camera.findViewById(R.id.btn_share).performClick();
        // the anchor leaves the screen before the live would start
        screens.remove(screens.size() - 1).pause().stop().destroy();
        // Two seconds of looper time cover the delay after which the previous test's share had
        // started the live.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        long watched = System.currentTimeMillis() + 1000; // a start's address request comes well within this
        Session.await(() -> {
            // Every poll checks that the count has not grown, for a full second of real time.
            assertEquals(asked, server.requestsTo("/stream/rtmp").size());
            return System.currentTimeMillis() > watched;
        });
        // No publish address was set, so no live started after the screen closed.
        assertNull(LivePublisher.url);
    }
}
