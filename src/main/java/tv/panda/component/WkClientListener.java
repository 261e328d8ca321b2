/*
 * Turns socket client callbacks into Android broadcasts through the PSService given at
 * construction. Connection events go as explicit broadcasts aimed at one receiver class and reach
 * it even if it is not registered at runtime. Each received WKPacket goes as an implicit local
 * broadcast, so only receivers registered with LocalBroadcastManager in this process for the
 * packet action get it. Callbacks keep no state between calls beyond the service reference.
 */
package tv.panda.component;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import tv.panda.Wukong.protocol.packet.WKPacket;
import tv.panda.client.ClientListener;
import tv.panda.component.wk.WKGeneralReceiver;
import tv.panda.util.Logger;

/**
 * <p>Description:   packets listener</p>
 * <p>Notes: forwards connection events to WKGeneralReceiver and received packets as local broadcasts</p>
 */

class WkClientListener implements ClientListener {
    /**
     * Every callback dereferences this, so it must be non-null before the client delivers any
     * event.
     */
    private PSService service;
    WkClientListener(PSService service){
        this.service = service;
    }


    @Override
    public void onConnectionEstablished() {
        Intent intent = new Intent(service.getBaseContext(), WKGeneralReceiver.class);
        intent.setAction("WK_GENERAL_ACTION_CONNECTION_ESTABLISHED");
        service.getBaseContext().sendBroadcast(intent);
    }

    /**
     * Send results are ignored. Only parsed packets reach onDataReceived and are forwarded.
     */
    @Override
    public void onSendResult(Object obj, int i) {

    }

    @Override
    public void onConnectionLost(Throwable cause) {
        Intent intent = new Intent(service.getBaseContext(), WKGeneralReceiver.class);
        intent.setAction("WK_GENERAL_ACTION_CONNECTION_LOST");
        // The cause travels as a Serializable extra under the same key the receiving side reads
        // back, so the key must stay in step on both ends.
        intent.putExtra("EXTRA_CON_LOST_CAUSE", cause);
        service.getBaseContext().sendBroadcast(intent);
    }

    @Override
    public void onDataReceived(List packetList) {
        // The list is raw, so each element is type-checked; non-WKPacket elements are skipped and
        // an empty list sends nothing.
        for(Object packetObj : packetList){
            if(packetObj instanceof WKPacket){
                WKPacket packet = (WKPacket)packetObj;

                Intent intent = new Intent();
                intent.setAction("com.panda.WK_PACKET_ACTION");
                intent.putExtra("EXTRA_WUKONG_PACKET", packet);
                Logger.log("PandaSocket", "PSService.wkClientListener.onDataReceived <WK> dispatch packet...");
                // One broadcast per packet, in list order; the intent has no component, so
                // matching relies on the action string alone.
                LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
            }
        }
    }
}
