package standin;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Cookie;
import tv.panda.live.net.dispatch.NetImpl;

/** The app's side of a test: who is logged in, the main thread, a lifecycle owner. */
public final class Session {
    private static final String[] HOSTS = {"api.m.live.example", "static.api.m.live.example", "m.live.example",
            "static-api.example", "activities.gate.live.example", "gate.streaming.example", "roll.live.example",
            "www.live.example", "rank.streaming.example", "stream.video.example", "m.api.streaming.example"};

    /**
     * Logs the app in as the anchor of room rid: its "R" cookie for every host, in a fresh NetImpl
     * whose client is then built (the biz2 requests share it).
     */
    public static void login(Context context, String rid) throws Exception {
        Singletons.reset(NetImpl.class, "instance");
        List<Cookie> cookies = new ArrayList<>();
        for (String host : HOSTS) {
            cookies.add(new Cookie.Builder().name("R").value(rid).domain(host).build());
        }
        NetImpl.getInstance().saveCookies(context, cookies);
        NetImpl.getInstance().executeSync(context, "https://api.m.live.example/ajax_is_new", null, null).close();
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** A resumed lifecycle owner; its registry's markState(DESTROYED) ends it. */
    public static final class Owner implements LifecycleOwner {
        public final LifecycleRegistry registry = new LifecycleRegistry(this);

        Owner() {
            registry.markState(Lifecycle.State.RESUMED);
        }

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    public static Owner owner() {
        return new Owner();
    }

    /** Lets a test answer one path its own way, until restore(). */
    public static void override(String host, String path, WebServer.Handler handler) throws Exception {
        WebServer.start().route(host, path, handler);
    }

    /** Puts the modules' routes back. */
    public static void restore() throws Exception {
        WebServer server = WebServer.start();
        RoomEndpoints.register(server);
        AnchorEndpoints.register(server);
        PkEndpoints.register(server);
        QuizEndpoints.register(server);
    }
}
