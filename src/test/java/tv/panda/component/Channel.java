/*
 * Test harness that runs PSService under Robolectric the way the system would. The constructor
 * resets the socket clients' and push configuration's singletons and the shared event log. It then
 * creates the service and registers its binders for both bind actions, so bindService calls from
 * app code reach it. pump drains the main looper and feeds every intent started for PSService back
 * through startCommand. await repeats pump until a condition holds or 10 s pass. Recorder
 * subclasses log each callback into static lists that count reads.
 */
package tv.panda.component;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.Singletons;
import standin.SocketServer;
import standin.WebServer;
import tv.panda.PandaSocket.PandaSocketClient;
import tv.panda.PandaSocket.panda.packet.Packet;
import tv.panda.Wukong.WukongManager;
import tv.panda.Wukong.protocol.packet.WKPacket;
import tv.panda.component.agent.CommonMessageHandler;
import tv.panda.component.agent.ConnectionCallback;
import tv.panda.component.ps.MessageHandler;
import tv.panda.component.ps.PSPrefs;
import tv.panda.component.ps.SendResultHandler;
import tv.panda.component.statistic.StatisticEventHandler;
import tv.panda.component.wk.WKConfig;

/**
 * The test side of the push channel: PSService run as the system runs it (started and bound
 * intents handed to it, from the program's start on), the stand-in servers, and handlers that
 * record what they get.
 */
public final class Channel {
    final Application app = RuntimeEnvironment.getApplication();
    final ServiceController<PSService> service;
    /**
     * Grows by one with each delivered command, as the system numbers start requests.
     */
    private int startId = 0;

    public Channel() throws Exception {
        WebServer.start();
        SocketServer.pingSeconds = 30;
        Singletons.reset(PandaSocketClient.class, "instance");
        Singletons.reset(WukongManager.class, "instance");
        Singletons.reset(PSPrefs.class, "instance");
        Singletons.reset(WKConfig.class, "instance");
        // events is static and shared by every test, so it is cleared before this channel records
        // anything.
        Recorder.events.clear();
        // create() runs onCreate first, so the binders that bindable takes come from an
        // initialized service.
        service = Robolectric.buildService(PSService.class).create();
        bindable("com.panda.WUR.action.EBIND_Service_PS");
        bindable("com.panda.WUR.action.EBIND_Service_WK");
    }

    private void bindable(String action) {
        Intent intent = new Intent(app, PSService.class).setAction(action);
        // Robolectric then answers bindService for an intent with this action using the binder
        // onBind returned here. onBind is not called again for each bind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
    }

    void start(String action) {
        service.withIntent(new Intent(app, PSService.class).setAction(action)).startCommand(0, ++startId);
    }

    void local(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    /**
     * Runs the main looper and hands each intent started for PSService to it. The looper clock
     * moves on with real time, so the client's timed messages (pings, ack timeouts) come due.
     */
    void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            // Started intents for other components are still taken off the queue, but they are
            // dropped.
            if (new ComponentName(app, PSService.class).equals(next.getComponent())) {
                service.withIntent(next).startCommand(0, ++startId);
            }
            // Idling again runs the work the command posted before the next intent is taken, and
            // that work may queue further starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            // idleFor moves the paused looper clock on by the 20 ms just slept, so delayed
            // messages come due as they would in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The server side of the rid's connection, null while there is none. */
    static SocketServer.Conn conn(String rid, boolean wukong) {
        List<SocketServer.Conn> room = SocketServer.room(rid, wukong);
        // Returns the last entry of the room's list.
        return room.isEmpty() ? null : room.get(room.size() - 1);
    }

    static long count(String event) {
        // Counts exact matches only, so callers pass the whole logged string, such as "Chat
        // connected".
        return Recorder.events.stream().filter(event::equals).count();
    }

    public void close() {
        PandaSocketClient.getInstance().stop();
        WukongManager.getInstance().stop();
        service.destroy();
    }

    /** A handler of every kind; the subclasses tell the kinds apart in the events. */
    public static class Recorder implements MessageHandler, ConnectionCallback, SendResultHandler,
            StatisticEventHandler, CommonMessageHandler {
        static final List<String> events = new CopyOnWriteArrayList<>();
        static final List<Object> items = new CopyOnWriteArrayList<>();

        private void add(String event, Object item) {
            items.add(item);
            // The runtime subclass's simple name prefixes each entry; a Chat's onConnected, for
            // example, logs "Chat connected". items keeps the matching object in the same order.
            events.add(getClass().getSimpleName() + " " + event);
        }

        @Override
        public void handlePacket(Context context, Packet packet) {
            add("packet " + packet.command, packet);
        }

        @Override
        public void onConnected() {
            add("connected", null);
        }

        @Override
        public void onConnectionLost(Throwable cause) {
            add("lost", cause);
        }

        @Override
        public void onSendResult(Context context, Packet packet, int reason) {
            add("sent " + packet.command + " " + reason, packet);
        }

        @Override
        public void onPushMessageReceived(Context context, Packet packet) {
            add("counted " + packet.command, packet);
        }

        @Override
        public void handle(Context context, Object message) {
            // A WKPacket is logged by its op, for example "wk op 3"; any other message is logged
            // by its string form.
            add(message instanceof WKPacket ? "wk op " + ((WKPacket) message).op : "wk " + message, message);
        }
    }

    /**
     * Empty subclasses only give distinct names in the event log, one per handler kind the
     * component is given.
     */
    public static class Chat extends Recorder {
    }

    public static class LianMai extends Recorder {
    }

    public static class Common extends Recorder {
    }

    public static class Click extends Recorder {
    }
}
