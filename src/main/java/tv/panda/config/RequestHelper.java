/*
 * Runs one blocking HTTP GET against the URL returned by the owning ApiConfig's getKey, sends the
 * stored cookie through CookieInterceptor, and lets the config's isSupported judge the response
 * body.
 */
package tv.panda.config;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import tv.panda.packer.ApiConfig;
import tv.panda.util.Logger;

public class RequestHelper {
    String cookie;
    private WeakReference owner = null;

    public RequestHelper(ApiConfig owner, String cookie) {
        this.owner = new WeakReference(owner);
        this.cookie = cookie;
    }

    /**
     * Returns false when the request fails, and otherwise whatever isSupported returns. On failure
     * isSupported still receives "", but its answer is ignored. If the owner is already collected,
     * the URL is "", building the request throws, and the result is false.
     */
    public boolean requestSync() {
        boolean success = true;
        String url = "";
        if (owner != null && owner.get() != null) {
            url = ((ApiConfig) owner.get()).getKey();
        }
        String data = "";
        try {
            // execute blocks the calling thread, so on Android this must not run on the main
            // thread.
            data = new OkHttpClient().newBuilder().addInterceptor(new CookieInterceptor(this)).build().newCall(new Request.Builder().url(url).build()).execute().body().string();
        } catch (Exception e) {
            Logger.log("PandaSocket", "DispatchHelper2.requestSync | Exception > " + e.toString());
            e.printStackTrace();
            success = false;
        }
        if (owner != null && owner.get() != null) {
            if (success) {
                success = ((ApiConfig) owner.get()).isSupported(data);
            } else {
                ((ApiConfig) owner.get()).isSupported("");
            }
        }
        return success;
    }
}
