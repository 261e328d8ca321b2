/*
 * Sets up an anchor for the socket-driven tests. The constructor logs in as rid, registers the
 * room with its xid and the anchor's name, stores the API cookie, and writes rid and xid into the
 * session's user info. connect then signs in to the socket server, opens the room's socket and
 * joins the room, returning once the server counts a member. close disconnects the socket manager,
 * and the tests call it after each test.
 */
package tv.panda.live.xy;

import android.support.v4.app.FragmentActivity;
import android.app.Application;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.Cookie;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.SocketServer;
import standin.WebServer;
import tv.panda.PandaSocket.PandaSocketClient;
import tv.panda.live.net.dispatch.NetImpl;
import tv.panda.live.push.xingyan.XySocketManager;
import tv.panda.session.AppSession;

/** The anchor of an xy room in a test: logged in as rid/xid, with the room's socket open. */
public final class Room {
    public final Application app = RuntimeEnvironment.getApplication();
    public final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    public final String rid;
    public final String xid;

    public Room(String rid, String xid) throws Exception {
        this.rid = rid;
        this.xid = xid;
        // The server starts first, and the three singletons are reset before the login. The login
        // and the user info written below then go into fresh instances, not ones an earlier test
        // filled.
        WebServer.start();
        Singletons.reset(AppSession.class, "instance");
        Singletons.reset(XySocketManager.class, "instance");
        Singletons.reset(PandaSocketClient.class, "instance");
        Session.login(app, rid);
        RoomEndpoints.addRoom(rid, xid, "主播" + rid);
        // Cookie R carries rid for the API domain, so the requests the widgets make are sent as
        // this room's anchor.
        NetImpl.getInstance().saveCookies(app, Collections.singletonList(
                new Cookie.Builder().name("R").value(rid).domain("m.api.streaming.example").build()));
        AppSession.getInstance().getUserInfo().rid = rid;
        AppSession.getInstance().getUserInfo().xid = xid;
    }

    /** Opens the room's socket as the app does, with the session the socket login gave. */
    public Room connect() throws Exception {
        // The socket server's sign-in returns a Set-Cookie value. It is parsed against the gate's
        // URL and saved, so the socket connection carries the session that sign-in gave.
        Cookie cookie = Cookie.parse(okhttp3.HttpUrl.get("https://sock.gate.live.example/"), SocketServer.signIn(rid));
        NetImpl.getInstance().saveCookies(app, Collections.singletonList(cookie));
        XySocketManager.getInstance().connect(app, rid);
        XySocketManager.getInstance().joinRoom(xid);
        // Waits until the server lists a member in room rid, so events sent after connect returns
        // reach this socket.
        Session.await(() -> !SocketServer.room(rid, false).isEmpty());
        return this;
    }

    public void close() {
        XySocketManager.getInstance().disconnect();
    }
}
