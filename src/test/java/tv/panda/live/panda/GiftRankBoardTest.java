/*
 * Drives the gift rank board activity under Robolectric, with the local web server started and the
 * AppSession static instance cleared before each test. With an anchor logged in and two gifts
 * recorded, the test waits for the asynchronously filled list and checks that the larger sender
 * comes first and the remaining places show the empty-rank text. Without a login, it waits for the
 * list to be hidden and checks that the loading layout is hidden as well.
 */
package tv.panda.live.panda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.WebServer;
import tv.panda.live.panda.giftrank.GiftListBoardActivity;
import tv.panda.session.AppSession;

/** P8, P28: the gift rank board with the stand-in's ranks, padded to ten rows. */
@RunWith(RobolectricTestRunner.class)
public class GiftRankBoardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        // Resets the static field named instance on AppSession, so a login made by an earlier test
        // is not seen by this one.
        Singletons.reset(AppSession.class, "instance");
    }

    private static String name(RecyclerView list, int row) {
        // RecyclerView creates child views only during measure and layout, so a tall exact size is
        // applied before reading; row is the index among laid-out children, which matches the
        // adapter position while the list is unscrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void boardShowsTheWeeksSendersThenEmptyPlaces() throws Exception {
        SettingsTest.loginAnchor(app);
        // Two gifts to room 10001 worth 300 and 900; the board is expected to list the 900 sender
        // above the 300 one.
        RoomEndpoints.recordGift("10001", "61001", "送礼甲", "1", 300);
        RoomEndpoints.recordGift("10001", "61002", "送礼乙", "1", 900);
        GiftListBoardActivity board = Robolectric.setupActivity(GiftListBoardActivity.class);
        RecyclerView[] list = new RecyclerView[1];
        // The adapter fills after a request, so the test waits for exactly 10 items: the two
        // senders plus eight padding places.
        Session.await(() -> (list[0] = board.findViewById(R.id.list)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 10);
        assertEquals("送礼乙", name(list[0], 0));
        assertEquals("送礼甲", name(list[0], 1));
        // Row 2 is the first padded place, showing the rank_empty string rather than a sender.
        assertEquals(app.getString(R.string.rank_empty), name(list[0], 2));
    }

    @Test
    public void boardWithoutALoginShowsTheError() throws Exception {
        GiftListBoardActivity board = Robolectric.setupActivity(GiftListBoardActivity.class);
        // No login was made in this test, so the board cannot load its ranks; it waits for the
        // list to be GONE, then requires the loading layout to exist and also be GONE.
        Session.await(() -> board.findViewById(R.id.list) != null && board.findViewById(R.id.list).getVisibility() == View.GONE);
        assertNotNull(board.findViewById(R.id.layout_loading));
        assertEquals(View.GONE, board.findViewById(R.id.layout_loading).getVisibility());
    }
}
