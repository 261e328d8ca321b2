/*
 * Process-wide singleton that owns the HttpConnection the senders and services share, and drives
 * device fingerprint setup. init replaces the connection with one over the caller's OkHttpClient,
 * passes an option object and the config string cached in preferences to static helper calls, asks
 * FingerprintManager to refresh that config and flushes the TimerController. getConnection builds
 * a connection from ClientProvider when init has not run yet. getFingerprint returns the cached
 * pdft or, when none is cached, starts a fetch and returns an empty string.
 */
package tv.panda.statistic.device;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.OkHttpClient;

import tv.panda.statistic.device.fingerprint.FingerprintManager;
import tv.panda.statistic.rbistatistics.RbiStatistics;
import tv.panda.statistic.rbistatistics.net.CallbackListener;
import tv.panda.statistic.rbistatistics.net.ClientProvider;
import tv.panda.statistic.rbistatistics.net.HttpConnection;
import tv.panda.statistic.rbistatistics.utils.PreferenceUtils;

public class StatisticsManager {

    Context context;
    public HttpConnection connection;

    public HttpConnection getConnection() {

        // Fallback for callers that run before init; init later overwrites this field with its own
        // connection.
        if (connection == null) {
            connection = new HttpConnection(ClientProvider.getClient());
        }
        return connection;
    }

    public static StatisticsManager getInstance() {
        return instance;
    }

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static StatisticsManager instance = new StatisticsManager();

    /**
     * getFingerprint passes this context when it starts a fetch; it stays null until setContext is
     * called.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void init(Context context, OkHttpClient okHttpClient) {
        connection = new HttpConnection(okHttpClient);

        com.ishumei.f.a_2.c smOption = new com.ishumei.f.a_2.c();
        smOption.a("YOUR_ORGANIZATION_ID");
        smOption.a(false);

        // Config saved by an earlier FingerprintManager.fetchConfig response, or an empty string
        // when nothing is saved yet.
        String conf = PreferenceUtils.getString(context, FingerprintManager.CONFIG_KEY, "");
        com.ishumei.f.a_2.a(conf);
        com.ishumei.f.a_2.a(context, smOption);

        // The refresh is stored for a later init; this call has already read the older saved value
        // above.
        FingerprintManager.getInstance().fetchConfig(context);
        RbiStatistics.flush();
    }

    public void initFingerprint(Context context,
                                final CallbackListener fingerprintListen) {
        // Skips the network fetch once a pdft is cached.
        if (TextUtils.isEmpty(FingerprintManager.getPdft())) {
            FingerprintManager fingerprintManager = FingerprintManager.getInstance();
            fingerprintManager.init(context, fingerprintListen);
        }
    }

    public String getFingerprint() {
        if (TextUtils.isEmpty(FingerprintManager.getPdft())) {
            initFingerprint(context, null);
            // Returns at once; the fetch updates pdft in the background for later calls.
            return "";
        }
        return FingerprintManager.getPdft();
    }


    public static String getVersion() {
        return "2.3.4";
    }

}
