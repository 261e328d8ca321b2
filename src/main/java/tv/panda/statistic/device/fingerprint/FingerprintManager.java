/*
 * Fetches a device fingerprint value, pdft, one request at a time and caches it in static fields.
 * init sets a busy flag and starts a BackgroundTask: fetchPdft obtains a data string from a static
 * helper, posts it to the pdft endpoint over the shared connection and decodes the reply with
 * ResponseDecoder. handleResult then notifies the listener, records the result and clears busy.
 * Separately, fetchConfig requests a config and stores a successful response in preferences under
 * CONFIG_KEY, where StatisticsManager.init reads it.
 */
package tv.panda.statistic.device.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import tv.panda.statistic.device.StatisticsManager;
import tv.panda.statistic.device.codec.ResponseDecoder;
import tv.panda.statistic.rbistatistics.net.BackgroundTask;
import tv.panda.statistic.rbistatistics.net.CallbackListener;
import tv.panda.statistic.rbistatistics.net.HttpRequest;
import tv.panda.statistic.rbistatistics.net.RequestCallback;
import tv.panda.statistic.rbistatistics.utils.PreferenceUtils;

public class FingerprintManager {
    public static String CONFIG_KEY = "FINGERPRINT_CONFIG";
    private String pdftUrl = "https://device.gate.stats.example/pdft";
    private static FingerprintManager INSTANCE = new FingerprintManager();
    private static Boolean fingerprintReady = false;
    /**
     * Bare decoded value returned by getPdft; empty until a reply arrives, and set back to empty
     * when a reply body is empty.
     */
    private static String pdft = "";
    private static String lastFingerprint;
    /**
     * Guards against a second concurrent fetch; handleResult clears it after each completed task.
     */
    private static boolean busy = false;
    private String confUrl =
            "https://device.gate.stats.example/device/conf?os=android&sdkver="
                    + StatisticsManager.getVersion();

    public static FingerprintManager getInstance() {
        return INSTANCE;
    }

    /**
     * With busy checked inside this synchronized method, at most one fetch starts at a time; calls
     * made while busy are dropped, not queued, and their listener is never called.
     */
    public synchronized void init(Context context,
                                  final CallbackListener httpConnection) {
        if (!busy) {
            busy = true;
            try {
                requestFingerprint(httpConnection, context, pdftUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestFingerprint(final CallbackListener mHttpConnectionListener, final Context context,
                                    String... params) {
        new BackgroundTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // params[0] is the pdftUrl that init passed to execute.
                return fetchPdft(params);
            }


            @Override
            protected void onPostExecute(String result) {

                handleResult(result);

            }

            protected String fetchPdft(String... params) {
                String s = "";
                try {
                    // Any Throwable from the helper ends the fetch with an empty result and leaves
                    // pdft unchanged.
                    s = com.ishumei.f.a_2.a();
                } catch (Throwable th) {
                    return "";
                }
                if (TextUtils.isEmpty(s)) {
                    s = "";
                } else {
                    StringBuffer stringBuffer = new StringBuffer();
                    if (StatisticsManager.getInstance().getConnection() != null) {
                        // The helper's string is sent after fixed vendor and os fields; the reply
                        // body is written into stringBuffer.
                        StatisticsManager.getInstance().getConnection().post(params[0], "vendor=1&os=android&data=" + s, stringBuffer);
                    } else {
                        StatisticsManager.getInstance().getConnection().post(params[0], "vendor=1&os=android&data=" + s, stringBuffer);
                    }
                    if (TextUtils.isEmpty(stringBuffer)) {
                        pdft = "";
                        s = "";
                    } else {
                        // pdft holds the bare decoded value, while the result handed to the
                        // listener has the pdft= prefix.
                        pdft = new ResponseDecoder().decode(stringBuffer.toString());
                        s = "pdft=" + pdft;
                    }
                }

                return s;
            }


            protected void handleResult(String s) {
                super.onPostExecute(s);
                if (mHttpConnectionListener != null) {
                    // The listener receives an empty string whenever no fingerprint was obtained.
                    mHttpConnectionListener.onResult(s);
                }
                fingerprintReady = true;
                lastFingerprint = s;
                // Clearing busy lets the next init start a new fetch.
                busy = false;
            }

        }.execute(params);
    }


    public void fetchConfig(final Context context) {
        // Only successful responses are saved, so a failed request keeps the previously stored
        // config.
        HttpRequest httpRequest = new HttpRequest(StatisticsManager.getInstance().getConnection(), new RequestCallback() {
            @Override
            public boolean onResponse(boolean success, String rawResponse, String context1) {
                if (success) {
                    PreferenceUtils.putString(context,
                            CONFIG_KEY, rawResponse);
                }
                return false;
            }
        });
        httpRequest.request(confUrl, CONFIG_KEY);

    }


    public static String getPdft() {
        return pdft;
    }


}
