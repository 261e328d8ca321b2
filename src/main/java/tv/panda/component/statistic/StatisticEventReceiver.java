/*
 * Relays each push-received broadcast to PSAgent's statistic handler; intents with another action,
 * with no packet or with no handler set are dropped.
 */
package tv.panda.component.statistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.panda.PandaSocket.panda.packet.Packet;
import tv.panda.component.PSAgent;

/**
 * Hands every push received (ACTION_PUSH_MESSAGE_RECEIVED) to the statistic handler, if one is set.
 */
public class StatisticEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "ACTION_PUSH_MESSAGE_RECEIVED".equals(intent.getAction())) {
            Packet packet = (Packet) intent.getSerializableExtra("EXTRA_PANDA_SOCKET_PACKET");
            // Looked up before the packet check, so PSAgent is reached even for an intent with no
            // packet.
            StatisticEventHandler handler = PSAgent.getInstance(context).getStatisticEventHandler();
            if (packet != null && handler != null) {
                handler.onPushMessageReceived(context, packet);
            }
        }
    }
}
