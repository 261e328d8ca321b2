package tv.panda.component.ps;

import android.content.Context;

import tv.panda.PandaSocket.panda.packet.Packet;

/**
 * A pluggable PS packet handler. PSAgent makes it by name with its public no-argument constructor.
 */
public interface MessageHandler {
    public void handlePacket(Context context, Packet packet);
}
