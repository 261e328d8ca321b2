/*
 * Shows push packets (command 3 or 4) as system notifications. It builds each notification from
 * the body's title, content, method and optional sound, and attaches a click PendingIntent that
 * broadcasts the packet to NotificationEventReceiver. It posts the notification under an id
 * derived from the jump target. Command 4 packets addressed by rid to someone other than the
 * client's token are dropped. The public methods getNotificationId, getLargeIcon,
 * createNotification and getAppIconRes can be overridden to change each step.
 */
package tv.panda.component.ps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import tv.panda.PandaSocket.PandaSocketClient;
import tv.panda.PandaSocket.panda.packet.Packet;
import tv.panda.PandaSocket.panda.packet.PacketBody;
import tv.panda.PandaSocket.panda.packet.PacketBodyPushMessage;
import tv.panda.component.NotificationEventReceiver;

/**
 * <p>Description: shows push packets as system notifications</p>
 */
public class PushNotifier implements MessageHandler {

    /**
     * Returns false only when the token is non-empty, the command is 4, a body exists, and its rid
     * is non-empty and differs from the token. For example, token "a" and rid "b" give false,
     * while rid "" or command 3 give true.
     */
    private boolean isPacketForCurrentUser(Packet packet) {
        String token = PandaSocketClient.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            if (packet.command == 4) {
                String rid = "";

                PacketBody body = packet.getPacketBody();
                if (body != null) {
                    rid = body.getPropery("rid");
                    if (!TextUtils.isEmpty(rid) && !rid.equals(token)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    private Notification buildNotification(Context context, Packet packet) {
        Notification notification = null;

        PacketBody body = packet.getPacketBody();
        // Only PacketBodyPushMessage bodies yield a notification; anything else returns null, and
        // handlePacket then posts nothing.
        if (body != null
                && (body instanceof PacketBodyPushMessage || body instanceof PacketBodyPushMessage)) {
            String title = body.getPropery("title");
            String content = body.getPropery("content");
            String method = body.getPropery("method");
            // All three fields are required; if any is null or "", the result is null.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(method)) {
                String sound = body.getPropery("sound"); // 声音 可能为 "sound", "sound_vibrate", "vibrate"

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(getAppIconRes(context))
                        .setContentTitle(title)
                        .setTicker(title)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(content);

                Bitmap largeIcon = getLargeIcon(context);
                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }

                // Any other sound value, or none, sets no defaults, so the notification is silent
                // and does not vibrate.
                if (!TextUtils.isEmpty(sound)) {
                    if ("sound".equals(sound)) { // 默认声音
                        builder.setDefaults(Notification.DEFAULT_SOUND);
                    } else if ("vibrate".equals(sound)) { // 震动
                        builder.setDefaults(Notification.DEFAULT_VIBRATE);
                    } else if ("sound_vibrate".equals(sound)) { // 声音 + 震动
                        builder.setDefaults(Notification.DEFAULT_SOUND
                                | Notification.DEFAULT_VIBRATE);
                    }
                }

                notification = builder.build();
            }
        }

        return notification;
    }

    private PendingIntent buildClickIntent(Context context, Packet packet) {
        Intent intent = new Intent();
        intent.setClass(context, NotificationEventReceiver.class);
        intent.putExtra("EXTRA_PANDA_SOCKET_PACKET", packet);
        intent.setAction("PS_NOTIFICATION_ACTION_CLICK");
        // The request code is the current time cut to int, so separate notifications get distinct
        // PendingIntents. FLAG_CANCEL_CURRENT replaces any matching one that is still pending.
        PendingIntent pIntent = PendingIntent.getBroadcast(context,
                (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return pIntent;
    }

    public int getAppIconRes(Context context) {
        // Stays -1 if the package lookup throws.
        int iconRes = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            iconRes = packageInfo.applicationInfo.icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iconRes;
    }

    @Override
    public void handlePacket(Context context, Packet packet) {
        if (packet != null
                && (packet.command == 3 || packet.command == 4)) {
            if (isPacketForCurrentUser(packet)) {
                // The same id replaces the earlier notification, so pushes for the same room show
                // only the latest.
                int id = getNotificationId(context, packet);

                Notification notification = createNotification(context, packet);

                if (notification != null) {
                    // Set after createNotification, so an override of that method still gets the
                    // click intent.
                    notification.contentIntent = buildClickIntent(context, packet);

                    NotificationManager notificationManager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(id, notification);
                }

            }
        }
    }

    /**
     * Examples: method "room" with room_id "1001" gives 1001, and room_id "abc" fails to parse and
     * stays 1. Method "scheme" gives the scheme's hashCode. Any other method, or a body of another
     * type, gives 1.
     */
    public int getNotificationId(Context context, Packet packet) {
        int id = 1;
        PacketBody body = packet.getPacketBody();
        if (body != null
                && (body instanceof PacketBodyPushMessage || body instanceof PacketBodyPushMessage)) {
            String method = body.getPropery("method"); // 跳转方式 "room", "xroom", "scheme"
            if ("room".equals(method) || "xroom".equals(method)) {
                String  roomId = body.getPropery("room_id");
                if (!TextUtils.isEmpty(roomId)) {
                    try {
                        id = Integer.parseInt(roomId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ("scheme".equals(method)) {
                String scheme = body.getPropery("scheme");
                if (!TextUtils.isEmpty(scheme)) {
                    id = scheme.hashCode();
                }
            }
        }
        return id;
    }

    public Bitmap getLargeIcon(Context context) {
        // Returning null means no large icon is set; subclasses may return a bitmap.
        return null;
    }

    public Notification createNotification(Context context, Packet packet) {
        return buildNotification(context, packet);
    }
}
