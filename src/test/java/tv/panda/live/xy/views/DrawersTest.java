/*
 * Checks the live room's left and right drawers. A DrawerLayout is built in code with a content
 * frame, a LeftView at START and a RightView at END. Each drawer view is given the room ids and
 * the DrawerLayout, after one user has sent a gift and entered. The left view's rank is shown and
 * its first row checked. The right drawer is then opened, its online list checked, and its close
 * button clicked. The closing slide is stepped frame by frame until the drawer reports closed.
 */
package tv.panda.live.xy.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.Rows;
import tv.panda.live.xy.views.left.LeftView;
import tv.panda.live.xy.views.right.RightView;
import tv.panda.live.xy.xygrank.XYRankAdapter;
import tv.panda.live.xy.xyonline.RankAdapter;

/** X15: the live room's left drawer shows the gift rank, its right drawer the online users, whose close button shuts it. */
@RunWith(RobolectricTestRunner.class)
public class DrawersTest {

    @Test
    public void theDrawersShowTheRankAndTheUsersAndTheRightOneCloses() throws Exception {
        Room room = new Room("4891", "x4891");
        XyEndpoints.addUser("5891", "送礼人", 3);
        XyEndpoints.sendGift("4891", "5891", "1", 100);
        XyEndpoints.enter("4891", "5891");
        DrawerLayout drawers = new DrawerLayout(room.activity);
        // The child with no gravity is DrawerLayout's content view. The two children added with
        // START and END gravity below become the drawers.
        drawers.addView(new FrameLayout(room.activity), new DrawerLayout.LayoutParams(-1, -1));
        LeftView left = new LeftView(room.activity);
        RightView right = new RightView(room.activity);
        drawers.addView(left, new DrawerLayout.LayoutParams(400, -1, Gravity.START));
        drawers.addView(right, new DrawerLayout.LayoutParams(400, -1, Gravity.END));
        room.activity.setContentView(drawers);
        // Each drawer view gets the DrawerLayout so its own controls can close it.
        left.setRid(room.rid);
        left.setDrawerLayout(drawers);
        right.setRid(room.rid);
        right.setXid(room.xid);
        right.setDrawerLayout(drawers);

        // what StreamActivity does once a drawer has opened
        left.showRankFragment(true);
        // Runs the work the fragment switch posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rank = left.findViewById(R.id.left_view_rank_recycler_view);
        // The adapter's type shows which list has been bound, so the wait is for a XYRankAdapter
        // to be attached.
        Session.await(() -> rank.getAdapter() instanceof XYRankAdapter);
        assertEquals("送礼人", Rows.text(rank, 0, R.id.xy_rank_tv_name));

        // Opening without animation makes isDrawerOpen true at once.
        drawers.openDrawer(Gravity.END, false);
        right.showOnlineFragment(true);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView online = right.findViewById(R.id.rv_right_view_online);
        Session.await(() -> online.getAdapter() instanceof RankAdapter);
        assertEquals("送礼人", Rows.text(online, 0, R.id.xy_online_rank_tv_name));
        assertTrue(drawers.isDrawerOpen(Gravity.END));
        right.findViewById(R.id.rl_right_view_close_layout).performClick();
        // No real frames drive the slide, so each of the 30 steps advances the looper 20 ms and
        // calls computeScroll. That covers 600 ms of closing.
        for (int frame = 0; frame < 30; frame++) { // the frames of the closing slide
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawers.computeScroll();
        }
        assertFalse(drawers.isDrawerOpen(Gravity.END));
    }
}
