/*
 * Listens for connectivity broadcasts and asks NetworkUtil for a status string, which is empty
 * only while a network is connected.
 */
package tv.panda.live.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Tells the recorder (message 263) when a connectivity change leaves it with no network.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public static final int MSG_NETWORK_LOST = 263;
    private final Handler handler;

    public NetworkChangeReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A non-empty string means no connected network, including when no ConnectivityManager is
        // found; each such broadcast sends another message.
        if (!NetworkUtil.getConnectivityStatusString(context).isEmpty()) {
            handler.sendEmptyMessage(MSG_NETWORK_LOST);
        }
    }
}
