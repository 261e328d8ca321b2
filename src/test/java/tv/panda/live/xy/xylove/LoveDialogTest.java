/*
 * Tests of XYLoveDialog and XYLoveNotifyDialog. The love dialog is a fragment dialog whose task
 * tab and rank tab are switched by xy_love_list_clickview. Its pages are built by a pager, so the
 * views are found by waiting. The data comes from the endpoints: rooms listed in loveTask have the
 * task, and LOVE_GIFT gifts make the rank. The dialog is checked for task progress, the top of the
 * rank, the offer shown to a room without the task, a rebuild after recreation, and the notice's
 * text and OK button.
 */
package tv.panda.live.xy.xylove;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.Rows;

/** Y19 and Y20: the love task and rank tabs, and the love notice. */
@RunWith(RobolectricTestRunner.class)
public class LoveDialogTest {

    /**
     * Runs the pending transactions so the dialog's view exists when the helper returns.
     */
    private static XYLoveDialog open(Room room) throws Exception {
        XYLoveDialog dialog = new XYLoveDialog(room.activity);
        dialog.show(room.activity.getSupportFragmentManager(), "love");
        room.activity.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    /** A view of a page of the dialog's pager, once the pager has made the page. */
    private static View find(View root, int id) throws Exception {
        // The pager makes its pages after the dialog's view, so the lookup is retried until the id
        // appears.
        Session.await(() -> root.findViewById(id) != null);
        return root.findViewById(id);
    }

    @Test
    public void theTaskTabShowsProgressAndTheRankTabTheTopTen() throws Exception {
        Room room = new Room("4701", "x4701");
        XyEndpoints.loveTask.add("4701");
        // Eleven users, 5710 to 5720 and named 真爱0 to 真爱10, send 100 + i each. The largest, 110,
        // is 真爱10's, which is why that name and "110星值" are expected first. The title still reads
        // 10/10 with eleven senders.
        for (int i = 0; i < 11; i++) {
            XyEndpoints.addUser("57" + (10 + i), "真爱" + i, 1);
            XyEndpoints.sendGift("4701", "57" + (10 + i), XyEndpoints.LOVE_GIFT, 100 + i);
        }
        XYLoveDialog dialog = open(room);
        View root = dialog.getView();
        RecyclerView tasks = (RecyclerView) find(root, R.id.xy_love_recycleview);
        // The task list is expected to hold two rows.
        Session.await(() -> tasks.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, root.findViewById(R.id.xy_task_list_page).getVisibility());
        assertEquals("真爱守护（10/10）", Rows.text(tasks, 0, R.id.love_task_title));

        root.findViewById(R.id.xy_love_list_clickview).performClick();
        TextView first = (TextView) find(root, R.id.xy_love_nickname_n1);
        Session.await(() -> first.getText().toString().equals("真爱10"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.xy_love_task_rank_list).getVisibility());
        assertEquals("110星值", ((TextView) root.findViewById(R.id.xy_love_score_n1)).getText().toString());
    }

    @Test
    public void anAnchorWithoutTheTaskIsOfferedItAndAShortRankStaysHidden() throws Exception {
        Room room = new Room("4702", "x4702");
        XyEndpoints.addUser("5730", "唯一", 1);
        XyEndpoints.sendGift("4702", "5730", XyEndpoints.LOVE_GIFT, 100);
        View root = open(room).getView();
        find(root, R.id.xy_task_active_page);
        Session.await(() -> root.findViewById(R.id.xy_task_active_page).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.xy_task_list_page).getVisibility() == View.GONE);
        root.findViewById(R.id.xy_love_list_clickview).performClick();
        find(root, R.id.xy_love_task_rank_list);
        Session.await(() -> root.findViewById(R.id.xy_love_task_rank_list).getVisibility() == View.GONE);
    }

    @Test
    public void anOpenDialogIsRebuiltWithItsActivity() throws Exception {
        Room room = new Room("4704", "x4704");
        XyEndpoints.loveTask.add("4704");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The dialog is shown in a controller-built activity so the activity can be recreated
        // while the dialog is open.
        new XYLoveDialog(controller.get()).show(controller.get().getSupportFragmentManager(), "love");
        controller.get().getSupportFragmentManager().executePendingTransactions();

        // the activity is recreated (a configuration change or a restored process) while the dialog is open
        controller.recreate();
        // The restored dialog is found by its "love" tag and must reload its task rows by itself.
        XYLoveDialog dialog = (XYLoveDialog) controller.get().getSupportFragmentManager().findFragmentByTag("love");
        View root = dialog.getView();
        RecyclerView tasks = (RecyclerView) find(root, R.id.xy_love_recycleview);
        Session.await(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 2);
        root.findViewById(R.id.xy_love_list_clickview).performClick();
        find(root, R.id.xy_love_task_rank_list);
    }

    @Test
    public void theLoveNoticeShowsItsTextUntilOk() throws Exception {
        Room room = new Room("4703", "x4703");
        XYLoveNotifyDialog notice = new XYLoveNotifyDialog(room.activity, "真爱任务已完成");
        // The notice is an ordinary dialog shown with show(), not through a fragment manager.
        notice.show();
        assertEquals("真爱任务已完成", ((TextView) notice.findViewById(R.id.dialog_text)).getText().toString());
        notice.findViewById(R.id.button_ok).performClick();
        // After OK, the latest dialog, which is the notice, is no longer showing.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }
}
