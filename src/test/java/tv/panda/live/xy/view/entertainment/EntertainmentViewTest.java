/*
 * Checks the wulin event panels of EntertainmentView by seeding events through XyEventEndpoints.
 * Each test mounts the view as the activity's content and calls refresh. It then waits for one of
 * the start, stop and preview panels, or the whole view, to change visibility. The last test calls
 * showInfo directly and replaces the content before the posted binding runs. It checks that the
 * detached view is still bound.
 */
package tv.panda.live.xy.view.entertainment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.Session;
import standin.XyEventEndpoints;
import tv.panda.live.biz.bean.EntertainmentInfo;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;

/** X23: the wulin event panels show the room's rank and votes in its group, then the event's end. */
@RunWith(RobolectricTestRunner.class)
public class EntertainmentViewTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Mounts the view first so refresh runs on an attached view.
     */
    private static EntertainmentView shown(Room room) throws Exception {
        EntertainmentView view = new EntertainmentView(room.activity);
        room.activity.setContentView(view);
        view.refresh();
        return view;
    }

    @Test
    public void theRoomsRankAndVotesThenTheEnd() throws Exception {
        Room room = new Room("4701", "x4701");
        XyEventEndpoints.joinWulin("4701", "A组", "第一轮", 3600);
        XyEventEndpoints.joinWulin("4702", "A组", "第一轮", 3600);
        XyEventEndpoints.vote("4702", 150);
        // Room 4702 has 150 votes and this room has 120, so this room ranks 2 and is 150 - 120 =
        // 30 votes behind the one above.
        XyEventEndpoints.vote("4701", 120);
        EntertainmentView view = shown(room);
        View start = view.findViewById(R.id.xy_wuling_start);
        Session.await(() -> start.getVisibility() == View.VISIBLE);
        assertEquals("2", text(start, R.id.entertainment_rank_text));
        assertEquals("票数：120", text(start, R.id.entertainment_ticket));
        assertEquals("距上一名30票", text(start, R.id.pop_up_text));
        assertEquals("A组", text(start, R.id.entertainment_group));
        // The title is the round name followed by a fixed suffix.
        assertEquals("第一轮 剩余时间", text(start, R.id.entertainment_title));

        XyEventEndpoints.stopWulin();
        // A second refresh fetches the stopped event.
        view.refresh();
        View stop = view.findViewById(R.id.xy_wuling_stop);
        Session.await(() -> stop.getVisibility() == View.VISIBLE);
        // Once the stop panel shows, the start panel is hidden.
        assertEquals(View.GONE, start.getVisibility());
        assertFalse(text(stop, R.id.entertainment_stop_time).isEmpty());
    }

    @Test
    public void fewVotesShowThePreviewAndARoomOutOfTheEventShowsNothing() throws Exception {
        Room room = new Room("4703", "x4703");
        XyEventEndpoints.joinWulin("4703", "B组", "第一轮", 3600);
        // With 40 votes, the preview panel is expected instead of the start panel, and it shows
        // the count.
        XyEventEndpoints.vote("4703", 40);
        EntertainmentView view = shown(room);
        View preview = view.findViewById(R.id.xy_wuling_preview);
        Session.await(() -> preview.getVisibility() == View.VISIBLE);
        assertEquals("40", text(preview, R.id.xy_entertainment_number));

        // Removing the room from the event makes the next refresh hide the whole view.
        XyEventEndpoints.wulin.remove("4703");
        view.refresh();
        Session.await(() -> view.getVisibility() == View.GONE);
    }

    @Test
    public void anAnswerLandingAfterThePanelLeftTheScreenIsBoundWithoutACrash() throws Exception {
        Room room = new Room("4704", "x4704");
        EntertainmentView view = new EntertainmentView(room.activity);
        room.activity.setContentView(view);
        // The info is parsed from JSON with status st2 and 60 seconds left, skipping any fetch.
        view.showInfo(EntertainmentInfo.parse(new JSONObject().put("status", "st2").put("group", "C组")
                .put("title", "第二轮").put("lefttime", 60)));
        // the panel leaves the screen before the posted answer runs
        room.activity.setContentView(new FrameLayout(room.activity));
        // Runs the posted binding now that the view is off screen. The asserts show it still set
        // the group and title.
        ShadowLooper.idleMainLooper();
        View start = view.findViewById(R.id.xy_wuling_start);
        assertEquals("C组", text(start, R.id.entertainment_group));
        assertEquals("第二轮 剩余时间", text(start, R.id.entertainment_title));
    }
}
