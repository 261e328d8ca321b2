/*
 * Receives the result code for a sent packet; PSGeneralReceiver passes 0 when the broadcast
 * carries no code.
 */
package tv.panda.component.ps;

import android.content.Context;

import tv.panda.PandaSocket.panda.packet.Packet;

public interface SendResultHandler {
    public void onSendResult(Context context, Packet packet, int reason);
}
