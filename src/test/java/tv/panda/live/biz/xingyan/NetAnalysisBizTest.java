/*
 * Checks that a download speed test that breaks partway still reports the speed measured up to the
 * failure. The listener appends to a CopyOnWriteArrayList so a report from another thread can be
 * read safely by the polling test thread.
 */
package tv.panda.live.biz.xingyan;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Session;
import standin.Singletons;
import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class NetAnalysisBizTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        Singletons.reset(NetAnalysisBiz.class, "sInstance");
    }

    @Test
    public void brokenDownloadReportsTheSpeedSoFar() throws Exception {
        List<Long> speeds = new CopyOnWriteArrayList<>();
        // no time cap: only the error can report
        NetAnalysisBiz.getInstance().startDownloadSpeedTest(context, "https://stream.video.example/speed/broken?size=400000",
                0, speeds::add);
        // Polls until the first report arrives. A positive speed shows that bytes were counted
        // before the transfer broke.
        Session.await(() -> !speeds.isEmpty());
        assertTrue(speeds.get(0) > 0);
    }
}
