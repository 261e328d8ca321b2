/*
 * Measures download and upload throughput against caller-supplied URLs and reports one speed
 * figure per test through SpeedCallback. Each test stores a fresh token in downloadTest or
 * uploadTest and puts a false entry for its URL in the matching flag map. Transfer callbacks are
 * re-posted through post and then go to finishDownloadIfCurrent or finishUploadIfCurrent, which
 * act only while that token is still current. An atomic false-to-true replace on the flag lets the
 * first finishing event report, then removes the task. A positive delayMillis also schedules a
 * cut-off on the executor, which reports whatever speed the manager holds at that moment.
 */
package tv.panda.live.biz.xingyan;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.log.Logger;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.net.request.GetRequest;
import tv.panda.live.net.request.PostRequest;
import tv.panda.live.server.download.DownloadInfo;
import tv.panda.live.server.download.DownloadManager;
import tv.panda.live.server.listener.DownloadListener;
import tv.panda.live.server.listener.UploadListener;
import tv.panda.live.server.upload.UploadInfo;
import tv.panda.live.server.upload.UploadManager;

class NetAnalysisBiz extends PandaBiz {
    private static NetAnalysisBiz sInstance;

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops two
     * racing threads from each building one.
     */
    static NetAnalysisBiz getInstance() {
        if (sInstance == null) {
            synchronized (XYBiz.class) {
                if (sInstance == null) {
                    sInstance = new NetAnalysisBiz();
                }
            }
        }
        return sInstance;
    }

    private final String tag = "NetAnalysisBiz";
    /**
     * Runs only the cut-off tasks queued through schedule, on up to two threads, so a download and
     * an upload cut-off can both be pending at once.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    /**
     * Maps the current download test's URL to whether its result has been reported. It is also the
     * lock guarding downloadTest and the finish check, so after each start it holds exactly one
     * entry.
     */
    private volatile ConcurrentHashMap<String, Boolean> downloadFlags = new ConcurrentHashMap<>();
    private volatile ConcurrentHashMap<String, Boolean> uploadFlags = new ConcurrentHashMap<>();
    /**
     * Identity token of the newest download test; finish paths compare their captured token to it
     * by reference, not by equality.
     */
    private volatile Object downloadTest;
    private volatile Object uploadTest;

    NetAnalysisBiz() {
    }

    /**
     * Downloads downloadUrl into down_speed.tmp and reports the speed once through callback.
     * Several events can finish the test: onComplete, onError or the delayed cut-off.
     */
    public void startDownloadSpeedTest(Context context, String downloadUrl, long delayMillis, SpeedCallback callback) {
        // Clearing first and marking this test as current means a late callback from an earlier test is ignored.
        final Object test = new Object();
        synchronized (downloadFlags) {
            downloadTest = test;
            downloadFlags.clear();
            downloadFlags.put(downloadUrl, false);
        }
        File externalFilesDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal files directory is used instead.
        if (externalFilesDir == null) {
            externalFilesDir = context.getFilesDir();
        }
        String folder = externalFilesDir.getAbsolutePath();
        String name = "down_speed.tmp";

        DownloadManager downloadManager = DownloadManager.getInstance();
        // Any task already registered under this URL is removed before a new one is created under
        // the same key.
        downloadManager.removeTask(downloadUrl, true);
        GetRequest request = new GetRequest(downloadUrl);
        final DownloadInfo downloadInfo = downloadManager.createTask(folder, name, downloadUrl, request);
        downloadInfo.setListener(new DownloadListener() {
            @Override
            public void onWaiting(DownloadInfo downloadInfo) {
            }

            @Override
            public void onPause(DownloadInfo downloadInfo) {
            }

            @Override
            public void onStart(DownloadInfo downloadInfo) {
                // The cut-off clock starts here at onStart, once the download has begun, not when
                // the test was requested.
                post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(tag, "downloadSpeed->onReceiveResponse, msec:" + System.currentTimeMillis() + ", " + downloadInfo.getUrl());
                        DelayedTask complete = new DelayedTask() {
                            @Override
                            public void run() {
                                Logger.log(tag, "downloadSpeed->CompleteTask#run, msec:" + System.currentTimeMillis() + ", " + downloadUrl);
                                finishDownloadIfCurrent(test, downloadUrl, callback);
                            }
                        };

                        // With delayMillis of 0 or less no cut-off is scheduled, and the result
                        // waits for onComplete or onError. For example, 5000 ends the test 5 s
                        // after start even if bytes remain, reporting the speed measured so far.
                        if (delayMillis > 0) {
                            schedule(complete, delayMillis);
                        }
                    }
                });
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
            }

            @Override
            public void onError(final DownloadInfo downloadInfo, String errorMsg, Exception e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(tag, "downloadSpeed->onError, total:" + downloadInfo.getTotalLength() + ", speed:" + downloadInfo.getSpeed() + ", " + downloadInfo.getUrl());
                        // An error still produces a report, using whatever speed the manager has
                        // recorded for the URL.
                        finishDownloadIfCurrent(test, downloadUrl, callback);
                    }
                });
            }

            @Override
            public void onComplete(final DownloadInfo downloadInfo) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(tag, "downloadSpeed->onFinish, total:" + downloadInfo.getTotalLength() + ", speed:" + downloadInfo.getSpeed() + ", " + downloadInfo.getUrl());
                        finishDownloadIfCurrent(test, downloadUrl, callback);
                    }
                });
            }
        });

        downloadManager.startDownload(context, downloadInfo, NetImpl.getInstance());
    }

    /**
     * Checking the token under the downloadFlags lock keeps a concurrent startDownloadSpeedTest
     * from swapping in a new test between the check and finishDownload.
     */
    private void finishDownloadIfCurrent(Object test, String downloadUrl, SpeedCallback callback) {
        synchronized (downloadFlags) {
            if (test == downloadTest) {
                finishDownload(downloadUrl, callback);
            }
        }
    }

    private void finishDownload(String downloadUrl, SpeedCallback callback) {
        // replace succeeds only while the entry is exactly false, and it flips the entry to true.
        // So when the cut-off, onComplete and onError race, the first one reports and the rest
        // skip. It also fails once a newer test has cleared the map.
        if (downloadFlags.replace(downloadUrl, false, true)) {

            DownloadManager downloadManager = DownloadManager.getInstance();
            DownloadInfo downloadInfo = downloadManager.getDownloadInfo(downloadUrl);
            // The speed is read before the task is removed; a null info, for a task already gone,
            // reports 0.
            long speed = downloadInfo == null ? 0 : downloadInfo.getSpeed();
            Logger.log(tag, "downloadComplete, speed:" + speed);

            callback.onResult(speed);
            downloadManager.removeTask(downloadUrl, true);
        }
    }

    /**
     * Posts a file as the uploadTestingFile field to uploadUrl and reports its speed once, using
     * the same token-and-flag scheme as the download test. A null or empty path makes it upload a
     * copy of the bundled asset. If that copy fails, the callback gets 0 immediately and no upload
     * starts.
     */
    public void startUploadSpeedTest(Context context, final String uploadUrl, String uploadFilePath, long delayMillis, final SpeedCallback callback) {
        final Object test = new Object();
        synchronized (uploadFlags) {
            uploadTest = test;
            uploadFlags.clear();
            uploadFlags.put(uploadUrl, false);
        }
        final PostRequest postRequest = new PostRequest(uploadUrl);
        File outFile = null;
        if (TextUtils.isEmpty(uploadFilePath)) {
            outFile = copyAssetToFile(context, "pl_libres_sticker_panda.zip");
            if (outFile == null) {
                callback.onResult(0);
                return;
            }
            postRequest.addFile("uploadTestingFile", outFile);
        } else {
            postRequest.addFile("uploadTestingFile", new File(uploadFilePath));
        }

        // This holds a file only when the asset was copied. A caller-supplied path leaves it null,
        // so finishUpload never deletes the caller's file.
        final File finalOutFile = outFile;
        UploadManager uploadManager = UploadManager.getInstance();
        uploadManager.startUpload(context, uploadUrl, postRequest, NetImpl.getInstance(), new UploadListener() {
            @Override
            public void onStart(UploadInfo uploadInfo) {
            }

            @Override
            public Object parseResponse(Response response) throws Exception {
                return null;
            }

            @Override
            public void onSuccess(Object t) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(tag, "uploadSpeed->onFinish, " + uploadUrl);
                        finishUploadIfCurrent(test, finalOutFile, uploadUrl, callback);
                    }
                });
            }

            @Override
            public void onError(UploadInfo uploadInfo, String errorMsg, Exception e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(tag, "uploadSpeed->onError, " + uploadUrl);
                        finishUploadIfCurrent(test, finalOutFile, uploadUrl, callback);
                    }
                });
            }

            @Override
            public void onComplete(UploadInfo uploadInfo) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the download test, the cut-off is armed on onComplete. It reports
                        // only if onSuccess or onError has not already flipped the flag.
                        DelayedTask complete = new DelayedTask() {
                            @Override
                            public void run() {
                                Logger.log(tag, "uploadSpeed->CompleteTask, " + uploadUrl);
                                finishUploadIfCurrent(test, finalOutFile, uploadUrl, callback);
                            }
                        };

                        if (delayMillis > 0) {
                            schedule(complete, delayMillis);
                        }
                    }
                });
            }
        });
    }

    private void finishUploadIfCurrent(Object test, File file, String uploadUrl, SpeedCallback callback) {
        synchronized (uploadFlags) {
            if (test == uploadTest) {
                finishUpload(file, uploadUrl, callback);
            }
        }
    }

    private void finishUpload(File file, String uploadUrl, SpeedCallback callback) {
        // Once the flag flips, the speed is reported (0 without upload info), the task is removed
        // and the copied asset, if any, is deleted.
        if (uploadFlags.replace(uploadUrl, false, true)) {

            UploadManager uploadManager = UploadManager.getInstance();
            UploadInfo uploadInfo = uploadManager.getUploadInfo(uploadUrl);
            callback.onResult(uploadInfo == null ? 0 : uploadInfo.getSpeed());
            uploadManager.removeTask(uploadUrl);
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * Copies the named asset into the external (or internal) files directory under its own name,
     * overwriting an earlier copy, and returns that file. Any IOException is logged and returns
     * null.
     */
    private File copyAssetToFile(Context context, String dummyZipName) {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        File outFile = null;
        try {
            in = assetManager.open(dummyZipName);
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                externalFilesDir = context.getFilesDir();
            }
            outFile = new File(externalFilesDir, dummyZipName);
            out = new FileOutputStream(outFile);
            copyStream(in, out);
            // closeQuietly in the finally block also closes the streams on paths where an
            // exception skipped these calls.
            in.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            Logger.logError(tag, e);
            // Returning null makes startUploadSpeedTest report 0 instead of uploading a partly
            // written file.
            outFile = null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return outFile;
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1. Writing only the bytes read keeps a
        // short final chunk intact, e.g. 2500 bytes go out as 1024 + 1024 + 452.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void schedule(DelayedTask task, long delayMillis) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Gets one value per test: the manager's recorded speed, or 0 when no task info or asset copy
     * was available.
     */
    public interface SpeedCallback {
        void onResult(long speed);
    }

    /**
     * Runnable type for the cut-off work handed to schedule.
     */
    public interface DelayedTask extends Runnable {
    }
}
