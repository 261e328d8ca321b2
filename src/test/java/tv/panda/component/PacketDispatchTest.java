package tv.panda.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.Session;
import standin.SocketServer;
import tv.panda.PandaSocket.panda.packet.Packet;

@RunWith(RobolectricTestRunner.class)
public class PacketDispatchTest {
    private Channel channel;
    private PSSetting setting;

    @Before
    public void setUp() throws Exception {
        channel = new Channel();
        // a caller in another process: the binder proxy over the service's setting binder
        setting = new PSSettingProxy(channel.service.get().onBind(new Intent("com.panda.WUR.action.EBIND_Service_PS")));
        setting.setConnectionEventHandlerClass(Channel.Recorder.class.getName());
        Session.login(channel.app, "4001");
        channel.await(() -> Channel.conn("4001", false) != null && Channel.count("Recorder connected") > 0);
    }

    @After
    public void tearDown() {
        channel.close();
    }

    private static JSONObject push(String roomId, String rid) throws Exception {
        return new JSONObject().put("title", "Live now").put("content", "Room " + roomId + " is live")
                .put("method", "room").put("room_id", roomId).put("sound", "sound").put("rid", rid);
    }

    @Test
    public void eachKindOfPacketReachesTheHandlerConfiguredThroughTheBinder() throws Exception {
        setting.setChatMessageHandlerClass(Channel.Chat.class.getName());
        setting.setLianMaiHandlerClass(Channel.LianMai.class.getName());
        setting.setCommonMessageHandlerClass(Channel.Common.class.getName());
        setting.setStatisticEventHandlerClass(Channel.Recorder.class.getName());
        assertEquals(Channel.Chat.class.getName(), setting.getChatMessageHandlerClass());

        SocketServer.push("4001", 1000, new JSONObject().put("rid", "4001").put("sessionId", "5").put("msg", "hi"));
        SocketServer.push("4001", 3001, new JSONObject().put("ctype", 1));
        SocketServer.push("4001", 2001, new JSONObject().put("x", 1));
        SocketServer.push("4001", 3, push("70", "4001"));
        channel.await(() -> Channel.count("Chat packet 1000") == 1 && Channel.count("LianMai packet 3001") == 1
                && Channel.count("Common packet 2001") == 1 && Channel.count("Recorder counted 3") == 1);
        Packet chat = (Packet) Channel.Recorder.items.get(Channel.Recorder.events.indexOf("Chat packet 1000"));
        assertEquals("hi", chat.getPacketBody().getPropery("msg"));
    }

    @Test
    public void aPushIsShownUnlessItIsForAnotherUserOrPushIsOff() throws Exception {
        setting.setStatisticEventHandlerClass(Channel.Recorder.class.getName());
        setting.setNotificationClickHandlerClass(Channel.Click.class.getName());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) channel.app.getSystemService(Context.NOTIFICATION_SERVICE));

        SocketServer.push("4001", 3, push("77", ""));
        SocketServer.push("4001", 4, push("78", "9999"));
        SocketServer.push("4001", 4, push("79", "4001"));
        channel.await(() -> Channel.count("Recorder counted 4") == 2 && notifications.getNotification(79) != null);
        Notification shown = notifications.getNotification(77);
        assertEquals("Live now", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Room 77 is live", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNull(notifications.getNotification(78));

        shown.contentIntent.send();
        channel.await(() -> Channel.count("Click packet 3") == 1);

        setting.setEnabled(false);
        assertFalse(PSAgent.getInstance(channel.app).isEnabled());
        SocketServer.push("4001", 3, push("80", ""));
        channel.await(() -> Channel.count("Recorder counted 3") == 2);
        assertNull(notifications.getNotification(80));
    }
}
