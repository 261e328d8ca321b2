/*
 * Uploads every file in the cache directory's upload folder and deletes each file once the server
 * answers. onCreate fixes the folder path and builds a LogUploader from LogConfig. onHandleIntent
 * lists the folder and starts one upload per file; the callback deletes that file on any response
 * and leaves it after a failure, so a later intent tries it again.
 */
package tv.panda.rbi.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import tv.panda.rbi.net.LogConfig;
import tv.panda.rbi.net.LogUploader;

public class XLogService extends IntentService {

    public XLogService() {
        super("XLogService");
    }

    LogUploader uploader;
    String uploadDir = "";

    @Override
    public void onCreate() {
        super.onCreate();
        if (getApplicationContext() != null) {
            // Without an application context the path stays empty and uploader stays null, so
            // onHandleIntent starts no upload.
            uploadDir = getApplicationContext().getCacheDir() + "/upload";
            uploader = new LogUploader(getApplicationContext(), LogConfig.getConfig(getApplicationContext()));
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            File mUploadFile = new File(uploadDir);
            // A missing path, or a plain file where the folder is expected, ends the call.
            if (null == mUploadFile || !mUploadFile.exists() || mUploadFile.isFile())
                return;
            final File[] subFiles = mUploadFile.listFiles();
            if (subFiles != null && subFiles.length > 0 && uploader != null) {
                for (final File subfile : subFiles) {
                    // The loop does not wait for any callback; each file's deletion is decided in
                    // its own callback.
                    uploader.upload("https://dd.stats.example/client", subfile, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            //收到响应后删除文件
                            subfile.delete();
                            // Closing the response releases its connection; the body is never
                            // read.
                            response.close();
                        }
                    });
                }
            }
        }

    }

}
