package tv.panda.live.xy;

import android.app.Activity;
import android.app.Application;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.Cookie;
import standin.Session;
import standin.Singletons;
import standin.SocketServer;
import standin.WebServer;
import tv.panda.PandaSocket.PandaSocketClient;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.push.xingyan.XySocketManager;
import tv.panda.session.AppSession;

/** The anchor of an xy room in a test: logged in as rid/xid, with the room's socket open. */
final class Room {
    final Application app = RuntimeEnvironment.getApplication();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final String rid;
    final String xid;

    Room(String rid, String xid) throws Exception {
        this.rid = rid;
        this.xid = xid;
        WebServer.start();
        Singletons.reset(AppSession.class, "instance");
        Singletons.reset(XySocketManager.class, "instance");
        Singletons.reset(PandaSocketClient.class, "instance");
        Session.login(app, rid);
        AppSession.getInstance().getUserInfo().rid = rid;
        AppSession.getInstance().getUserInfo().xid = xid;
    }

    /** Opens the room's socket as the app does, with the session the socket login gave. */
    Room connect() throws Exception {
        Cookie cookie = Cookie.parse(okhttp3.HttpUrl.get("https://sock.gate.live.example/"), SocketServer.signIn(rid));
        NetImpl.getInstance().saveCookies(app, Collections.singletonList(cookie));
        XySocketManager.getInstance().connect(app, rid);
        XySocketManager.getInstance().joinRoom(xid);
        Session.await(() -> !SocketServer.room(rid, false).isEmpty());
        return this;
    }

    void close() {
        XySocketManager.getInstance().disconnect();
    }
}
