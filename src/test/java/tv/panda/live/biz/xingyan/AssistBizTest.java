/*
 * Exercises AssistBiz's assist session: opening it, reporting download and upload speeds,
 * uploading a screenshot, and closing it, plus the error path when signing fails. setUp resets
 * both the AssistBiz and the NetAnalysisBiz singletons and logs in room 1301. Opening and closing
 * are confirmed through the Done callback and the session map kept by AssistEndpoints. Speed
 * reports and uploads finish asynchronously, so those checks poll with Session.await instead of
 * asserting straight away.
 */
package tv.panda.live.biz.xingyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AssistEndpoints;
import standin.FileEndpoints;
import standin.Heard;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class AssistBizTest {
    /**
     * Base address of the speed endpoints. The download test adds a size query and the upload test
     * posts to "upload".
     */
    private static final String SPEED = "https://stream.video.example/speed/";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        Singletons.reset(AssistBiz.class, "instance");
        Singletons.reset(NetAnalysisBiz.class, "sInstance");
        RoomEndpoints.addRoom("1301", "51301", "戊");
        Session.login(context, "1301");
    }

    static class Done extends Heard.Biz implements AssistBiz.AssistCallback {
        @Override
        public void onSuccess() {
            got(true);
        }
    }

    /**
     * A report matches when it starts with the prefix (room, direction, space) and the rest parses
     * as a non-negative long, e.g. "1301 download 523" for prefix "1301 download ". A non-numeric
     * tail throws NumberFormatException rather than returning false.
     */
    private static boolean reported(String report) {
        for (String seen : AssistEndpoints.reports) {
            if (seen.startsWith(report) && Long.parseLong(seen.substring(report.length())) >= 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void assistStartsMeasuresAndCloses() throws Exception {
        Done start = new Done();
        AssistBiz.getInstance().startAssist(context, "open", "1301", "1700000000", "android", "g-1", start);
        start.result();
        // After a successful start the server records "g-1" as room 1301's open session.
        assertEquals("g-1", AssistEndpoints.sessions.get("1301"));

        AssistBiz.getInstance().reportSpeed(context, "speed", "1301", "1700000000", "android", "download", SPEED + "download?size=200000");
        Session.await(() -> reported("1301 download "));
        AssistBiz.getInstance().reportSpeed(context, "speed", "1301", "1700000000", "android", "upload", SPEED + "upload");
        Session.await(() -> reported("1301 upload "));
        // The upload speed test also leaves a file under this key, and its recorded value is
        // compared with a fixed 8320.
        assertEquals(Integer.valueOf(8320), FileEndpoints.uploads.get("uploadTestingFile/pl_libres_sticker_panda.zip"));

        Done close = new Done();
        AssistBiz.getInstance().closeAssist(context, "close", "1301", "1700000000", "android", close);
        close.result();
        // Closing removes room 1301's entry from the session map.
        assertFalse(AssistEndpoints.sessions.containsKey("1301"));
    }

    @Test
    public void screenshotIsUploadedAsFile() throws Exception {
        // The key is removed first so that its presence afterwards can only come from this test's
        // upload.
        FileEndpoints.uploads.remove("file/screen_shot");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AssistBiz.getInstance().uploadScreenShot(activity, "shot", SPEED + "upload");
        Session.await(() -> FileEndpoints.uploads.containsKey("file/screen_shot"));
        assertTrue(FileEndpoints.uploads.get("file/screen_shot") > 0);
    }

    @Test
    public void signingFailureReportsUnknown() throws Exception {
        Done start = new Done();
        // With the fourth argument empty, the start must fail and not reach onSuccess. await()
        // returns that failure, and its errno is compared with the UNKNOWN code.
        AssistBiz.getInstance().startAssist(context, "open", "1301", "", "android", "g-2", start);
        assertEquals(AssistBiz.Error.UNKNOWN.code(), start.await().errno);
    }
}
