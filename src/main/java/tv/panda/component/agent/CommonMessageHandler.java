package tv.panda.component.agent;

import android.content.Context;

/**
 * A pluggable Wukong message handler, made by name with its public no-argument constructor. It gets
 * the body of a business packet from WKGeneralReceiver, and the WKPacket itself from
 * WukongWrapper's listener.
 */
public interface CommonMessageHandler {
    public void handle(Context context, Object message);
}
