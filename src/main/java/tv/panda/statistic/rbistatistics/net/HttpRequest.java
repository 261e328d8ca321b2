/*
 * Runs one GET per request() call inside a BackgroundTask. doInBackground calls HttpConnection.get
 * and packs the success flag and the body text into a two-element array. onPostExecute unpacks
 * them and hands them, with the caller's key, to the callback. The key is only passed through, so
 * one callback can tell its requests apart. The boolean the callback returns is ignored.
 */
package tv.panda.statistic.rbistatistics.net;

/**
 * GETs a URL off the main thread and tells the callback on the main thread.
 */
public class HttpRequest {
    private final HttpConnection connection;
    private final RequestCallback callback;

    public HttpRequest(HttpConnection connection, RequestCallback callback) {
        this.connection = connection;
        this.callback = callback;
    }

    public void request(final String url, final String key) {
        new BackgroundTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                StringBuffer out = new StringBuffer();
                boolean success = connection.get(url, out);
                return new Object[]{success, out.toString()};
            }

            @Override
            protected void onPostExecute(Object[] result) {
                if (callback != null) {
                    callback.onResponse((Boolean) result[0], (String) result[1], key);
                }
            }
        }.execute();
    }
}
