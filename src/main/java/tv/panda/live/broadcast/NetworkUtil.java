package tv.panda.live.broadcast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The connection as the recorder tells it the user.
 */
public class NetworkUtil {
    /** "" when a network is connected, else what to tell the user. */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? "" : context.getString(R.string.network_not_connected);
    }
}
