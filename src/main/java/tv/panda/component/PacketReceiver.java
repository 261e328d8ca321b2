/*
 * Routes packets that arrive as local broadcasts under the PS and WK packet actions. onReceive
 * splits on the action. handlePsPacket then switches on the PS packet's command, and
 * handleWkPacket checks the Wukong packet's op. Packets that match are re-sent as explicit
 * broadcasts to PSGeneralReceiver or WKGeneralReceiver, under an action that names the category.
 * Push packets also go to StatisticEventReceiver and to the push handler. Control packets are only
 * logged.
 */
package tv.panda.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.panda.PandaSocket.panda.packet.Packet;
import tv.panda.Wukong.protocol.packet.WKPacket;
import tv.panda.component.ps.PSGeneralReceiver;
import tv.panda.component.statistic.StatisticEventReceiver;
import tv.panda.component.wk.WKGeneralReceiver;
import tv.panda.util.Logger;

public class PacketReceiver extends BroadcastReceiver {
    public PacketReceiver() {
        super();
    }

    private void handlePsPacket(Context context, Intent intent) {
        // The packet travels as a Serializable extra. A missing extra yields null, and the method
        // then does nothing.
        Packet packet = (Packet)intent.getSerializableExtra("EXTRA_PANDA__PACKET");
        if(packet != null) {
            Intent forward;
            switch(packet.command) {
                // These two commands, like login and logout below, are only logged and never
                // forwarded.
                case -2147483647: {
                    Logger.log("PandaSocket", "PacketReceiver.handlePsPacket | PACKET_COMMAND_HANDSHAKE");
                    break;
                }
                case -2147483645: {
                    Logger.log("PandaSocket", "PacketReceiver.handlePsPacket | PACKET_COMMAND_PING");
                    break;
                }
                // Commands 1000 and 1002 share the chat action. Forwarded packets are stored under
                // a different extra key from the one they arrived with.
                case 1002: 
                case 1000: {
                    forward = new Intent(context, PSGeneralReceiver.class);
                    forward.putExtra("EXTRA_PANDA_SOCKET_PACKET", packet);
                    forward.setAction("PS_GENERAL_ACTION_HANDLE_CHAT_MESSAGE");
                    // context.sendBroadcast is the global sender, not LocalBroadcastManager, and
                    // the explicit class limits delivery to PSGeneralReceiver.
                    context.sendBroadcast(forward);
                    break;
                }
                // Commands 4 and 3 run the same steps. The statistics event is sent first whatever
                // the setting, and the push handler runs only while PSAgent reports enabled.
                case 4: {
                    this.sendPushEvent(context, packet);
                    boolean pushEnabled = PSAgent.getInstance(context).isEnabled();
                    Logger.log("PandaSocket", "PacketReceiver.handlePsPacket | PACKET_COMMAND_PUSH_MESSAGE_REMIND | EnablePush:" + pushEnabled);
                    if(pushEnabled) {
                        PSAgent.getInstance(context).getPushMessageHandler().handlePacket(context, packet);
                    }

                    break;
                }
                case 3: {
                    this.sendPushEvent(context, packet);
                    boolean pushEnabled = PSAgent.getInstance(context).isEnabled();
                    Logger.log("PandaSocket", "PacketReceiver.handlePsPacket | PACKET_COMMAND_PUSH_MESSAGE | EnablePush:" + pushEnabled);
                    if(pushEnabled) {
                        PSAgent.getInstance(context).getPushMessageHandler().handlePacket(context, packet);
                    }

                    break;
                }
                case 2: {
                    Logger.log("PandaSocket", "PacketReceiver.handlePsPacket | PACKET_COMMAND_LOGOUT");
                    break;
                }
                case 1: {
                    Logger.log("PandaSocket", "PacketReceiver.handlePsPacket | PACKET_COMMAND_LOGIN");
                    break;
                }
                // All seven commands from 3001 to 3007 share one action, so the receiving side
                // tells them apart by packet.command.
                case 3001: 
                case 3002: 
                case 3003: 
                case 3004: 
                case 3005: 
                case 3006: 
                case 3007: {
                    forward = new Intent(context, PSGeneralReceiver.class);
                    forward.putExtra("EXTRA_PANDA_SOCKET_PACKET", packet);
                    forward.setAction("GENERAL_ACTION_HANDLE_LIANMAI_MESSAGE");
                    context.sendBroadcast(forward);
                    break;
                }
                // Every other command, including unknown ones, goes out under the common-packet
                // action.
                default: {
                    forward = new Intent(context, PSGeneralReceiver.class);
                    forward.putExtra("EXTRA_PANDA_SOCKET_PACKET", packet);
                    forward.setAction("GENERAL_ACTION_HANDLE_COMMON_PACKET");
                    context.sendBroadcast(forward);
                    break;
                }
            }
        }
    }

    private void sendPushEvent(Context context, Packet packet) {
        // Tells StatisticEventReceiver that a push arrived and attaches the whole packet.
        Logger.log("PandaSocket", "PacketReceiver.ssEventPushReceived");
        Intent event = new Intent(context, StatisticEventReceiver.class);
        event.setAction("ACTION_PUSH_MESSAGE_RECEIVED");
        event.putExtra("EXTRA_PANDA_SOCKET_PACKET", packet);
        context.sendBroadcast(event);
    }

    private void handleWkPacket(Context context, Intent intent) {
        WKPacket packet = (WKPacket)intent.getSerializableExtra("EXTRA_WUKONG_PACKET");
        if(packet != null) {
            // The body is logged only for tracing. If getPacketBody returns null, toString throws,
            // the catch logs "no body", and routing continues.
            try {
                Logger.log("PandaSocket", "PacketReceiver.handleWKPacket | body >>> " + packet.getPacketBody().toString());
            }
            catch(Exception e) {
                Logger.log("PandaSocket", "PacketReceiver.handleWKPacket | no body");
            }

            // Only op 7 is forwarded. Every other op stops after logging.
            if(7 == packet.op) {
                Intent forward = new Intent(context, WKGeneralReceiver.class);
                forward.putExtra("EXTRA_WUKONG_PACKET", packet);
                forward.setAction("GENERAL_ACTION_HANDLE_COMMON_PACKET");
                context.sendBroadcast(forward);
            }
        }
    }

    public void onReceive(Context context, Intent intent) {
        // Null intents and any other actions are ignored.
        if(intent != null) {
            String action = intent.getAction();
            if("com.panda.PS_PACKET_ACTION".equals(action)) {
                this.handlePsPacket(context, intent);
            }
            else if("com.panda.WK_PACKET_ACTION".equals(action)) {
                this.handleWkPacket(context, intent);
            }
        }
    }
}
