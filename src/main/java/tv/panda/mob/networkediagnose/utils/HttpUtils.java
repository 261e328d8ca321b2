/*
 * Fetches a URL with a plain GET and returns its status and body as text in a Response, never
 * throwing. A failure is reported inside the Response instead.
 */
package tv.panda.mob.networkediagnose.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a page and keeps its status and body. */
public class HttpUtils {

    public static class Response {
        /**
         * Stays -1 when no status could be read, such as when the host can't be reached.
         */
        public int code = -1;
        public String body = "";
    }

    public static Response request(String url) {
        Response res = new Response();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            res.code = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, which may be null. The check
            // below covers that case, leaving the body empty.
            InputStream in = res.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            res.body = out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure replaces the body with the exception's message, or "null" if it has
            // none. A code read before the failure is kept.
            res.body = String.valueOf(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return res;
    }
}
