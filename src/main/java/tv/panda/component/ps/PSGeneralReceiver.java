/*
 * Routes broadcasts by action to handler objects that PSAgent supplies for the given context. The
 * two connection actions go to the ConnectionCallback. The chat, lianmai and common packet actions
 * go to a MessageHandler, and the send-result action goes to the SendResultHandler. Each packet
 * action also needs a packet in the extra. A missing handler, a missing packet or an unknown
 * action makes the broadcast do nothing.
 */
package tv.panda.component.ps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.panda.PandaSocket.panda.packet.Packet;
import tv.panda.component.PSAgent;
import tv.panda.component.agent.ConnectionCallback;

/**
 * <p>Description: TT消息分发</p>
 */

public class PSGeneralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null){
            String action = intent.getAction();
            // Read once for every branch; the connection branches ignore it, and a Serializable of
            // another type in this extra throws ClassCastException here.
            Packet packet = (Packet) intent.getSerializableExtra("EXTRA_PANDA_SOCKET_PACKET");
            if("PS_GENERAL_ACTION_CONNECTION_ESTABLISHED".equals(action)){
                ConnectionCallback handler = PSAgent.getInstance(context).getConnectionEventHandler();
                if(handler != null){
                    handler.onConnected();
                }
            }
            else if("PS_GENERAL_ACTION_CONNECTION_LOST".equals(action)){
                ConnectionCallback handler = PSAgent.getInstance(context).getConnectionEventHandler();
                if(handler != null){
                    // The cause is null when the broadcast carries no "EXTRA_CON_LOST_CAUSE"
                    // extra.
                    handler.onConnectionLost( (Throwable)intent.getSerializableExtra("EXTRA_CON_LOST_CAUSE") );
                }
            }
            else if("PS_GENERAL_ACTION_HANDLE_CHAT_MESSAGE".equals(action)){
                if(packet != null){
                    MessageHandler handler = PSAgent.getInstance(context).getChatMessageHandler();
                    if(handler != null){
                        handler.handlePacket(context, packet);
                    }
                }
            }
            else if("PS_GENERAL_ACTION_HANDLE_SEND_RESULT".equals(action)){
				if(packet != null) {
					// Falls back to 0 when the sender omitted the code.
					int resultCode = intent.getIntExtra("EXTRA_SEND_RESULT_CODE", 0);
					SendResultHandler handler = PSAgent.getInstance(context).getSendResultHandler();
					if (handler != null) {
						handler.onSendResult(context, packet, resultCode);
					}
				}
            }
			else if("GENERAL_ACTION_HANDLE_LIANMAI_MESSAGE".equals(action)){
				if(packet != null){
					MessageHandler handler = PSAgent.getInstance(context).getLianMaiHandler();
					if(handler != null){
						handler.handlePacket(context, packet);
					}
				}
			}
			else if("GENERAL_ACTION_HANDLE_COMMON_PACKET".equals(action)){
                if (packet != null) {
                    MessageHandler handler = PSAgent.getInstance(context).getCommonMessageHandler();
                    if (handler != null) {
                        handler.handlePacket(context, packet);
                    }
                }
            }
        }
    }

}
