package standin;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.session.AppSession;

/** The app's side of a test: who is logged in, the main thread, a lifecycle owner. */
public final class Session {
    /**
     * Logs the app in, through its login call, as the anchor of room rid (an account the login
     * servers keep for it), in a fresh NetImpl whose client the login builds (biz2 requests share it).
     */
    public static void login(Context context, String rid) throws Exception {
        Singletons.reset(NetImpl.class, "instance");
        Singletons.reset(AppSession.class, "instance");
        LoginEndpoints.users.putIfAbsent("u" + rid, new LoginEndpoints.User("u" + rid, "pw", "86", rid, "", "", true, true, false));
        AppSession.getInstance().login(context, "u" + rid, "pw", "86", new AppSession.LoginCallback() {
            public void onSuccess() {
            }

            public void onFailure(String code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        await(() -> AppSession.getInstance().isLoggedIn());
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
