/*
 * Runs multipart uploads on a two-thread pool and reports each one to an UploadListener.
 * startUpload records an UploadInfo under its URL in a concurrent map, calls onWaiting on the
 * caller's thread, then queues upload. upload builds the body from the request's params and files,
 * sends it through the HttpExecutor, and posts onStart, onComplete and then onSuccess or onError
 * through a main-looper Handler. A progress listener on each file writes the latest speed into the
 * shared UploadInfo, which getUploadInfo hands out by URL. Entries stay in the map until
 * removeTask drops them.
 */
package tv.panda.live.server.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import tv.panda.live.net.http.HttpExecutor;
import tv.panda.live.net.request.PostRequest;
import tv.panda.live.net.request.ProgressRequestBody;
import tv.panda.live.server.listener.UploadListener;

/**
 * Sends a PostRequest's params and files as one multipart body on a worker thread. The files go
 * through ProgressRequestBody, so the task's speed follows the bytes sent. Listener calls run on
 * the main thread.
 */
public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Keyed by URL, so a second startUpload with the same URL replaces the entry here, while the
     * earlier task keeps running with its own UploadInfo.
     */
    private final Map<String, UploadInfo> tasks = new ConcurrentHashMap<>();
    /**
     * At most two uploads run at once; further ones wait in the pool's queue after onWaiting has
     * already fired.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public UploadInfo getUploadInfo(String url) {
        return tasks.get(url);
    }

    public void removeTask(String url) {
        tasks.remove(url);
    }

    public <T> void startUpload(final Context context, final String url, final PostRequest request,
                                final HttpExecutor httpExecutor, final UploadListener<T> listener) {
        final UploadInfo info = new UploadInfo(url);
        tasks.put(url, info);
        // Called synchronously on the caller's thread before the task is queued, unlike every
        // later callback, which goes through the main Handler.
        listener.onWaiting(info);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload(context, info, request, httpExecutor, listener);
            }
        });
    }

    private <T> void upload(Context context, final UploadInfo info, PostRequest request, HttpExecutor httpExecutor,
                            final UploadListener<T> listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each value of a repeated key becomes its own form part, in the map's iteration order.
        for (Map.Entry<String, List<String>> entry : request.getParams().urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                builder.addFormDataPart(entry.getKey(), value);
            }
        }
        for (Map.Entry<String, List<File>> entry : request.getParams().fileParamsMap.entrySet()) {
            for (File file : entry.getValue()) {
                // Wrapping the file body lets its writes report progress; only the speed is kept,
                // and currentBytes and totalBytes are dropped.
                ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(OCTET_STREAM, file));
                body.setListener(new ProgressRequestBody.UploadProgressListener() {
                    @Override
                    public void onProgress(long currentBytes, long totalBytes, long networkSpeed) {
                        // Runs on whichever thread writes the body; speed is volatile, so a
                        // getSpeed call on the main thread sees the latest figure.
                        info.speed = networkSpeed;
                    }
                });
                builder.addFormDataPart(entry.getKey(), file.getName(), body);
            }
        }
        main(new Runnable() {
            @Override
            public void run() {
                listener.onStart(info);
            }
        });
        // Blocks this worker until the request finishes; a null response is reported as the error
        // "no response" with a null exception.
        Response response = httpExecutor.executeAsync(context, info.url, null, request.getHeaders().headersMap, builder, null);
        if (response == null) {
            error(listener, info, "no response", null);
            return;
        }
        try {
            main(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(info);
                }
            });
            // parseResponse runs on the worker thread, and onComplete has already been posted, so
            // if it throws, onError arrives after onComplete.
            final T result = listener.parseResponse(response);
            main(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        } catch (Exception e) {
            error(listener, info, e.toString(), e);
        } finally {
            // Closes the response whether parsing worked or not, before the posted onSuccess runs
            // on the main thread.
            response.close();
        }
    }

    private void error(final UploadListener<?> listener, final UploadInfo info, final String msg, final Exception e) {
        main(new Runnable() {
            @Override
            public void run() {
                listener.onError(info, msg, e);
            }
        });
    }

    private void main(Runnable runnable) {
        handler.post(runnable);
    }
}
