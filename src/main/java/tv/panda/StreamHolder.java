/*
 * Static holder for a single Provider: setProvider replaces any earlier one, and getProvider
 * returns null until one is set.
 */
package tv.panda;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

public class StreamHolder {
    static Provider provider;

    public static void setProvider(Provider provider) {
        StreamHolder.provider = provider;
    }

    public static Provider getProvider() {
        return provider;
    }

    public interface Provider {
        OkHttpClient getSessionInfo();

        List<Cookie> getChannels();
    }
}
