/*
 * Runs the rbi upload services under Robolectric against a local WebServer, whose StatsEndpoints
 * record what they receive. FileDataService is called directly with an intent that names an upload
 * URL, a data file path and an event map. Depending on the URL, the data either reaches the server
 * and the file is removed, or is refused and kept in the file. StatisticsService is started as a
 * command, and XLogService uploads files from the cache's upload folder; both are checked by
 * polling with waitFor.
 */
package tv.panda.rbi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import standin.StatsEndpoints;
import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class RbiServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server must be up before any service sends.
        WebServer.start();
    }

    /**
     * Polls the condition up to 600 times, 25 ms apart, for about 15 seconds in all. Between tries
     * it idles the main looper so posted callbacks can run. Returns false if the condition never
     * holds.
     */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    /**
     * Builds the intent: action action_upload_data_save, the target URL, the data file path, and a
     * one-entry map holding the event id.
     */
    private Intent fileIntent(String url, File file, String id) {
        HashMap<String, String> data = new HashMap<>();
        data.put("eventid", id);
        return new Intent("action_upload_data_save").putExtra("service_url", url)
                .putExtra("filedata_service_data_path", file.getPath()).putExtra("service_data", data);
    }

    @Test
    public void fileDataIsUploadedAndThenDeleted() throws Exception {
        File file = new File(app.getFilesDir(), "rbi.txt");
        FileDataService service = Robolectric.buildIntentService(FileDataService.class).create().get();
        // The handler is called directly and the result is checked right after it returns, with no
        // polling.
        service.onHandleIntent(fileIntent("https://dd.stats.example/filedata", file, "cached_event"));
        boolean found = false;
        // Any recorded event with this id passes; events from other tests may also be in the list.
        for (Map<String, String> event : StatsEndpoints.events) {
            found |= "cached_event".equals(event.get("eventid"));
        }
        assertTrue(found);
        assertFalse(file.exists());
    }

    @Test
    public void fileDataRejectedByTheServerIsKept() throws Exception {
        File file = new File(app.getFilesDir(), "rbi-kept.txt");
        FileDataService service = Robolectric.buildIntentService(FileDataService.class).create().get();
        // This test expects the upload to the /rbi path to be refused, so the data stays in the
        // file as key=value text.
        service.onHandleIntent(fileIntent("https://dd.stats.example/rbi", file, "kept_event"));
        assertTrue(file.exists());
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("eventid=kept_event"));
    }

    @Test
    public void statisticsServiceSendsTheEncodedParams() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("eventid", "stat event");
        // The src=anchor query already on the URL is expected to arrive next to the event's own
        // fields.
        Intent intent = new Intent().putExtra("service_type", 4)
                .putExtra("service_url", "https://dd.stats.example/statistics?src=anchor").putExtra("service_data", data);
        // startCommand passes the intent to onStartCommand, and the send is then awaited by
        // polling below.
        Robolectric.buildService(StatisticsService.class, intent).create().startCommand(0, 1);
        assertTrue(waitFor(() -> {
            for (Map<String, String> event : StatsEndpoints.events) {
                if ("stat event".equals(event.get("eventid")) && "anchor".equals(event.get("src"))) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void logFilesAreUploadedAndDeleted() throws Exception {
        // XLogService takes files from the upload folder in the cache directory, and the server
        // records each one under its file name.
        File dir = new File(app.getCacheDir(), "upload");
        dir.mkdirs();
        final File log = new File(dir, "xlog-1.txt");
        try (FileWriter out = new FileWriter(log)) {
            out.write("line one\n");
        }
        XLogService service = Robolectric.buildIntentService(XLogService.class).create().get();
        service.onHandleIntent(new Intent());
        // The file is gone once its upload is done, so its absence marks the end of the upload.
        assertTrue(waitFor(() -> !log.exists()));
        assertNotNull(StatsEndpoints.logs.get("xlog-1.txt"));
        assertEquals("line one\n", StatsEndpoints.logs.get("xlog-1.txt"));
    }
}
