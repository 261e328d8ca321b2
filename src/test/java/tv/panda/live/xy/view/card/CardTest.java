/*
 * Checks the audience and anchor cards and the room manager list. Each test instance registers on
 * EventBus, so every CardInfo posted lands in tips, and tests can assert the messages the cards
 * report. audience() opens an audience card through CardMgr and waits until its gag and appoint
 * buttons are enabled and its nickname has loaded. The first test goes through gag, reopen,
 * appoint, reopen, and then cancels the manager from RoomManagerDialog. It checks
 * XyEndpoints.gagged and managers at each step. The other tests check a refused appointment and
 * the anchor's own card.
 */
package tv.panda.live.xy.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.util.FastClickUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.manager.RoomManagerDialog;

/** X12 and X13: the audience and anchor cards (gag, room manager) and the room manager list. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
    /**
     * Delivery may come on a thread other than the one polling tips, so the list tolerates
     * concurrent adds and reads.
     */
    private final List<String> tips = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onTip(CardInfo info) {
        tips.add(info.content);
    }

    @Before
    public void setUp() throws Exception {
        // the last tap of an earlier test is on another clock
        java.lang.reflect.Field lastClick = FastClickUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // Registering here and unregistering in tearDown keeps only the running test's instance
        // receiving tips.
        EventBus.getDefault().register(this);
        CardMgr.getInstance().clear();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the audience card of rid and waits until its gag and role buttons are ready. */
    private static Dialog audience(Room room, String rid) throws Exception {
        // Runs queued main-thread work and moves the clock on a second before the card is
        // requested.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        CardMgr.getInstance().showCard(room.activity, CardMgr.CardType.TYPE_AUDIENCE, rid);
        Dialog card = ShadowDialog.getLatestDialog();
        // Both buttons enabled and a non-empty nickname are taken as the sign that the card's data
        // has arrived.
        Session.await(() -> card.findViewById(R.id.tv_jinyan).isEnabled() && card.findViewById(R.id.tv_renming).isEnabled()
                && !text(card, R.id.tv_nickname).isEmpty());
        return card;
    }

    @Test
    public void anAudienceCardGagsAUserAndMakesItAManagerThatTheListRemoves() throws Exception {
        Room room = new Room("4301", "x4301");
        XyEndpoints.addUser("5301", "观众甲", 4);
        Dialog card = audience(room, "5301");
        assertEquals("观众甲", text(card, R.id.tv_nickname));
        assertEquals("(ID: 5301)", text(card, R.id.tv_user_id));

        card.findViewById(R.id.tv_jinyan).performClick();
        // Waits both for the gag to be recorded for x4301 and for the card to be dismissed. The
        // empty-set default avoids a null before any gag exists.
        Session.await(() -> XyEndpoints.gagged.getOrDefault("x4301", java.util.Set.of()).contains("5301") && !card.isShowing());
        Dialog gagged = audience(room, "5301");
        // the card is the same dialog, shown again: its buttons are ready before the new gag state lands
        Session.await(() -> text(gagged, R.id.tv_jinyan).equals("取消禁言"));

        gagged.findViewById(R.id.tv_renming).performClick();
        Session.await(() -> tips.contains("任命房管成功"));
        // Exactly one manager, 5301, is expected for the room.
        assertEquals(List.of("5301"), XyEndpoints.managers.get("x4301"));
        Dialog manager = audience(room, "5301");
        // The reopened card's role label reflects the new manager status.
        Session.await(() -> text(manager, R.id.tv_role).equals("房管"));

        RoomManagerDialog managers = new RoomManagerDialog(room.activity, "x4301");
        managers.show();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RecyclerView list = managers.findViewById(R.id.xy_manager_rv);
        // The dialog loads the list after it shows, so the row count is polled.
        Session.await(() -> list.getAdapter().getItemCount() == 1);
        // Measuring 480 wide with an unspecified height and laying out makes the RecyclerView
        // create its view holders. Without this, findViewHolderForAdapterPosition has nothing to
        // return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("观众甲", ((TextView) row.findViewById(R.id.xy_rank_mn_name_tv)).getText().toString());
        row.findViewById(R.id.xy_mn_cancel_btn).performClick();
        // Cancelling has to empty both the recorded manager list and the adapter.
        Session.await(() -> XyEndpoints.managers.get("x4301").isEmpty() && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aManagerCommandForAnotherRoomIsRefusedAndTold() throws Exception {
        Room room = new Room("4302", "x4302");
        XyEndpoints.addUser("5302", "观众乙", 1);
        Dialog card = audience(room, "5302");
        // Switching the session user's xid makes the appoint command target x9999. The expected
        // message carries the error text and code 5, and no manager entry is created for that
        // room.
        tv.panda.session.AppSession.getInstance().getUserInfo().xid = "x9999";
        card.findViewById(R.id.tv_renming).performClick();
        Session.await(() -> !tips.isEmpty());
        assertEquals("not the anchor of x9999（错误码 5）", tips.get(0));
        assertFalse(XyEndpoints.managers.containsKey("x9999"));
    }

    @Test
    public void theAnchorCardShowsTheAnchorAndItsFans() throws Exception {
        Room room = new Room("4303", "x4303");
        XyEndpoints.addUser("5303", "粉丝", 1);
        XyEndpoints.addFan("4303", "5303");
        // TYPE_ANCHOR_SELF is opened with the room's own rid.
        CardMgr.getInstance().showCard(room.activity, CardMgr.CardType.TYPE_ANCHOR_SELF, "4303");
        Dialog card = ShadowDialog.getLatestDialog();
        Session.await(() -> text(card, R.id.tv_nickname).equals("主播4303"));
        // One fan was added for this anchor, so the count reads 1.
        assertEquals("1", text(card, R.id.tv_fans_count));
        assertTrue(card.isShowing());
    }
}
