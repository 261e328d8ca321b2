/*
 * Tests of XYGiftRankFullScreenFragment. It hosts XYRankFragment pages told apart by their
 * "position" argument: 0 for day, 1 for week and 2 for total. The week and total tabs are selected
 * by clicks. Gifts are recorded through sendGift, and through giftSentBefore with a time offset.
 * The tests assert each page's order and summed star values, a rebuild after the activity is
 * recreated, and the empty view of a room with no gifts.
 */
package tv.panda.live.xy.xygrank;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;

/** Y15: the day, week and total gift ranks of a room, from the gifts sent into it. */
@RunWith(RobolectricTestRunner.class)
public class GiftRankTest {

    /**
     * Polls the child fragments until one has the asked position. The single-element array lets
     * the lambda hand its result out. If several match, the last one found wins.
     */
    private static XYRankFragment page(XYGiftRankFullScreenFragment rank, int index) throws Exception {
        XYRankFragment[] found = new XYRankFragment[1];
        Session.await(() -> {
            for (Fragment child : rank.getChildFragmentManager().getFragments()) {
                if (child.getArguments().getInt("position") == index) {
                    found[0] = (XYRankFragment) child;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Measures the list at 480 px wide and up to 4000 px tall, then lays it out so view holders
     * exist. Without this, findViewHolderForAdapterPosition returns null and the cast chain
     * throws.
     */
    private static String row(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void dayWeekAndTotalRanksAddUpTheGiftsOfTheirPeriod() throws Exception {
        Room room = new Room("4101", "x4101");
        XyEndpoints.addUser("5101", "甲", 3);
        XyEndpoints.addUser("5102", "乙", 5);
        // Worked sums from these gifts. Day: 甲 has 100 + 50 = 150 and 乙 has 300, so 乙 leads. Week
        // adds the gift at offset 3: 甲 has 1150 and 乙 300, so 甲 leads. Total also adds the gift at
        // offset 30: 乙 has 5300, so 乙 leads.
        XyEndpoints.sendGift("4101", "5101", "1", 100);
        XyEndpoints.sendGift("4101", "5102", "1", 300);
        XyEndpoints.sendGift("4101", "5101", "1", 50);
        XyEndpoints.giftSentBefore("4101", "5101", "1", 1000, 3);
        XyEndpoints.giftSentBefore("4101", "5102", "1", 5000, 30);

        XYGiftRankFullScreenFragment rank = XYGiftRankFullScreenFragment.newInstance("4101");
        // commitNow attaches the fragment synchronously, so its child pages can be searched right
        // away.
        room.activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rank).commitNow();
        RecyclerView day = page(rank, 0).recyclerView;
        Session.await(() -> day.getAdapter() instanceof XYRankAdapter);
        assertEquals(2, day.getAdapter().getItemCount());
        assertEquals("乙", row(day, 0, R.id.xy_rank_tv_name));
        assertEquals("300星值", row(day, 0, R.id.xy_rank_tv_contribution_stars));
        assertEquals("150星值", row(day, 1, R.id.xy_rank_tv_contribution_stars));

        rank.getView().findViewById(R.id.ll_xy_gift_rank_week).performClick();
        RecyclerView week = page(rank, 1).recyclerView;
        Session.await(() -> week.getAdapter() instanceof XYRankAdapter);
        assertEquals("甲", row(week, 0, R.id.xy_rank_tv_name));
        assertEquals("1150星值", row(week, 0, R.id.xy_rank_tv_contribution_stars));

        rank.getView().findViewById(R.id.ll_xy_gift_rank_whole).performClick();
        RecyclerView total = page(rank, 2).recyclerView;
        Session.await(() -> total.getAdapter() instanceof XYRankAdapter);
        assertEquals("乙", row(total, 0, R.id.xy_rank_tv_name));
        assertEquals("5300星值", row(total, 0, R.id.xy_rank_tv_contribution_stars));
    }

    @Test
    public void aRankScreenRebuiltWithItsActivityLoadsItsDayPageAndItsTabs() throws Exception {
        Room room = new Room("4103", "x4103");
        XyEndpoints.addUser("5103", "丙", 4);
        XyEndpoints.sendGift("4103", "5103", "1", 200);
        // The Room supplies the endpoints. The fragment goes into a separate activity built by an
        // ActivityController, which can recreate it.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, XYGiftRankFullScreenFragment.newInstance("4103"), "rank").commitNow();
        // Waits until the page at position 1 exists, so the fragment has built its pages before
        // the activity is torn down.
        page((XYGiftRankFullScreenFragment) controller.get().getSupportFragmentManager().findFragmentByTag("rank"), 1);

        // the activity is recreated (a configuration change or a restored process): the pages come back by themselves
        controller.recreate();
        // After recreation, the fragment is found again by its tag in the new activity's manager.
        // Its day page and week tab must work without the test re-adding anything.
        XYGiftRankFullScreenFragment rank = (XYGiftRankFullScreenFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("rank");
        RecyclerView day = page(rank, 0).recyclerView;
        Session.await(() -> day.getAdapter() instanceof XYRankAdapter);
        assertEquals("200星值", row(day, 0, R.id.xy_rank_tv_contribution_stars));

        rank.getView().findViewById(R.id.ll_xy_gift_rank_week).performClick();
        RecyclerView week = page(rank, 1).recyclerView;
        Session.await(() -> week.getAdapter() instanceof XYRankAdapter);
        assertEquals("丙", row(week, 0, R.id.xy_rank_tv_name));
    }

    @Test
    public void aRoomWithoutGiftsShowsTheEmptyViewAfterTenPlaceholders() throws Exception {
        // The placeholder factory returns exactly as many items as it is asked for.
        assertEquals(10, RankListFactory.createPlaceholderList(10).size());
        Room room = new Room("4102", "x4102");
        XYGiftRankFullScreenFragment rank = XYGiftRankFullScreenFragment.newInstance("4102");
        room.activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rank).commitNow();
        XYRankFragment day = page(rank, 0);
        Session.await(() -> day.recyclerView.getVisibility() == View.GONE);
        // The empty view is expected as the second child of the page's root and must be a
        // TextView, or the cast below throws.
        View empty = ((ViewGroup) day.getView()).getChildAt(1);
        assertEquals("暂无数据", ((TextView) empty).getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
