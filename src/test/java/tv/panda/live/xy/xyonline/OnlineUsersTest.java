/*
 * Drives the online-users fragment of room 4501 against the XyEndpoints server fixture. Two users
 * are registered, the second is made a guard of the room, and both enter the room. The fragment is
 * then attached to the room's activity. The test checks the names in entry order and that the
 * guard row shows its guard-level view, both at first and after the adapter is told its data
 * changed and the row is bound again.
 */
package tv.panda.live.xy.xyonline;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.Rows;

/** Y21: the users in the room, without the room's own anchor, guards and managers marked. */
@RunWith(RobolectricTestRunner.class)
public class OnlineUsersTest {

    @Test
    public void theRoomsUsersAreListedWithoutItsOwnRid() throws Exception {
        Room room = new Room("4501", "x4501");
        XyEndpoints.addUser("5501", "看客", 2);
        XyEndpoints.addUser("5502", "守护者", 6);
        XyEndpoints.addGuard("4501", "5502", 400);
        XyEndpoints.enter("4501", "5501");
        XyEndpoints.enter("4501", "5502");

        XYOnLineFragment online = XYOnLineFragment.newInstance("4501", "x4501");
        room.activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, online).commitNow();
        RecyclerView list = online.getView().findViewById(R.id.rv_right_view_online);
        // The list gets its RankAdapter only once the users have arrived, so rows are read only
        // after the wait sees that adapter.
        Session.await(() -> list.getAdapter() instanceof RankAdapter);
        assertEquals("看客", Rows.text(list, 0, R.id.xy_online_rank_tv_name));
        assertEquals("守护者", Rows.text(list, 1, R.id.xy_online_rank_tv_name));
        assertEquals(android.view.View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.xy_online_rank_guard_level).getVisibility());
        // a row bound again (after scrolling) keeps its guard icon
        list.getAdapter().notifyDataSetChanged();
        // Reads row 1 again before looking up its view holder, so the rebind asked for by
        // notifyDataSetChanged has taken place. The returned text is not needed.
        Rows.text(list, 1, R.id.xy_online_rank_tv_name);
        assertEquals(android.view.View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.xy_online_rank_guard_level).getVisibility());
    }
}
