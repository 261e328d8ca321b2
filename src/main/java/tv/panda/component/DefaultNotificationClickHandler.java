/*
 * Builds the intent for a clicked push from its body's properties and starts it as a new task; a
 * missing body falls back to launching the app with no extras.
 */
package tv.panda.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import tv.panda.PandaSocket.panda.packet.Packet;
import tv.panda.PandaSocket.panda.packet.PacketBody;
import tv.panda.component.ps.MessageHandler;

/**
 * Opens what a clicked push points at: its scheme for method "scheme", else the app, with the
 * push's room_id.
 */
public class DefaultNotificationClickHandler implements MessageHandler {

    @Override
    public void handlePacket(Context context, Packet packet) {
        PacketBody body = packet.getPacketBody();
        String method = body == null ? null : body.getPropery("method");
        String scheme = body == null ? null : body.getPropery("scheme");
        Intent intent;
        // Any other method, or an empty scheme, opens the app instead.
        if ("scheme".equals(method) && !TextUtils.isEmpty(scheme)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // No launchable activity in this package means the click does nothing.
            if (intent == null) {
                return;
            }
            if (body != null && body.getPropery("room_id") != null) {
                intent.putExtra("room_id", body.getPropery("room_id"));
            }
        }
        // Starting an activity from a context that is not an activity needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A scheme with no activity to handle it throws here; the trace is printed and nothing
        // opens.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
