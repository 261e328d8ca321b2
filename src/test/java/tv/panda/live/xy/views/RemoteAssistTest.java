/*
 * Runs the remote-assist flow of HelpView inside a connected room against AssistEndpoints, whose
 * sessions map holds open assist sessions by room id and whose reports list collects speed test
 * results. The first test opens assist through the help button and its confirm dialog, sends a
 * download speed command over the room socket and closes assist with a second tap. The second test
 * detaches the view right after confirming and expects the server to get a close for that session.
 */
package tv.panda.live.xy.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static standin.Session.await;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AssistEndpoints;
import standin.WebServer;
import tv.panda.live.broadcast.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.views.Help.HelpView;
import tv.panda.session.AppSession;

/** X18: the anchor opens remote assist, the assistant runs a speed test over the room socket, the anchor closes it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAssistTest {

    @Test
    public void assistIsOpenedCommandedAndClosed() throws Exception {
        Room room = new Room("3301", "53301").connect();
        // Assist requests need a pt time on the session.
        AppSession.getInstance().getAuth().ptTime = "1500000000";
        HelpView help = new HelpView(room.activity);
        help.setAppPlat("android");
        room.activity.setContentView(help);
        View tip = help.findViewById(R.id.help_tip);

        help.findViewById(R.id.help_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // The tip turns visible once the open request succeeds, and exactly one session then
        // exists for 3301.
        await(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(1, AssistEndpoints.sessions.keySet().stream().filter("3301"::equals).count());

        AssistEndpoints.command("3301", "assist_speed", new JSONObject().put("type", "download")
                .put("url", "https://stream.video.example/speed/download?size=100000"));
        // A report starting with "3301 download " shows the command reached the view and its
        // result was sent back.
        await(() -> AssistEndpoints.reports.stream().anyMatch(r -> r.startsWith("3301 download ")));

        help.findViewById(R.id.help_btn).performClick();
        // The second tap hides the tip at once; the session's removal on the server follows
        // asynchronously.
        assertEquals(View.GONE, tip.getVisibility());
        await(() -> !AssistEndpoints.sessions.containsKey("3301"));
        room.close();
        assertFalse(AssistEndpoints.sessions.containsKey("3301"));
    }

    /** X18: assist confirmed, then the room closes before the server answers: the session opened is closed again. */
    @Test
    public void assistOpenedAfterTheRoomClosedIsClosedAgain() throws Exception {
        Room room = new Room("3302", "53302").connect();
        AppSession.getInstance().getAuth().ptTime = "1500000000";
        HelpView help = new HelpView(room.activity);
        help.setAppPlat("android");
        room.activity.setContentView(help);
        help.findViewById(R.id.help_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // Replacing the content detaches HelpView before the open answer can arrive.
        room.activity.setContentView(new View(room.activity));
        WebServer server = WebServer.start();
        // The close shows up as a /assist/closed request whose rid parameter is 3302.
        await(() -> server.requestsTo("/assist/closed").stream().anyMatch(r -> "3302".equals(r.param("rid"))));
        assertFalse(AssistEndpoints.sessions.containsKey("3302"));
        room.close();
    }
}
