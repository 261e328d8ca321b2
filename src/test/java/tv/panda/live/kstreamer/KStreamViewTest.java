/*
 * Runs the KSY camera push view in a plain activity, with listeners that record state callbacks as
 * strings and network speeds as integers. start attaches the view, registers both listeners, calls
 * onStreamStart and waits for the first ready. The tests then set a push URL and bitrate, start
 * and stop the preview, and advance the main looper to check when speed reports arrive and when
 * they stop.
 */
package tv.panda.live.kstreamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Session;
import tv.panda.StreamApi;
import tv.panda.listener.StreamListeners;

/** S6: the KSY camera push view's start and stop states. */
@RunWith(RobolectricTestRunner.class)
public class KStreamViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> states = new ArrayList<>();
    private final List<Integer> speeds = new ArrayList<>();

    /** The host screen as the view sees it: a stream source that picks the "ks" engine. */
    static class KsSource extends ContextThemeWrapper implements StreamApi.StreamSource {
        KsSource(Context base) {
            // The AppCompat theme is laid over the activity so the view gets a themed context.
            super(base, android.support.v7.appcompat.R.style.Theme_AppCompat);
        }

        @Override
        public String getName() {
            return "ks";
        }

        @Override
        public StreamApi.StreamOptions getOptions() {
            return new StreamApi.StreamOptions();
        }
    }

    private KStreamView start() throws Exception {
        KStreamView view = new KStreamView(new KsSource(activity));
        activity.setContentView(view);
        view.setStreamStateListener(new StreamListeners.StreamStateListener() {
            @Override public void onStreamReady() { states.add("ready"); }
            @Override public void onStreamError() { states.add("error"); }
            @Override public void onCameraSwitched(int cameraId) { states.add("switched"); }
        });
        view.setStreamNetworkSpeedListener(speeds::add);
        view.onStreamStart();
        Session.await(() -> states.contains("ready"));
        return view;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void streamStartsReportsItsSpeedAndStops() throws Exception {
        KStreamView view = start();
        view.setPushUrl("rtmp://media.example/live/100");
        view.setBitrate(1024 * 1024);
        view.startPreview();
        // the first report comes 3 s after the stream opens
        for (int i = 0; i < 200 && speeds.isEmpty(); i++) {
            Thread.sleep(10);
            idleFor(100);
        }
        // 256 kbps initial video bitrate, reported in kilobytes
        assertEquals(List.of(32), speeds);
        // Stopping the preview adds one report of 0 within a second.
        view.stopPreview();
        idleFor(1000);
        assertEquals(List.of(32, 0), speeds);

        view.pauseStream();
        view.resumeStream();
        // Pausing and then resuming fires onStreamReady again, giving exactly two ready entries
        // and no error.
        Session.await(() -> states.size() == 2);
        assertEquals(List.of("ready", "ready"), states);
        view.releaseStream();
        // Three seconds after release no further speed is reported, so the list keeps its two
        // entries.
        idleFor(3000);
        assertEquals(2, speeds.size());
    }

    @Test
    public void aStreamStartedAgainReportsItsSpeedOnceASecond() throws Exception {
        KStreamView view = start();
        view.setPushUrl("rtmp://media.example/live/100");
        view.setBitrate(1024 * 1024);
        view.startPreview();
        for (int i = 0; i < 200 && speeds.isEmpty(); i++) {
            Thread.sleep(10);
            idleFor(100);
        }
        view.stopPreview();
        view.startPreview();
        // the stream opens again
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            // idleFor(0) runs only work already due, so looper time does not move while the stream
            // reopens.
            idleFor(0);
        }
        // Clearing drops any report left from the first open, so only reports from the five
        // seconds below are counted.
        speeds.clear();
        idleFor(5000);
        // the first report 3 s after the open, then one a second
        assertEquals(List.of(32, 32, 32), speeds);
    }

    @Test
    public void unknownPushHostIsAStreamError() throws Exception {
        KStreamView view = start();
        view.setPushUrl("rtmp://nowhere.invalid/live/100");
        view.startPreview();
        // A host that cannot be resolved ends in onStreamError, and no speed is reported in the
        // next 3 s.
        Session.await(() -> states.contains("error"));
        idleFor(3000);
        assertTrue(speeds.isEmpty());
    }
}
