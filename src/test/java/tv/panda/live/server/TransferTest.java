/*
 * Runs the download and upload managers against the local web server and checks what reaches the
 * listeners, the task's stored record and the disk. Listener callbacks that reach the main looper
 * run only when the test idles it. Each wait loop therefore sleeps, then idles the looper, until a
 * result appears or 600 rounds of 25 ms (15 s) pass. The last test writes one ProgressRequestBody
 * twice. It checks that the second write sends every byte again and reports a speed for that write
 * alone.
 */
package tv.panda.live.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.ForwardingSink;
import okio.Okio;
import standin.FileEndpoints;
import standin.Singletons;
import standin.WebServer;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.net.request.GetRequest;
import tv.panda.live.net.request.PostRequest;
import tv.panda.live.net.request.ProgressRequestBody;
import tv.panda.live.server.download.DMState;
import tv.panda.live.server.download.DownloadInfo;
import tv.panda.live.server.download.DownloadManager;
import tv.panda.live.server.listener.DownloadListener;
import tv.panda.live.server.listener.UploadListener;
import tv.panda.live.server.upload.UploadInfo;
import tv.panda.live.server.upload.UploadManager;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * Application context from Robolectric; its files directory holds both the download target and
     * the files to upload.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every download in this class writes here, so each test reads the length of the same file.
     */
    private final File target = new File(context.getFilesDir(), "t.bin");

    /**
     * Runs before each test: the server is started and the static field named instance on NetImpl
     * is reset, so network state held there does not pass from one test to the next.
     */
    @Before
    public void setUp() throws Exception {
        WebServer.start();
        Singletons.reset(NetImpl.class, "instance");
    }

    /**
     * Keeps the order of start, error and complete in seen, and the speed at each progress
     * callback in progress. Tests can then check both the event order and that progress came more
     * than once.
     */
    private static class Events extends DownloadListener {
        final List<String> seen = new ArrayList<>();
        final List<Long> progress = new ArrayList<>();

        @Override public void onStart(DownloadInfo info) { seen.add("start"); }
        @Override public void onProgress(DownloadInfo info) { progress.add(info.getSpeed()); }
        @Override public void onError(DownloadInfo info, String error, Exception e) { seen.add("error"); }
        @Override public void onComplete(DownloadInfo info) { seen.add("complete"); }
    }

    /**
     * Starts a GET download of url into target and blocks until complete or error is seen, or the
     * 15 s cap runs out. The caller's assertions then show what did arrive. The url's task is
     * removed before createTask, so a task an earlier test made for the same url does not stand in
     * the new one's way.
     */
    private Events download(String url) throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        manager.removeTask(url, true);
        DownloadInfo info = manager.createTask(target.getParent(), target.getName(), url, new GetRequest(url));
        Events events = new Events();
        info.setListener(events);
        manager.startDownload(context, info, NetImpl.getInstance());
        // 600 rounds of 25 ms give at most 15 s of waiting; the loop stops early at the first
        // terminal event.
        for (int i = 0; i < 600 && !events.seen.contains("complete") && !events.seen.contains("error"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }

    @Test
    public void downloadIsWrittenWithProgressToItsEnd() throws Exception {
        String url = "https://static.api.m.live.example/speed/download?size=300000";
        Events events = download(url);
        DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(url);
        assertEquals("[start, complete]", events.seen.toString());
        assertEquals(DMState.FINISH, info.getState());
        assertEquals(300000, info.getTotalLength());
        assertEquals(300000, target.length());
        // Two or more progress callbacks show that speed was reported during the transfer, not
        // only once at its end.
        assertTrue(events.progress.size() >= 2);
        assertTrue(info.getSpeed() > 0);
    }

    @Test
    public void brokenDownloadIsLeftIncomplete() throws Exception {
        // This endpoint stops partway through. The listener's last event must be error, and the
        // file must stay shorter than the length the task was told to expect.
        String url = "https://static.api.m.live.example/speed/broken?size=200000";
        Events events = download(url);
        DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(url);
        assertEquals("error", events.seen.get(events.seen.size() - 1));
        assertEquals(DMState.ERROR, info.getState());
        assertTrue(target.length() < info.getTotalLength());
    }

    @Test
    public void uploadSendsTheFileWithProgress() throws Exception {
        File file = new File(context.getFilesDir(), "up.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 150000 zero bytes; only the size matters, and the server reports it back in the
            // reply.
            out.write(new byte[150000]);
        }
        String url = "https://static.api.m.live.example/speed/upload";
        final List<Object> results = new ArrayList<>();
        UploadManager.getInstance().startUpload(context, url, new PostRequest(url).addFile("uploadTestingFile", file),
                NetImpl.getInstance(), new UploadListener<Integer>() {
                    @Override public void onStart(UploadInfo info) { }
                    @Override public void onError(UploadInfo info, String error, Exception e) { results.add("error " + error); }
                    @Override public void onComplete(UploadInfo info) { }
                    // The server's JSON reply carries the received size under data.size; onSuccess
                    // adds that Integer to results.
                    @Override public Integer parseResponse(Response response) throws Exception {
                        return new JSONObject(response.body().string()).getJSONObject("data").getInt("size");
                    }
                    @Override public void onSuccess(Integer size) { results.add(size); }
                });
        for (int i = 0; i < 600 && results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Passes only when the first result is the Integer 150000; an "error ..." string in its
        // place fails here.
        assertEquals(150000, results.get(0));
        UploadInfo info = UploadManager.getInstance().getUploadInfo(url);
        assertNotNull(info);
        assertTrue(info.getSpeed() > 0);
        // The server side counted the same 150000 bytes under field name and file name.
        assertEquals(Integer.valueOf(150000), FileEndpoints.uploads.get("uploadTestingFile/up.bin"));
    }

    @Test
    public void anUploadBodyWrittenAgainGoesWholeToTheNewSinkAtItsSpeedPerSecond() throws Exception {
        File file = new File(context.getFilesDir(), "again.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[65536]);
        }
        ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse("application/octet-stream"), file));
        final List<Long> speeds = new ArrayList<>();
        body.setListener((current, total, speed) -> speeds.add(speed));
        // The first write drains into an in-memory buffer. Clearing speeds afterwards keeps only
        // the figures reported during the second write.
        body.writeTo(new Buffer());
        speeds.clear();
        // the second connection takes 8192 bytes each 20 ms: about 400000 bytes a second
        Buffer second = new Buffer();
        // Each write this sink passes on waits 20 ms first, so the second connection is slower
        // than the first by a known amount.
        body.writeTo(Okio.buffer(new ForwardingSink(second) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // write may only throw IOException, so an interrupt during the sleep is turned
                    // into InterruptedIOException.
                    throw new InterruptedIOException();
                }
                super.write(source, byteCount);
            }
        }));
        // All 65536 bytes reach the second sink, so the body reads the file again from its start
        // rather than carrying on from where the first write ended.
        assertEquals(65536, second.size());
        long fastest = 0;
        for (long speed : speeds) {
            fastest = Math.max(fastest, speed);
        }
        // 8192 bytes each 20 ms is 8192 × 50 = 409600 bytes a second. The window of 150000 to
        // 500000 allows for timing slack around that figure, and the message prints every speed
        // seen.
        assertTrue("speed " + speeds, fastest > 150000 && fastest < 500000);
    }
}
