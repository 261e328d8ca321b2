/*
 * Routes Wukong broadcasts by action to the handlers WKAgent provides: the two connection actions
 * go to the connection callback, and the common packet action goes to the common message handler.
 * Other actions are ignored.
 */
package tv.panda.component.wk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.panda.Wukong.protocol.packet.WKPacket;
import tv.panda.component.WKAgent;
import tv.panda.component.agent.CommonMessageHandler;
import tv.panda.component.agent.ConnectionCallback;

/**
 * Wukong counterpart of PSGeneralReceiver: connection events go to the connection handler, business
 * packets' bodies to the common message handler. A missing handler drops the event.
 */
public class WKGeneralReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		// A null action matches no branch, since each literal is compared against it.
		String action = intent.getAction();
		if ("WK_GENERAL_ACTION_CONNECTION_ESTABLISHED".equals(action)) {
			ConnectionCallback handler = WKAgent.getInstance(context).getConnectionEventHandler();
			if (handler != null) {
				handler.onConnected();
			}
		} else if ("WK_GENERAL_ACTION_CONNECTION_LOST".equals(action)) {
			ConnectionCallback handler = WKAgent.getInstance(context).getConnectionEventHandler();
			if (handler != null) {
				// The cause extra may be absent, in which case the handler gets null.
				handler.onConnectionLost((Throwable) intent.getSerializableExtra("EXTRA_CON_LOST_CAUSE"));
			}
		} else if ("GENERAL_ACTION_HANDLE_COMMON_PACKET".equals(action)) {
			WKPacket packet = (WKPacket) intent.getSerializableExtra("EXTRA_WUKONG_PACKET");
			CommonMessageHandler handler = WKAgent.getInstance(context).getCommonMessageHandler();
			if (packet != null && handler != null) {
				// Only the packet's body is passed, not the WKPacket itself.
				handler.handle(context, packet.getPacketBody());
			}
		}
	}
}
