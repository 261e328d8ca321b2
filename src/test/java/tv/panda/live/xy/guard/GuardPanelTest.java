/*
 * Checks the guard panel, the full guard list and the guard badge lookup by driving them the way
 * the live room does. open() creates a GuardPopWindow and fetches the room's guards through XYBiz.
 * Only in the success callback does it show the panel and pass it the count and the list, and it
 * blocks until that callback has run. The first two tests seed 13 guards, or none, through
 * XyEndpoints. They check the panel's grid, totals and arrow, then click the list entry and check
 * the GuardListDialog rows. The third test loads the config through XYBiz before it resolves badge
 * keys with GuardIconUtil.
 */
package tv.panda.live.xy.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.guard.guardlist.GuardListDialog;
import tv.panda.live.xy.guard.guardlist.GuardPopWindow;

/** X14 and Y10, Y11: the guard panel the guard button opens, with its pages and badge, the full guard list it opens; and Y12, the badge lookup. */
@RunWith(RobolectricTestRunner.class)
public class GuardPanelTest {

    /** What StreamActivity does on its guard button: the room's guards into a new panel. */
    private static GuardPopWindow open(Room room) throws Exception {
        // Both -2 values are ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes itself to its
        // content.
        GuardPopWindow panel = GuardPopWindow.create(room.activity, -2, -2, room.xid, "https://m.app.example/guard.html");
        // A one-element array lets the anonymous callback set a flag that this method reads,
        // because captured locals must be effectively final.
        boolean[] shown = new boolean[1];
        XYBiz.getInstance().getHostGuardList(room.app, "guardList", room.rid, new XYBiz.GuardListCallback() {
            @Override
            public void onSuccess(int count, List<XYBiz.GuardItem> guards) {
                panel.showAtLocation(room.activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                panel.showGuards(count, guards);
                shown[0] = true;
            }

            @Override
            public void onFailure(String errno, String errmsg) {
            }
        });
        // Blocks until onSuccess has run, so the panel this returns is already showing and filled.
        Session.await(() -> shown[0]);
        return panel;
    }

    /**
     * The id must name a TextView, or the cast throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void thePanelPagesTheGuardsAndItsListShowsEachGuard() throws Exception {
        Room room = new Room("4201", "x4201");
        // The loop adds users 5210 to 5222 ("52" + 10 is 5210). The first gets score 400 and the
        // other twelve get 30, so one guard tops the panel.
        for (int i = 0; i < 13; i++) {
            XyEndpoints.addUser("52" + (10 + i), "守护" + i, 2);
            XyEndpoints.addGuard("4201", "52" + (10 + i), i == 0 ? 400 : 30);
        }
        // Puts the 400-score guard into the room before the panel opens.
        XyEndpoints.enter("4201", "5210");
        View panel = open(room).getContentView();
        GridView grid = panel.findViewById(R.id.dataView);
        // The grid holds 12 cells for 13 guards, so the thirteenth lands past the first page. That
        // is why the right arrow has to be visible.
        assertEquals(12, grid.getAdapter().getCount());
        // The topmost value can fill in after the panel shows, so it is polled rather than read
        // once.
        Session.await(() -> text(panel, R.id.tv_guard_hero_topmost).equals("400"));
        assertEquals("13", text(panel, R.id.tv_guard_hero_total));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rightArrow).getVisibility());

        panel.findViewById(R.id.tv_list).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof GuardListDialog);
        RecyclerView rows = list.findViewById(R.id.rv_hero_list);
        // The dialog's adapter can be attached after its own fetch, so the wait checks that it is
        // not null before counting rows. Unlike the grid, the list holds all 13 guards.
        Session.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 13);
        assertEquals("13", text(list.getWindow().getDecorView(), R.id.tv_guard_hero_list_total));
    }

    @Test
    public void anEmptyGuardListShowsTheEmptyTipAndAnEmptyList() throws Exception {
        Room room = new Room("4202", "x4202");
        View panel = open(room).getContentView();
        // With no guards seeded, the empty tip shows. The grid still reports 12 cells, as it did
        // for 13 guards.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.emptyTips).getVisibility());
        assertEquals(12, ((GridView) panel.findViewById(R.id.dataView)).getAdapter().getCount());

        panel.findViewById(R.id.tv_list).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView rows = list.findViewById(R.id.rv_hero_list);
        // Waits only for the adapter to be attached, then expects it to have zero rows.
        Session.await(() -> rows.getAdapter() != null);
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void aBadgeKeyTakesTheConfiguredUrlOrTheBundledIcon() throws Exception {
        Room room = new Room("4203", "x4203");
        // The key is set before getConfig so the fetched config carries it. The await below makes
        // the lookup run after the callback.
        XyEndpoints.config.put("guardroom1", "https://images.example/guard/room1.png");
        boolean[] loaded = new boolean[1];
        XYBiz.getInstance().getConfig(room.app, "getXYConfig", new XYBiz.ConfigCallback() {
            @Override
            public void onSuccess(android.support.v4.util.ArrayMap<String, String> data) {
                loaded[0] = true;
            }

            @Override
            public void onFailure(String errno, String errmsg) {
            }
        });
        Session.await(() -> loaded[0]);
        assertEquals("https://images.example/guard/room1.png", GuardIconUtil.resolveLevelUrl(room.app, "guardroom1"));
        // A key missing from the config resolves to null rather than to a fallback URL.
        assertEquals(null, GuardIconUtil.resolveLevelUrl(room.app, "guardroom2"));
        // The small-icon lookup takes a user-level key and returns a bundled drawable id, with no
        // config needed.
        assertEquals(R.drawable.pl_libxy_xy_guard_small_year_icon, GuardIconUtil.getSmallIconRes("guarduser2"));
    }
}
