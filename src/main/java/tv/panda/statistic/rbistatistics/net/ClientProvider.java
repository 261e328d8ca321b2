package tv.panda.statistic.rbistatistics.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The statistics layer's own HTTP client, used until the app hands one in.
 */
public class ClientProvider {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS).build();
        }
        return client;
    }
}
