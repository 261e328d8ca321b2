/*
 * Drives MainActivity, the camera recorder screen, through starting and stopping a broadcast and
 * showing the room's push chat. setUp starts the web server and clears the login endpoints and the
 * UserSession and AppSession singletons. tearDown stops the KDPushManagerX client after each test.
 * startLive builds the screen, clicks start and waits until the stop button shows and a new chat
 * connection from this device has joined the room. Chat is then pushed through RecorderEndpoints
 * and read back as TextViews in the danmaku container.
 */
package tv.panda.live.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kd.push.KDPushManagerX;
import standin.LoginEndpoints;
import standin.RecorderEndpoints;
import standin.Session;
import standin.Singletons;
import standin.SocketServer;
import standin.WebServer;
import tv.panda.session.AppSession;

/** BC18: the camera recorder with push chat (MainActivity), and what it rests on. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private static final String RID = "10001";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        LoginEndpoints.reset();
        Singletons.reset(UserSession.class, "instance");
        Singletons.reset(AppSession.class, "instance");
    }

    @After
    public void tearDown() {
        KDPushManagerX.getInstance().stop();
    }

    private static View view(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** This screen's own chat connection: earlier tests' connections may still stand in the room. */
    private static boolean chatJoined(java.util.List<SocketServer.Conn> earlier) {
        for (SocketServer.Conn conn : SocketServer.room(RID, true)) {
            // A connection counts only if its device is the room id and it was absent from the
            // snapshot taken before start was clicked.
            if (RID.equals(conn.device) && !earlier.contains(conn)) {
                return true;
            }
        }
        return false;
    }

    private static String danmaku(MainActivity activity, int index) {
        // Assumes every child of the danmaku container is a TextView. Any other view makes the
        // cast throw ClassCastException.
        return ((TextView) ((ViewGroup) view(activity, R.id.sv_danmaku)).getChildAt(index)).getText().toString();
    }

    private MainActivity startLive() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The snapshot is taken before the click so that a connection left by an earlier test is
        // not mistaken for this screen's.
        java.util.List<SocketServer.Conn> earlier = SocketServer.room(RID, true);
        view(activity, R.id.recorder_start).performClick();
        Session.await(() -> view(activity, R.id.recorder_stop).getVisibility() == View.VISIBLE && chatJoined(earlier));
        return activity;
    }

    @Test
    public void broadcastsAndShowsTheRoomsChat() throws Exception {
        Session.login(app, RID);
        MainActivity activity = startLive();
        assertEquals(View.GONE, view(activity, R.id.recorder_start).getVisibility());
        // The stream key starts with the room id and "_", and the same key is stored on the user
        // info as rtmpPath.
        assertTrue(RecorderEndpoints.streamKeys.get(RID).startsWith(RID + "_"));
        assertEquals(RecorderEndpoints.streamKeys.get(RID), UserSession.getInstance().GetUserInfo().rtmpPath);

        // Type "1" is a chat line, shown as "name：text" with a full-width colon. Type "206" is a
        // bamboo gift whose text is the count, shown as "name 送给主播 5 个竹笋".
        RecorderEndpoints.chat(RID, "1", "20001", "观众甲", "主播好");
        RecorderEndpoints.chat(RID, "206", "20002", "观众乙", "5");
        Session.await(() -> ((ViewGroup) view(activity, R.id.sv_danmaku)).getChildCount() == 2);
        assertEquals("观众甲：主播好", danmaku(activity, 0));
        assertEquals("观众乙 送给主播 5 个竹笋", danmaku(activity, 1));
    }

    @Test
    public void noAddressWithoutLoginAndLiveStopsWhenTheNetworkGoes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a login no stream address can be fetched, so start is re-enabled with a failure
        // toast and the status layout stays hidden.
        view(activity, R.id.recorder_start).performClick();
        Session.await(() -> view(activity, R.id.recorder_start).isEnabled());
        assertEquals(app.getString(R.string.status_notify_getrtmp_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(activity, R.id.record_status_layout).getVisibility());

        Session.login(app, RID);
        view(activity, R.id.recorder_start).performClick();
        Session.await(() -> view(activity, R.id.recorder_stop).getVisibility() == View.VISIBLE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting the connectivity change stops the live
        // session, bringing back start and hiding stop.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Session.await(() -> view(activity, R.id.recorder_start).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(activity, R.id.recorder_stop).getVisibility());

        // A further start with no network only shows the not-connected toast.
        view(activity, R.id.recorder_start).performClick();
        assertEquals(app.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatOffHidesChatButNotBamboo() throws Exception {
        Session.login(app, RID);
        MainActivity activity = startLive();
        // Turning chat off hides the chat frame. Chat lines are then dropped but gifts are still
        // added, so exactly one child appears.
        view(activity, R.id.btn_danmu).performClick();
        assertEquals(View.GONE, view(activity, R.id.sv_danmaku_frame).getVisibility());
        RecorderEndpoints.chat(RID, "1", "20001", "观众甲", "看不见");
        RecorderEndpoints.chat(RID, "206", "20002", "观众乙", "3");
        Session.await(() -> ((ViewGroup) view(activity, R.id.sv_danmaku)).getChildCount() == 1);
        assertEquals("观众乙 送给主播 3 个竹笋", danmaku(activity, 0));
    }
}
