/*
 * Turns socket client events from PSService into broadcasts. Connection changes and send results
 * go out as explicit broadcasts aimed at PSGeneralReceiver. Each received packet goes out
 * in-process through LocalBroadcastManager to whatever local receiver has registered the packet
 * action. Establishing a connection also creates the PSAgent singleton if it does not exist yet.
 */
package tv.panda.component;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import tv.panda.PandaSocket.panda.packet.Packet;
import tv.panda.client.ClientListener;
import tv.panda.component.ps.PSGeneralReceiver;
import tv.panda.util.Logger;

class PSServiceListener implements ClientListener {

	PSServiceListener(PSService service) {
		this.service = service;
	}
	
	@Override
	public void onConnectionEstablished() {
		// Get the instance to trigger the agent initialization.
		PSAgent.getInstance(service.getApplicationContext());
		
		Intent intent = new Intent(service.getBaseContext(), PSGeneralReceiver.class);
		intent.setAction("PS_GENERAL_ACTION_CONNECTION_ESTABLISHED");
		service.getBaseContext().sendBroadcast(intent);
	}

	@Override
	public void onConnectionLost(Throwable cause) {
		Intent intent = new Intent(service.getBaseContext(), PSGeneralReceiver.class);
		intent.setAction("PS_GENERAL_ACTION_CONNECTION_LOST");
		// The Throwable is stored as a Serializable extra.
		intent.putExtra("EXTRA_CON_LOST_CAUSE", cause);
		service.getBaseContext().sendBroadcast(intent);
	}

	@Override
	public void onDataReceived(List datas) {
		// Items that are not a Packet are skipped. An empty list sends nothing.
		for(Object data : datas) {
			
			if(data instanceof Packet) {
				Packet nPkt = (Packet)data;
				
				// Packets are dispatched in-process through LocalBroadcastManager.
				Intent pst = new Intent();
		        pst.setAction("com.panda.PS_PACKET_ACTION");
		        // This extra key differs from the one used in onSendResult, so each receiver must
		        // read the key exactly as written at its own send site.
		        pst.putExtra("EXTRA_PANDA__PACKET", nPkt);
		        
		        Logger.log("PandaSocket", "PSService.psClientListener.onDataReceived <PS> dispatch packet...");
		        LocalBroadcastManager.getInstance(service).sendBroadcast(pst);
			}
		}
	}

	@Override
	public void onSendResult(Object data, int sentResult) {
		// Only Packet payloads are reported. The result code is passed through unchanged.
		if(data instanceof Packet) {
			Intent intent = new Intent(service.getBaseContext(), PSGeneralReceiver.class);
			intent.setAction("PS_GENERAL_ACTION_HANDLE_SEND_RESULT");
			intent.putExtra("EXTRA_PANDA_SOCKET_PACKET", (Packet)data);
			intent.putExtra("EXTRA_SEND_RESULT_CODE", sentResult);
			service.getBaseContext().sendBroadcast(intent);
		}
	}
	
	final PSService service;
}
