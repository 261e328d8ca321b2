/*
 * Exercises the screen broadcast: PandaScreenService and the RecordScreenService binder it
 * returns, the capture permission round trip, publishing through LivePublisher, the float window
 * fed by room messages, the message filter popup and the list that holds still under a finger.
 * setUp logs in account 10001, registers its room and creates and binds the service, and tearDown
 * destroys it, so each test gets its own service. Results are read from shadows and from static
 * state: LivePublisher.url holds the address while publishing and is null once stopped.
 * broadcastTheScreenFromTheLauncher walks login, home page, record start page and capture grant in
 * that order and returns the stopped home page for the two end-to-end tests to carry on from.
 */
package tv.panda.live.panda.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import cn.nodemedia.LivePublisher;

import java.lang.reflect.Field;

import org.json.JSONObject;

import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.LoginEndpoints;
import standin.RecorderEndpoints;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.SocketServer;
import standin.WebServer;
import tv.panda.live.login.LoginActivity;
import tv.panda.live.login.LoginActivityTest;
import tv.panda.live.panda.activity.CameraActivity2;
import tv.panda.live.panda.activity.HomeActivity;
import tv.panda.live.panda.R;
import tv.panda.live.panda.screenrecord.activity.RecordCompleteActivity;
import tv.panda.live.panda.screenrecord.activity.ScreenRecordActivity;
import tv.panda.live.panda.screenrecord.activity.ScreenRecordDanmuActivity;
import tv.panda.live.panda.screenrecord.view.TouchAndNoScrollListView;
import tv.panda.live.util.ClickUtils;
import tv.panda.live.util.GpsPrefs;

/** P6, P18, P19, P33-P35, P37: the screen broadcast from the launcher, its service, float window, message filter and pages. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the service created in setUp so the tests and tearDown reach the same instance.
     */
    private ServiceController<PandaScreenService> controller;

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        LoginEndpoints.reset();
        Session.login(app, "10001");
        RoomEndpoints.addRoom("10001", "510001", "主播");
        // bound as HomeActivity binds it
        controller = Robolectric.buildService(PandaScreenService.class).create();
        // onBind is called directly, without a connection; each test fetches the binder again with
        // a further onBind.
        controller.get().onBind(new Intent(app, PandaScreenService.class));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Builds a room message with the type, roomid, nickName and content keys; in the tests below
     * type 1 carries a chat line and 207 an online count.
     */
    private static JSONObject message(String type, String nickName, String content) throws Exception {
        return new JSONObject().put("type", type).put("roomid", "10001").put("nickName", nickName).put("content", content);
    }

    @Test
    public void theAllowedCaptureIsPublishedAndARefusalStopsTheStart() throws Exception {
        PandaScreenService service = controller.get();
        // The binder is cast to RecordScreenService to drive the start and stop directly.
        RecordScreenService binder = (RecordScreenService) service.onBind(new Intent());
        Activity activity = Robolectric.setupActivity(Activity.class);

        // requestRecord starts the system capture prompt for a result from the given activity,
        // which the test reads back from the shadow.
        binder.requestRecord(activity, "key");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(capture);
        // Hands back a granted capture together with the publish address; the service then goes to
        // the foreground and publishes to exactly that URL.
        binder.onRecordResult(activity, "rtmp://push.stream.example/live/10001?key=k1", ScreenRecordManager.REQUEST_CAPTURE,
                Activity.RESULT_OK, new Intent());
        // Publishing starts asynchronously, so the test polls for the foreground notification
        // before checking the URL and the toast.
        Session.await(() -> shadowOf(service).getLastForegroundNotification() != null);
        assertEquals("rtmp://push.stream.example/live/10001?key=k1", LivePublisher.url);
        assertEquals("手游直播开始", ShadowToast.getTextOfLatestToast());
        assertEquals("星光手游直播", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString());

        // Stopping clears LivePublisher.url, stops the service by itself and takes it out of the
        // foreground.
        binder.stopRecord();
        Session.await(() -> LivePublisher.url == null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());

        // the user refuses the capture: nothing is published
        binder.onRecordResult(activity, "rtmp://push.stream.example/live/10001?key=k2", ScreenRecordManager.REQUEST_CAPTURE,
                Activity.RESULT_CANCELED, null);
        // A cancelled result with null data only shows the failure toast and leaves the URL unset.
        Session.await(() -> "启动手游直播失败，请重新尝试。".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LivePublisher.url);
    }

    /** The system cannot start the capture the user allowed (its projection service is gone): nothing is published. */
    @Test
    public void aCaptureTheSystemCannotStartStopsTheStart() throws Exception {
        PandaScreenService service = controller.get();
        RecordScreenService binder = (RecordScreenService) service.onBind(new Intent());
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Cleared by hand because LivePublisher.url is static and could still hold a value from an
        // earlier test.
        LivePublisher.url = null;

        binder.requestRecord(activity, "key");
        Bundle capture = new Bundle();
        // The projection extra is a binder whose every transaction throws DeadObjectException, so
        // any call made through it fails as if the remote process had died.
        capture.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new DeadObjectException();
            }
        });
        binder.onRecordResult(activity, "rtmp://push.stream.example/live/10001?key=k3", ScreenRecordManager.REQUEST_CAPTURE,
                Activity.RESULT_OK, new Intent().putExtras(capture));
        Session.await(() -> "启动手游直播失败，请重新尝试。".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LivePublisher.url);
    }

    /** The intent of the activity the app started next of the given class. */
    private static Intent started(Class<? extends Activity> type) throws Exception {
        // A one-element array lets the polling lambda keep the match; each poll pops one intent
        // from the application's queue, so intents for other classes are consumed and skipped.
        Intent[] next = new Intent[1];
        Session.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    /** The activity the app started last of the given class, built and shown as Android would. */
    private static <T extends Activity> ActivityController<T> opened(Class<T> type) throws Exception {
        // Builds the activity from that intent and runs it through create, start, resume and
        // visible.
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    /** The room's Wukong connections before the screen broadcast started. */
    private List<?> earlier;

    /** From the launcher's login to the home page's screen broadcast publishing; the stopped home page. */
    private ActivityController<HomeActivity> broadcastTheScreenFromTheLauncher() throws Exception {
        PandaScreenService service = controller.get();
        // Routes bindService calls for PandaScreenService to the service built in setUp, so the
        // home page binds the same instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PandaScreenService.class),
                service.onBind(new Intent()));
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // a click's debounce re-enabling posted in an earlier test's looper never ran
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        // Logs in through the login screen's fields and button, the same way the login tests do.
        LoginActivityTest.typeAndLogin(login.get(), "anchor", "pass123");
        ActivityController<HomeActivity> home = opened(HomeActivity.class);
        // Pausing and stopping the login page mirrors it going to the background once the home
        // page is open.
        login.pause().stop();
        // Chooses screen as the broadcast type before the start button is pressed.
        home.get().findViewById(R.id.livestreamtype_screen).performClick();
        Singletons.reset(ClickUtils.class, "lastClick"); // the fast-tap guard's time from an earlier test's clock
        home.get().findViewById(R.id.start_camera).performClick();

        ActivityController<ScreenRecordActivity> start = opened(ScreenRecordActivity.class);
        home.pause().stop();
        // Taken just before the start press, so any connection that appears later belongs to the
        // broadcast.
        earlier = SocketServer.room("10001", true);
        start.get().findViewById(R.id.btn_start_record_screen_record).performClick();
        // The start press opens the wrapper activity that asks for capture permission.
        ActivityController<RecordScreenWrapper.BaseRecordScreenActivity> record = opened(RecordScreenWrapper.BaseRecordScreenActivity.class);
        start.pause().stop().destroy();
        Intent capture = shadowOf(record.get()).getNextStartedActivityForResult().intent;
        // Granting capture finishes the wrapper activity and sends the user to the launcher, as
        // the CATEGORY_HOME intent checked below shows.
        shadowOf(record.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(record.get().isFinishing());
        record.pause().stop().destroy();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The expected publish URL is built from the server address and the stream key the
        // recorder endpoint issued to account 10001.
        String key = RecorderEndpoints.streamKeys.get("10001");
        Session.await(() -> ("rtmp://" + WebServer.address() + "/live/" + key).equals(LivePublisher.url)
                && shadowOf(service).getLastForegroundNotification() != null);
        return home;
    }

    /** P6, P37, P19, P18, P33, P34 from the launcher: the anchor's screen broadcast from the start to its end. */
    @Test
    public void theAnchorBroadcastsTheScreenFromTheLauncherToTheEnd() throws Exception {
        PandaScreenService service = controller.get();
        ActivityController<HomeActivity> home = broadcastTheScreenFromTheLauncher();

        // the room's chat and online count reach the float window and the notifications
        Session.await(() -> !earlier.containsAll(SocketServer.room("10001", true)));
        SocketServer.pushWukong("10001", message("1", "Ann", "hello"));
        SocketServer.pushWukong("10001", message("207", "", "42"));
        // floatView is the service's overlay; its list holds chat lines and its text view the
        // online count.
        ListView danmu = service.floatView.findViewById(R.id.lv_float_danmu);
        TextView online = service.floatView.findViewById(R.id.tv_float_online);
        Session.await(() -> danmu.getCount() == 1 && online.getText().length() > 0);
        assertEquals(View.VISIBLE, service.floatView.getVisibility());
        // A chat line is shown as nick name, colon and content, so Ann and hello give Ann: hello.
        assertEquals("Ann: hello", danmu.getAdapter().getItem(0));
        assertEquals("在线 42 人", online.getText().toString());
        // Notification id 1 carries the content of the latest chat line.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("hello", shadowOf(notice).getContentText().toString());

        // the float window's danmu page and its message filter
        service.floatView.findViewById(R.id.btn_float_open_danmu).performClick();
        ScreenRecordDanmuActivity page = opened(ScreenRecordDanmuActivity.class).get();
        page.findViewById(R.id.btn_danmu_setting).performClick();
        ((CheckBox) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.message_gift)).setChecked(false);
        // Unticking the gift box in the popup is already stored in GpsPrefs by the time it is read
        // back, with no confirm step.
        assertFalse(GpsPrefs.isGiftEnabled());

        // the home page goes away: the recording stops, the complete page shows, the chat stays closed
        home.destroy();
        // Destroying the home page stops publishing at once, so the URL is null without any wait.
        assertNull(LivePublisher.url);
        assertEquals("直播已结束", ((TextView) opened(RecordCompleteActivity.class).get().findViewById(R.id.tv_record_complete)).getText().toString());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroying the service must close its room socket; the test then waits until only
        // earlier connections remain.
        controller.destroy();
        Session.await(() -> earlier.containsAll(SocketServer.room("10001", true)));
        long watched = System.currentTimeMillis() + 3000; // a reconnect comes well within this
        // For three seconds every poll asserts that no new connection has appeared, so a reconnect
        // after the close fails the test.
        Session.await(() -> {
            assertTrue(earlier.containsAll(SocketServer.room("10001", true)));
            return System.currentTimeMillis() > watched;
        });
    }

    /** P19, P5: the network drops under the screen broadcast, which ends; the home page then starts a camera broadcast. */
    @Test
    public void aScreenBroadcastThatLostItsNetworkLetsTheCameraStart() throws Exception {
        ActivityController<HomeActivity> home = broadcastTheScreenFromTheLauncher();
        // Simulates the publisher's connection dropping; the service shows the network toast and
        // ends the broadcast.
        LivePublisher.connectionBroken();
        Session.await(() -> "网络已断开，请重新尝试。".equals(ShadowToast.getTextOfLatestToast()));
        // Restarting and resuming brings the home page back from the stopped state the helper left
        // it in.
        home.restart().resume();
        home.get().findViewById(R.id.livestreamtype_camera).performClick();
        // Cleared again because this test already pressed start once, through the helper.
        Singletons.reset(ClickUtils.class, "lastClick");
        home.get().findViewById(R.id.start_camera).performClick();
        assertNotNull(started(CameraActivity2.class));
    }

    @Test
    public void theMessageFilterStoresItsThreeFlags() {
        // Opens the danmu page directly, without a running broadcast, to test its filter popup
        // alone.
        ScreenRecordDanmuActivity page = Robolectric.setupActivity(ScreenRecordDanmuActivity.class);
        page.findViewById(R.id.btn_danmu_setting).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        ((CheckBox) menu.findViewById(R.id.message_danmu)).setChecked(false);
        ((CheckBox) menu.findViewById(R.id.message_gift)).setChecked(false);
        // Unticking danmu and gift leaves system messages on; each box maps to its own GpsPrefs
        // flag.
        assertFalse(GpsPrefs.isDanmuEnabled());
        assertFalse(GpsPrefs.isGiftEnabled());
        assertTrue(GpsPrefs.isSysEnabled());

        // A second window built for the same page reads its boxes from the stored flags, not from
        // the first window.
        View again = MessageSettingWindow.create(page, 100, 100).getContentView();
        assertFalse(((CheckBox) again.findViewById(R.id.message_danmu)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.message_sys)).isChecked());
    }

    private static void layout(View view) {
        // Measures and lays out to a fixed 200 by 200 pixel box so the list creates rows and
        // reports a first visible position.
        int exactly = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        view.layout(0, 0, 200, 200);
    }

    @Test
    public void theListKeepsItsPlaceWhileTouched() {
        String[] items = new String[50];
        java.util.Arrays.fill(items, "line");
        TouchAndNoScrollListView list = new TouchAndNoScrollListView(app);
        list.setAdapter(new android.widget.ArrayAdapter<>(app, android.R.layout.simple_list_item_1, items));
        layout(list);
        // While a finger is down, setSelection(40) does not move the list, and the first visible
        // row stays 0.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.setSelection(40);
        layout(list);
        assertEquals(0, list.getFirstVisiblePosition());
        // After ACTION_UP the same selection scrolls, so the first visible row moves past 0.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        list.setSelection(40);
        layout(list);
        assertTrue(list.getFirstVisiblePosition() > 0);
    }
}
