/*
 * Drives the push-socket service end to end under Robolectric: each test logs a user in or starts
 * a client, waits through Channel for the in-process SocketServer to see the connection, then
 * pushes frames or sends local broadcasts and checks what the server received or what
 * Channel.Recorder logged. setUp builds a fresh Channel and names Channel.Recorder as the
 * connection-event handler in PSPrefs before any login, so "Recorder connected" and "Recorder
 * lost" entries can be counted. tearDown closes the Channel. Every assertion follows a
 * channel.await on the state it checks, because the client and server work on other threads.
 */
package tv.panda.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Req;
import standin.Session;
import standin.SocketServer;
import standin.WebServer;
import tv.panda.PandaSocket.panda.packet.Packet;
import tv.panda.PandaSocket.wrapper.PandaSocketWrapper;
import tv.panda.client.ClientListener;
import tv.panda.component.ps.PSPrefs;
import tv.panda.live.router.LiveRouter;
import tv.panda.util.DeviceIdUtil;

@RunWith(RobolectricTestRunner.class)
public class PSServiceTest {
    private Channel channel;

    @Before
    public void setUp() throws Exception {
        channel = new Channel();
        // The handler must be registered before any login so that the first connect is recorded,
        // since login() waits for that entry.
        PSPrefs.getInstance(channel.app).setConnEventHandlerClass(Channel.Recorder.class.getName());
    }

    @After
    public void tearDown() {
        channel.close();
    }

    /** A user logs in through the app's login call, which tells the service the app's start brought up. */
    private SocketServer.Conn login(String rid) throws Exception {
        Session.login(channel.app, rid);
        // Both conditions must hold, because the server can see the connection before the handler
        // entry is counted, or the other way round.
        channel.await(() -> Channel.conn(rid, false) != null && Channel.count("Recorder connected") > 0);
        return Channel.conn(rid, false);
    }

    /**
     * Walks every received frame and keeps the last one with the given command, so a later frame
     * replaces an earlier one; returns null when none matches or nothing was received.
     */
    private static SocketServer.Frame last(SocketServer.Conn conn, int command) {
        SocketServer.Frame found = null;
        for (SocketServer.Frame frame : conn.received) {
            found = frame.command == command ? frame : found;
        }
        return found;
    }

    @Test
    public void loginConnectsPingsAcksAndSendsWithTheServersSession() throws Exception {
        // Shortens the server's ping interval so that a PING frame arrives within the wait below.
        SocketServer.pingSeconds = 1;
        SocketServer.Conn conn = login("1001");
        // The connection must carry the device id the app computes for itself, which shows the
        // service sent it when connecting.
        assertEquals(DeviceIdUtil.getDeviceId(channel.app), conn.device);

        channel.await(() -> last(conn, SocketServer.PING) != null);
        // Exactly one delivery is expected for user 1001, and the next wait checks that the client
        // acknowledged that one frame.
        assertEquals(1, SocketServer.push("1001", 2001, new JSONObject().put("x", 1)));
        channel.await(() -> conn.acked.size() == 1);

        HashMap<String, String> status = new HashMap<>();
        status.put("live", "on");
        // A local REPORT_STATUS broadcast carrying a map is what makes the service send a STATUS
        // frame with that map.
        channel.local(new Intent("com.panda.PSR.action.REPORT_STATUS").putExtra("status", status));
        channel.await(() -> conn.status != null);
        assertEquals("on", conn.status.getString("live"));
        // The STATUS frame's id, narrowed to short, must equal the session the server assigned, so
        // outgoing frames carry the server's session.
        assertEquals(conn.session, (short) last(conn, SocketServer.STATUS).id);

        // The program's logout takes the user off the channel.
        LiveRouter.logout();
        channel.await(() -> Channel.conn("1001", false) == null);
    }

    @Test
    public void aDroppedConnectionIsReportedAndMadeAgain() throws Exception {
        SocketServer.Conn first = login("1002");
        // Cutting the server side must be reported through the Recorder exactly once.
        SocketServer.drop("1002");
        channel.await(() -> Channel.count("Recorder lost") == 1);

        // After the main looper idles, the broadcast must have become a service start that carries
        // the same action.
        channel.local(new Intent("com.panda.PSR.action.SET_RECONNECT_PRIVILEGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.panda.PSR.action.SET_RECONNECT_PRIVILEGE", shadowOf(channel.app).peekNextStartedService().getAction());
        channel.await(() -> Channel.count("Recorder connected") == 2 && Channel.conn("1002", false) != null);
        // A different Conn object shows that a new connection was made and the old one was not
        // kept.
        assertNotSame(first, Channel.conn("1002", false));
    }

    @Test
    public void aPrivateMessageReachesTheOtherUserAndReportsItsSending() throws Exception {
        // A copy-on-write list, because the listener adds packets while the test thread reads the
        // list in its wait.
        List<Packet> received = new CopyOnWriteArrayList<>();
        ClientListener other = new ClientListener() {
            public void onConnectionEstablished() {
            }

            public void onConnectionLost(Throwable cause) {
            }

            public void onDataReceived(List packets) {
                received.addAll(packets);
            }

            public void onSendResult(Object data, int result) {
            }
        };
        // Room property and signed-in cookie are set before start, so they are already in place
        // for the dispatch request that start makes.
        PandaSocketWrapper wrapper = new PandaSocketWrapper();
        wrapper.init(channel.app);
        wrapper.reportProperty("room", "88");
        wrapper.updateCookie(SocketServer.signIn("2002"));
        wrapper.start(160, other, null);
        channel.await(() -> Channel.conn("2002", false) != null);
        // The last /ps/dispatch request must carry room 88, and the wrapper must have connected to
        // the address WebServer reports.
        List<Req> dispatched = WebServer.start().requestsTo("/ps/dispatch");
        assertEquals("88", dispatched.get(dispatched.size() - 1).param("room"));
        assertEquals(WebServer.address(), ((InetSocketAddress) wrapper.getSocketAddress()).getAddress().getHostAddress());

        // With Recorder as send-result handler, the chat sent below is logged, and the wait
        // expects the entry "Recorder sent 1001 0".
        PSPrefs.getInstance(channel.app).setSendResultHandlerClass(Channel.Recorder.class.getName());
        login("1003");
        channel.local(new Intent("com.panda.PSR.action.SENDCHATMSG").putExtra("rid_to", "2002")
                .putExtra("content_text", "hello there").putExtra("rnd", "r42"));
        channel.await(() -> !received.isEmpty() && Channel.count("Recorder sent 1001 0") == 1);
        // The receiver sees command 1000, while the sender's entry names 1001; the body carries
        // the text, rnd as requestId and the sender's rid as sessionId.
        Packet chat = received.get(0);
        assertEquals(1000, chat.command);
        assertEquals("hello there", chat.getPacketBody().getPropery("msg"));
        assertEquals("r42", chat.getPacketBody().getPropery("requestId"));
        assertEquals("1003", chat.getPacketBody().getPropery("sessionId"));

        wrapper.stop();
        // Once stopped, the wrapper holds no socket address.
        assertNull(wrapper.getSocketAddress());
    }

    @Test
    public void aWakeUpBroadcastAndAStickyRestartBringTheServiceUpAnonymously() throws Exception {
        // After the boot broadcast is pumped, no connection from this device may appear in the
        // room with no user yet.
        channel.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        channel.pump();
        assertFalse(SocketServer.room("", false).stream().anyMatch(c -> c.device.equals(DeviceIdUtil.getDeviceId(channel.app))));

        // onStartCommand with a null intent is the call a sticky restart makes; it must bring this
        // device onto the server with no user logged in.
        channel.service.get().onStartCommand(null, 0, 99);
        channel.await(() -> SocketServer.room("", false).stream().anyMatch(c -> c.device.equals(DeviceIdUtil.getDeviceId(channel.app))));

        // STOP_PS must take this device off the server again.
        channel.start("com.panda.WUR.action.STOP_PS");
        channel.await(() -> SocketServer.room("", false).stream().noneMatch(c -> c.device.equals(DeviceIdUtil.getDeviceId(channel.app))));
    }
}
