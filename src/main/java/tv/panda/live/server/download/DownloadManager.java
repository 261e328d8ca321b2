/*
 * Keeps one download task per URL and streams each task's HTTP body into its file on a small
 * worker pool. startDownload marks the task WAITING and queues it; download runs the request,
 * writes the body, and posts DOWNLOADING progress, then FINISH or ERROR. Each state update goes as
 * a message to a handler bound to the main looper. The task's removed flag is shared between
 * threads: removeTask sets it, and the worker checks it before the request, after it, and at each
 * chunk, while post drops messages for removed tasks.
 */
package tv.panda.live.server.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;
import okhttp3.ResponseBody;

import tv.panda.live.net.http.HttpExecutor;
import tv.panda.live.net.request.GetRequest;

/**
 * Keeps download tasks by URL and runs them on a worker thread, writing the body to the task's
 * file. States reach the listeners through a DownloadHandler on the main thread.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    /**
     * With 100 ms, a body read in many chunks within one 100 ms window produces at most one
     * progress message.
     */
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final Map<String, DownloadInfo> tasks = new ConcurrentHashMap<>();
    /**
     * Up to three downloads run at once; further tasks wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final DownloadHandler handler = new DownloadHandler(Looper.getMainLooper());

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * A task already kept for the URL is returned as it is.
     */
    public DownloadInfo createTask(String folder, String fileName, String url, GetRequest request) {
        // The URL is the only key, so a second createTask for the same URL with another folder or
        // file name returns the old task, still pointing at the old file.
        DownloadInfo info = tasks.get(url);
        if (info == null) {
            info = new DownloadInfo(url, new File(folder, fileName), request);
            tasks.put(url, info);
        }
        return info;
    }

    public DownloadInfo getDownloadInfo(String url) {
        return tasks.get(url);
    }

    /**
     * Stops the task if it runs and forgets it; with deleteFile its file goes too.
     */
    public void removeTask(String url, boolean deleteFile) {
        // Removed from the map first, so a createTask made right after it builds a new task.
        DownloadInfo info = tasks.remove(url);
        if (info != null) {
            // The worker reads this volatile flag, so a running or queued download stops at its
            // next check and posts nothing more.
            info.removed = true;
            if (deleteFile) {
                info.file.delete();
            }
        }
    }

    public void startDownload(final Context context, final DownloadInfo info, final HttpExecutor httpExecutor) {
        // Set before queueing, so getState reports WAITING at once and a second tap does not start
        // the task again.
        info.state = DMState.WAITING;
        post(info, DMState.WAITING, null, null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(context, info, httpExecutor);
            }
        });
    }

    private void download(Context context, final DownloadInfo info, HttpExecutor httpExecutor) {
        // A task removed while it waited in the queue never makes its request.
        if (info.removed) {
            return;
        }
        Response response = httpExecutor.execute(context, info.url, info.request.getParams().urlParamsMap,
                info.request.getHeaders().headersMap);
        // A missing response, a non-2xx code or no body ends as ERROR, e.g. "http 404"; a response
        // that exists is closed here.
        if (response == null || !response.isSuccessful() || response.body() == null) {
            fail(info, response == null ? "no response" : "http " + response.code(), null);
            if (response != null) {
                response.close();
            }
            return;
        }
        // Covers a removal that happened while the request was running.
        if (info.removed) {
            response.close();
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (info.getListener() != null) {
                    info.getListener().onStart(info);
                }
            }
        });
        ResponseBody body = response.body();
        // contentLength is -1 when the server sends no length; that value skips the completeness
        // check after the loop.
        info.totalLength = body.contentLength();
        info.downloadLength = 0;
        info.state = DMState.DOWNLOADING;
        long start = System.currentTimeMillis();
        // Starting at 0 makes the first chunk post a progress message at once.
        long lastPost = 0;
        File parent = info.file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(info.file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Returning closes both streams through try-with-resources and the response in
                // finally; no state is posted.
                if (info.removed) {
                    return;
                }
                out.write(buffer, 0, read);
                info.downloadLength += read;
                long now = System.currentTimeMillis();
                // For example, 400000 bytes after 2000 ms gives 200000 bytes per second; the max
                // of 1 avoids dividing by zero when the first chunk arrives in the same
                // millisecond.
                info.speed = info.downloadLength * 1000 / Math.max(1, now - start);
                if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                    lastPost = now;
                    post(info, DMState.DOWNLOADING, null, null);
                }
            }
            // A body that ends early fails: with a length of 1000 and only 800 bytes read, the
            // task becomes ERROR with "incomplete".
            if (info.totalLength >= 0 && info.downloadLength < info.totalLength) {
                fail(info, "incomplete", null);
                return;
            }
        } catch (Exception e) {
            fail(info, e.toString(), e);
            return;
        } finally {
            response.close();
        }
        // Reached only after the streams and the response are closed, so the file is fully written
        // when listeners see FINISH.
        info.state = DMState.FINISH;
        post(info, DMState.FINISH, null, null);
    }

    private void fail(DownloadInfo info, String errorMsg, Exception e) {
        info.state = DMState.ERROR;
        post(info, DMState.ERROR, errorMsg, e);
    }

    private void post(DownloadInfo info, DMState state, String errorMsg, Exception e) {
        // A removed task gets no more listener calls, not even a pending ERROR or FINISH.
        if (info.removed) {
            return;
        }
        DownloadHandler.DownloadMessage message = new DownloadHandler.DownloadMessage();
        message.info = info;
        message.state = state;
        message.errorMsg = errorMsg;
        message.exception = e;
        // Uses what 0 and carries all details in the message object; Message.obtain takes a
        // message from the platform's pool.
        Message.obtain(handler, 0, message).sendToTarget();
    }
}
