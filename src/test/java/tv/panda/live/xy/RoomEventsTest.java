/*
 * Builds each widget on a connected room and lets it load the event the server holds. The test
 * then changes the event through the server and waits for the widget's text to follow what the
 * room's socket carries. Each test uses its own room id, so no event record is shared between
 * tests, and tearDown closes the socket.
 */
package tv.panda.live.xy;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Session;
import standin.XyEventEndpoints;
import tv.panda.live.xy.xyhalloween.HalloweenView;
import tv.panda.live.xy.xymonster.MonsterView;

/** Y17 and Y18: the halloween banner and the monster widget, loaded and then moved by the room's socket. */
@RunWith(RobolectricTestRunner.class)
public class RoomEventsTest {
    private Room room;

    @After
    public void tearDown() {
        // Ends the socket opened by the test; otherwise it would stay connected into the next
        // test.
        room.close();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void halloweenProgressFollowsWhatIsSentIntoTheRoom() throws Exception {
        room = new Room("3101", "x3101").connect();
        // The event's total is 1000, which is why the widget first reads 0/1000.
        XyEventEndpoints.startHalloween("3101", 5, 1000);
        HalloweenView view = new HalloweenView(room.activity);
        Session.await(() -> view.getVisibility() == View.VISIBLE);
        assertEquals("0/1000", text(view, R.id.tv_halloween_blood));

        // 1500 hit against a total of 1000 shows as 500/1000.
        XyEventEndpoints.hit("3101", 1500);
        Session.await(() -> text(view, R.id.tv_halloween_blood).equals("500/1000"));
        XyEventEndpoints.hit("3101", 3000);
        // 3000 in all goes past the bar, and the text turns from a count into a name.
        Session.await(() -> text(view, R.id.tv_halloween_blood).equals("甜心宝贝"));
    }

    @Test
    public void theMonsterCountsDownThenFillsFromTheSocketUntilBeaten() throws Exception {
        room = new Room("3103", "x3103").connect();
        // A countdown of 125 seconds shows as 02:05: 2 minutes and 5 seconds.
        XyEventEndpoints.startMonster("3103", 125, 1000);
        MonsterView view = new MonsterView(room.activity);
        Session.await(() -> view.getVisibility() == View.VISIBLE);
        assertEquals("怪兽出没 02:05", text(view, R.id.stv_values));

        // Once the countdown is over, hits fill the bar: 2500 shows as 500/1000, with the bar
        // still visible.
        XyEventEndpoints.countdownOver("3103");
        XyEventEndpoints.hit("3103", 2500);
        Session.await(() -> text(view, R.id.stv_values).equals("500/1000"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_monster_container).getVisibility());
        // 600 more beats the monster: the win image shows and the bar's container hides.
        XyEventEndpoints.hit("3103", 600);
        Session.await(() -> view.findViewById(R.id.iv_monster_win).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.ll_monster_container).getVisibility());
    }

    @Test
    public void aMonsterLetOutAgainFromTheSocketCountsDownItsSeconds() throws Exception {
        room = new Room("3104", "x3104").connect();
        // With no countdown, the widget shows the bar at once, at 0/1000.
        XyEventEndpoints.startMonster("3104", 0, 1000);
        MonsterView view = new MonsterView(room.activity);
        Session.await(() -> view.getVisibility() == View.VISIBLE);
        assertEquals("0/1000", text(view, R.id.stv_values));

        // the operator lets a new monster out; the room's socket carries its countdown of 90 seconds
        XyEventEndpoints.startMonster("3104", 90, 1000);
        XyEventEndpoints.relay("3104", new JSONObject().put("type", "monster")
                .put("data", XyEventEndpoints.events.get("3104").getJSONObject("monster")));
        // 90 seconds starts at 01:30; any seconds are accepted, since the countdown may tick
        // before the text is read.
        Session.await(() -> text(view, R.id.stv_values).matches("怪兽出没 01:\\d\\d"));
    }
}
