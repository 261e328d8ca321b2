/*
 * Tests the Wukong connection two ways: through the service, configured over the WK setting binder
 * and fed by local broadcasts, and through a WukongWrapper driven directly. In the first,
 * co-streaming messages pushed by SocketServer pass through WKMsgHandler and come out as EventBus
 * events that RtcEvents collects. In the second, a Channel.Recorder serves as handler and a
 * ResultCallback gathers status results. Wukong connections are looked up with Channel.conn(rid,
 * true), and every assertion waits first for the state it reads.
 */
package tv.panda.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.push.panda.WKMsgHandler;
import kd.push.panda.entities.RTCApply;
import kd.push.panda.entities.RTCApplyCancel;
import kd.push.panda.entities.RTCInterrupt;
import kd.push.panda.entities.RTCReply;
import standin.SocketServer;
import tv.panda.Wukong.client.WukongWrapper;
import tv.panda.client.ClientManager;
import tv.panda.thread.result.ResultCallback;
import tv.panda.thread.result.ResultInfo;

@RunWith(RobolectricTestRunner.class)
public class WukongTest {
    private Channel channel;

    @Before
    public void setUp() throws Exception {
        channel = new Channel();
    }

    @After
    public void tearDown() {
        channel.close();
    }

    /**
     * Has one subscriber method per RTC event type, since EventBus picks the method by the event's
     * class; got keeps arrival order for the index-based asserts.
     */
    public static class RtcEvents {
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(RTCApply event) {
            got.add(event);
        }

        @Subscribe
        public void on(RTCReply event) {
            got.add(event);
        }

        @Subscribe
        public void on(RTCApplyCancel event) {
            got.add(event);
        }

        @Subscribe
        public void on(RTCInterrupt event) {
            got.add(event);
        }
    }

    /**
     * Wraps a co-streaming payload as body type 3, with data.ctype choosing the event; in this
     * test 1 gives RTCApply, 2 RTCReply, 3 RTCApplyCancel and 4 RTCInterrupt.
     */
    private static JSONObject rtc(int ctype, JSONObject info) throws Exception {
        return new JSONObject().put("body", new JSONObject().put("type", 3)
                .put("data", new JSONObject().put("ctype", ctype).put("info", info)));
    }

    @Test
    public void theServiceConnectsWukongAndCoStreamingMessagesBecomeEvents() throws Exception {
        WKSetting setting = new WKSettingProxy(channel.service.get().onBind(new Intent("com.panda.WUR.action.EBIND_Service_WK")));
        setting.setConnectionEventHandlerClass(Channel.Recorder.class.getName());
        setting.setCommonMessageHandlerClass(WKMsgHandler.class.getName());
        // The Wukong setting reports enabled without having been set.
        assertTrue(setting.isEnabled());
        // the program's start asked the service for the Wukong connection
        channel.local(new Intent("com.panda.WKR.action.ON_UPDATE_PDFT").putExtra("pdft", "pd-1"));
        channel.local(new Intent("com.panda.WKR.action.ON_USER_LOGIN").putExtra("rid", "3001")
                .putExtra("cookie", SocketServer.signIn("3001")));
        channel.await(() -> Channel.conn("3001", true) != null && Channel.count("Recorder connected") == 1);
        assertEquals("pd-1", Channel.conn("3001", true).status.getString("prop_pdft"));

        RtcEvents events = new RtcEvents();
        // Registered only around the pushes and unregistered in finally, so a failed wait cannot
        // leave this subscriber on the default bus for later tests.
        EventBus.getDefault().register(events);
        try {
            SocketServer.pushWukong("3001", rtc(1, new JSONObject().put("from_userinfo",
                    new JSONObject().put("rid", "3002").put("nickName", "Ann").put("level", "9"))));
            SocketServer.pushWukong("3001", rtc(2, new JSONObject().put("isagree", "1").put("fromrid", "3001").put("torid", "3002")));
            SocketServer.pushWukong("3001", rtc(3, new JSONObject().put("fromrid", "3002").put("torid", "3001")));
            SocketServer.pushWukong("3001", rtc(4, new JSONObject().put("fromrid", "3001").put("torid", "3002").put("oprid", "1")));
            // Events arrive in push order, which the casts by index below rely on.
            channel.await(() -> events.got.size() == 4);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        RTCApply apply = (RTCApply) events.got.get(0);
        assertEquals("Ann", apply.fromUserInfo.nickName);
        assertEquals("9", apply.fromUserInfo.level);
        // isagree "1" must become agree true.
        assertTrue(((RTCReply) events.got.get(1)).agree);
        assertEquals("3001", ((RTCApplyCancel) events.got.get(2)).toRid);
        assertEquals("1", ((RTCInterrupt) events.got.get(3)).oprid);
    }

    @Test
    public void theWrapperConnectsWithItsPandaIdAndHandsMessagesToItsHandler() throws Exception {
        // One Recorder serves as both handler arguments, so connection events and messages land in
        // the same log.
        Channel.Recorder handler = new Channel.Recorder();
        List<ResultInfo> results = new CopyOnWriteArrayList<>();
        ResultCallback status = results::add;
        WukongWrapper wrapper = new WukongWrapper();
        wrapper.init(channel.app, handler, handler, status);
        // The panda id set before start is what the server sees as the device.
        wrapper.setPandaId("wk-device-7");
        wrapper.start();
        // The cookie is given only after start, and the connection must still sign in as 3003.
        wrapper.updateCookieGracefully(SocketServer.signIn("3003"));
        try {
            channel.await(() -> Channel.conn("3003", true) != null && Channel.count("Recorder connected") == 1);
            assertEquals("wk-device-7", Channel.conn("3003", true).device);
            SocketServer.pushWukong("3003", new JSONObject().put("hello", 1));
            // An arbitrary JSON push must reach the Recorder, which logs it as "wk op 7".
            channel.await(() -> Channel.count("Recorder wk op 7") == 1);
            // The first result sent to the status callback must be RESULT_CONNECTED.
            assertEquals(ClientManager.RESULT_CONNECTED, results.get(0).code);
        } finally {
            // Stopped in finally so that a failed assertion does not leave the wrapper's
            // connection open.
            wrapper.stop();
        }
    }
}
