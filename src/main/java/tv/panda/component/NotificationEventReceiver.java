/*
 * Forwards the packet carried by a notification-click broadcast to PSAgent's notification-click
 * handler; other actions and intents without a packet are ignored.
 */
package tv.panda.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.panda.PandaSocket.panda.packet.Packet;

/**
 * A click on a push notification: its packet goes to the notification-click handler.
 */
public class NotificationEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "PS_NOTIFICATION_ACTION_CLICK".equals(intent.getAction())) {
            // The extra must hold a Packet, or the cast throws.
            Packet packet = (Packet) intent.getSerializableExtra("EXTRA_PANDA_SOCKET_PACKET");
            if (packet != null) {
                PSAgent.getInstance(context).getNotificationClickHandler().handlePacket(context, packet);
            }
        }
    }
}
