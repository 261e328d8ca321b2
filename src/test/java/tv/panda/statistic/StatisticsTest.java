/*
 * Exercises the RbiStatistics senders, selected by the number given to setCore, end to end against
 * a local WebServer whose StatsEndpoints record each received event as a map. Senders that use a
 * timer ask for TimerService to be started. runStartedServices plays the system's part by creating
 * and starting each such service, and awaitEvent polls the recorded events while idling the main
 * looper. The tests cover immediate sending, batching until the timer fires, a sticker tap in a
 * live room after login, the location ping after a send, and fetching and storing the device
 * fingerprint.
 */
package tv.panda.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import standin.LoginEndpoints;
import standin.Session;
import standin.Singletons;
import standin.StatsEndpoints;
import standin.StreamEndpoints;
import standin.WebServer;
import tv.panda.live.broadcast.R;
import tv.panda.live.login.LoginActivity;
import tv.panda.live.login.LoginActivityTest;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.util.FastClickUtil;
import tv.panda.live.xy.activity.StreamActivity;
import tv.panda.session.AppSession;
import tv.panda.statistic.device.StatisticsManager;
import tv.panda.statistic.device.fingerprint.FingerprintManager;
import tv.panda.statistic.rbistatistics.RbiStatistics;
import tv.panda.statistic.rbistatistics.net.CallbackListener;
import tv.panda.statistic.rbistatistics.service.TimerService;
import tv.panda.statistic.rbistatistics.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Events are recorded by the server's endpoints, so the server has to be running before
        // any sender is attached.
        WebServer.start();
        // The push service the program's start asks for is not this test's.
        shadowOf(app).clearStartedServices();
    }

    /** Runs the TimerService commands the senders asked for, as the system would. */
    private int runStartedServices() {
        int count = 0;
        Intent intent;
        // Drains the queue of started-service intents and drops those for other services. The
        // count is the number of TimerService commands run, and each one gets its own start id.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (TimerService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(TimerService.class, intent).create().startCommand(0, ++count);
            }
        }
        return count;
    }

    /**
     * Returns the first recorded event whose key holds the value. It polls up to 600 times, 25 ms
     * apart, idling the main looper between tries, and returns null if no such event arrives.
     */
    private Map<String, String> awaitEvent(String key, String value) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (Map<String, String> event : StatsEndpoints.events) {
                if (value.equals(event.get(key))) {
                    return event;
                }
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    @Test
    public void timerEventIsSentAtOnce() throws Exception {
        // Core 1 with interval 0: the one addEvent below leads to exactly one TimerService run, on
        // which the event is sent.
        RbiStatistics.setCore(1).attachWithTimer(app, "7", 0);
        Map<String, String> event = new HashMap<>();
        event.put("eventid", "open_home");
        event.put("Uid", "7");
        RbiStatistics.setCore(1).addEvent(event);
        assertEquals(1, runStartedServices());
        Map<String, String> sent = awaitEvent("eventid", "open_home");
        assertNotNull(sent);
        // The server sees the user id given to attachWithTimer under the lowercase key uid. It
        // also sees a __plat field set to android, which the test never put into the event.
        assertEquals("7", sent.get("uid"));
        assertEquals("android", sent.get("__plat"));
    }

    @Test
    public void intervalEventsAreBatchedUntilTheTimerFires() throws Exception {
        // Core 2 with interval 1: each of the two addEvent calls starts a TimerService, hence two
        // runs, but the events are held back.
        RbiStatistics.setCore(2).attachWithTimer(app, "42", 1);
        for (String id : new String[]{"batch_a", "batch_b"}) {
            Map<String, String> event = new HashMap<>();
            event.put("eventid", id);
            RbiStatistics.setCore(2).addEvent(event);
        }
        // Counts the /rbi requests made so far, so the checks below see only this test's requests.
        int before = WebServer.start().requestsTo("/rbi").size();
        assertEquals(2, runStartedServices());
        // Gives any send from the two runs time to reach the server; the request count must not
        // grow.
        Thread.sleep(300);
        assertEquals(before, WebServer.start().requestsTo("/rbi").size());

        // Moving the main looper's clock on by 5 seconds fires the interval timer. The timer sends
        // both events in one request, hence before + 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(awaitEvent("eventid", "batch_b"));
        assertEquals("42", awaitEvent("eventid", "batch_a").get("uid"));
        assertEquals(before + 1, WebServer.start().requestsTo("/rbi").size());
    }

    /** From the launcher: the xyhost login, then the live room's sticker button, reported on the timer. */
    @Test
    public void theLiveRoomsStickerTapReachesTheServerWithItsValue() throws Exception {
        // Clears login and stream state that other tests may have left behind. Account 10002 has
        // to agree again, and AppSession and NetImpl get fresh instances.
        LoginEndpoints.reset();
        StreamEndpoints.agreed.remove("10002");
        Singletons.reset(AppSession.class, "instance");
        Singletons.reset(NetImpl.class, "instance");
        // Resets FastClickUtil's static lastClick through reflection, since its value from earlier
        // tests would otherwise carry over.
        java.lang.reflect.Field lastClick = FastClickUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1000);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.typeAndLogin(login, "xyhost", "pass123");
        Intent[] next = new Intent[1];
        // Login starts the next activity. Its intent is captured and used to build the
        // StreamActivity, so the room gets the extras the login put there.
        Session.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<StreamActivity> room = Robolectric.buildActivity(StreamActivity.class, next[0]).setup();
        StreamActivity live = room.get();
        // Tapping agree brings up the prepare view, and starting the record then brings up the
        // streaming view. The sticker button is pressed only once that view shows.
        live.findViewById(R.id.agree).performClick();
        Session.await(() -> live.findViewById(R.id.prepare_stream_view).getVisibility() == View.VISIBLE);
        live.findViewById(R.id.btn_start_record_xy_prepare).performClick();
        Session.await(() -> live.findViewById(R.id.streaming_view).getVisibility() == View.VISIBLE);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        live.findViewById(R.id.ib_xy_bottom_tie_zhi).performClick();
        // The sticker tap asks for a TimerService run. The 5 seconds of looper time that follow
        // let its timer fire and send the event.
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Map<String, String> sent = awaitEvent("key", "xy_sticker");
        assertNotNull(sent);
        // The event arrives with key xy_sticker, value 1, and the logged-in account's uid 10002.
        assertEquals("1", sent.get("value"));
        assertEquals("10002", sent.get("uid"));
        // Tears the room down through its lifecycle, so its activity does not live on into later
        // tests.
        room.pause().stop().destroy();
    }

    @Test
    public void locationSenderSendsItsEventsThenPingsTheLocation() throws Exception {
        // Core 5 with interval 0 sends the event without runStartedServices being called.
        RbiStatistics.setCore(5).attachWithTimer(app, "9", 0);
        Map<String, String> event = new HashMap<>();
        event.put("eventid", "enter_page");
        RbiStatistics.setCore(5).addEvent(event);
        assertNotNull(awaitEvent("eventid", "enter_page"));
        // Notes how many location pings have already arrived, so the loop below can wait for the
        // next one.
        int pings = StatsEndpoints.locations.size();
        // the next ping is scheduled two minutes after the send has been answered
        for (int i = 0; i < 600 && StatsEndpoints.locations.size() == pings; i++) {
            Thread.sleep(25);
            // Each try moves the clock on two minutes, so the scheduled ping can fire. The loop
            // ends as soon as a new ping is recorded, or after 600 tries.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        }
        assertEquals("page@", StatsEndpoints.locations.get(pings));
    }

    @Test
    public void fingerprintIsFetchedAndKept() throws Exception {
        StatisticsManager manager = StatisticsManager.getInstance();
        manager.setContext(app);
        // init is given a plain OkHttpClient for the fingerprint request to the local server.
        manager.init(app, new OkHttpClient());
        final AtomicReference<String> result = new AtomicReference<>();
        // The callback's value is held in an AtomicReference, which the loop below reads.
        manager.initFingerprint(app, new CallbackListener<String>() {
            @Override
            public void onResult(String value) {
                result.set(value);
            }
        });
        // Waits for both the callback and the config saved in preferences, since they may arrive
        // at different times; it stops after at most 600 tries, 25 ms apart.
        for (int i = 0; i < 600 && (result.get() == null
                || PreferenceUtils.getString(app, FingerprintManager.CONFIG_KEY, "").isEmpty()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a_2.a() returns the device id stored by its create call, or an empty string before
        // create has run. The server's pdfts map is looked up by that id.
        String pdft = StatsEndpoints.pdfts.get(com.ishumei.f.a_2.a());
        assertNotNull(pdft);
        // The callback receives the pdft with a pdft= prefix, while getFingerprint returns it
        // bare.
        assertEquals("pdft=" + pdft, result.get());
        assertEquals(pdft, manager.getFingerprint());
        // The config saved under FingerprintManager.CONFIG_KEY must be JSON that carries this
        // sdkver entry.
        assertTrue(PreferenceUtils.getString(app, FingerprintManager.CONFIG_KEY, "").contains("\"sdkver\":\"2.3.4\""));
    }
}
