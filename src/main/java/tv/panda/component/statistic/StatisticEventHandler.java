package tv.panda.component.statistic;

import android.content.Context;

import tv.panda.PandaSocket.panda.packet.Packet;

/**
 * A pluggable counter of push events, made by name with its public no-argument constructor.
 */
public interface StatisticEventHandler {
    public void onPushMessageReceived(Context context, Packet packet);
}
