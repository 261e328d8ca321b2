/*
 * Builds GET URLs from an EventStore's baseUrl, a path and a shared common query string. common is
 * filled by init from platform, version and fingerprint. base calls init lazily on each use while
 * common is still empty. Every value is URL-encoded as UTF-8 before it is joined in.
 */
package tv.panda.statistic.rbistatistics.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import tv.panda.live.util.DeviceUtil;
import tv.panda.rbi.param.ParamEncoder;
import tv.panda.statistic.device.fingerprint.FingerprintManager;
import tv.panda.statistic.rbistatistics.net.EventStore;

/**
 * Builds the RBI report URLs: the store's base URL, the app's common parameters, then the events
 * (one "e" parameter each, holding the event's encoded parameters) or the current location.
 */
public class UrlBuilder {
    private static String common = "";

    public static void init(Context context) {
        if (context != null) {
            common = "__plat=" + encode(DeviceUtil.getPlatform()) + "&__version=" + encode(DeviceUtil.getVersion(context))
                    + "&pdft=" + encode(FingerprintManager.getPdft());
        }
    }

    public static String buildUrl(Context context, EventStore store) {
        StringBuilder url = new StringBuilder(base(context, store, "rbi"));
        for (Map event : store.pending) {
            // Each event map is copied into a String-keyed map for ParamEncoder, and its output is
            // URL-encoded again, so two pending events give two e parameters.
            url.append("&e=").append(encode(ParamEncoder.encode(new HashMap<String, String>(event))));
        }
        return url.toString();
    }

    public static String buildLocationUrl(Context context, EventStore store, String location) {
        return base(context, store, "location") + "&location=" + encode(location) + "&roomid=" + encode(store.roomId);
    }

    private static String base(Context context, EventStore store, String path) {
        // If init never ran, or ran with a null context, common stays empty, and every later call
        // tries again.
        if (common.isEmpty()) {
            init(context);
        }
        // baseUrl must end with '/', because the path is appended with no separator.
        return store.baseUrl + path + "?" + common;
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty parameter. UTF-8 is always supported, so the catch
            // branch is not expected to run.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
