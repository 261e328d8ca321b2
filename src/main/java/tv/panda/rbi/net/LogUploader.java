/*
 * Posts a single file to a URL as a multipart form, alongside the plat, version and package fields
 * from a LogConfig. The request goes through the statistics' shared OkHttp client.
 */
package tv.panda.rbi.net;

import android.content.Context;

import java.io.File;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import tv.panda.statistic.rbistatistics.net.ClientProvider;

/**
 * Sends one log file as a multipart form ("file", with the app's platform, version and package).
 */
public class LogUploader {
    /**
     * Sends the file part as plain text.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private final LogConfig config;

    public LogUploader(Context context, LogConfig config) {
        this.config = config;
    }

    public void upload(String url, File file, Callback callback) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("plat", config.platform)
                .addFormDataPart("version", config.version)
                .addFormDataPart("package", config.packageName)
                .addFormDataPart("file", file.getName(), RequestBody.create(TEXT, file))
                .build();
        // enqueue returns at once. OkHttp then calls the callback on one of its worker threads,
        // not the main thread.
        ClientProvider.getClient().newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }
}
