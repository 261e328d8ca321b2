/*
 * Runs HTTP calls through the OkHttpClient given at construction. get and post each build a
 * Request and pass it to run, which executes it on the calling thread and so blocks it until the
 * answer is read. run reads the whole body, appends it to out when out is not null, and reports
 * isSuccessful. Any exception, a failed connection included, becomes false, and nothing is
 * appended.
 */
package tv.panda.statistic.rbistatistics.net;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking GET and POST. The answer's body is appended to out (when given); the result tells
 * whether the server answered with a 2xx status.
 */
public class HttpConnection {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    private final OkHttpClient client;

    public HttpConnection(OkHttpClient client) {
        this.client = client;
    }

    public boolean get(String url, StringBuffer out) {
        return run(new Request.Builder().url(url).build(), out);
    }

    public boolean post(String url, String body, StringBuffer out) {
        // A null body still sends a POST, with an empty form body; any other string goes out as-is
        // under the form media type.
        RequestBody requestBody = body == null ? new FormBody.Builder().build() : RequestBody.create(FORM, body);
        return run(new Request.Builder().url(url).post(requestBody).build(), out);
    }

    private boolean run(Request request, StringBuffer out) {
        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = client.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (out != null) {
                out.append(text);
            }
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }
}
