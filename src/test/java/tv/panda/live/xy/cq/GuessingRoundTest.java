/*
 * Runs rock-paper-scissors rounds through CQGameDialog and GuessingEndpoints while listening on
 * the default EventBus for GuessStartEvent. The test instance registers in setUp and unregisters
 * in tearDown, so started holds only the JSON messages posted during the current test. A round
 * begins with the begin button, waits for the countdown to read 30 or 31, gets a joined user, and
 * plays that user; the result is parsed from the event and checked against the GuessAnimView
 * placed in the activity. Further tests cover a nickname with quotes, restarting a round before
 * anyone joins, and a user's leave removing them from the list opened through StreamingView.
 */
package tv.panda.live.xy.cq;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GuessingEndpoints;
import standin.Session;
import standin.WebServer;
import standin.XyEndpoints;
import tv.panda.live.biz.bean.xycq.XycqUser;
import tv.panda.live.util.FastClickUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.views.GuessAnim.GuessAnimView;
import tv.panda.live.xy.views.GuessAnim.GuessStartEvent;
import tv.panda.live.xy.views.Streaming.StreamingView;

/** Y8: a rock-paper-scissors round the anchor starts, a user joins, the anchor plays the user, the room animates it. */
@RunWith(RobolectricTestRunner.class)
public class GuessingRoundTest {
    /**
     * The subscriber may be called on whichever thread posts, while the test thread polls the
     * list, so a concurrent list is used.
     */
    private final List<String> started = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onStart(GuessStartEvent event) {
        started.add(event.message);
    }

    @Before
    public void setUp() {
        // Registration must come before any round starts, or the result event would be missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops this instance from collecting events posted by later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aRoundEndsInTheResultEventWithBothPicks() throws Exception {
        Room room = new Room("4801", "x4801");
        XyEndpoints.addUser("5801", "猜拳手", 3);
        GuessAnimView anim = new GuessAnimView(room.activity);
        // Starting hidden means the later wait for VISIBLE proves the round itself made the
        // animation appear.
        anim.setVisibility(View.GONE);
        room.activity.setContentView(anim);
        CQGameDialog dialog = new CQGameDialog(room.activity, "x4801");
        dialog.showWithCount(1);
        dialog.findViewById(R.id.btn_xy_cq_game_begin).performClick();
        TextView time = dialog.findViewById(R.id.tv_xy_cq_game_time);
        // Waits for the countdown text to read 30 or 31 before any user joins.
        Session.await(() -> time.getText().toString().matches("3[01]"));
        // User 5801 joins with pick 2, which the result is checked against below.
        GuessingEndpoints.join("4801", "5801", 2);

        // what the room's socket hands StreamingView, which passes it on
        XycqUser user = new XycqUser();
        // The user is built from the same JSON fields the room's socket delivers.
        user.parse(new JSONObject().put("xid", "x5801").put("rid", "5801").put("nickName", "猜拳手").put("userlevel", 3).put("rank", 1));
        // The user list view is awaited because addUser needs it to exist.
        Session.await(() -> dialog.findViewById(R.id.rv_xy_cq_user_list) != null);
        dialog.addUser(user);
        RecyclerView users = dialog.findViewById(R.id.rv_xy_cq_user_list);
        assertEquals(1, users.getAdapter().getItemCount());
        // The height is left unspecified so the list measures to its content before the row is
        // tapped.
        users.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        users.layout(0, 0, 480, users.getMeasuredHeight());
        users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_xy_cq_item_rank_start_act).performClick();

        Session.await(() -> !started.isEmpty());
        JSONObject result = new JSONObject(started.get(0));
        assertEquals("x4801", result.getString("xid"));
        assertEquals(2, result.getJSONObject("player").getInt("pick"));
        // The host's ret is expected to be the player's negated; for example, a player ret of 1
        // pairs with a host ret of -1.
        assertEquals(-result.getJSONObject("player").getInt("ret"), result.getJSONObject("host").getInt("ret"));
        // the room's animation view shows both sides
        Session.await(() -> anim.getVisibility() == View.VISIBLE);
        assertEquals("猜拳手", ((TextView) anim.findViewById(R.id.xy_finger_guessing_use_name)).getText().toString());
    }

    /** Names with quotes reach the room's animation as they are. */
    @Test
    public void aNicknameWithQuotesIsShownAsItIs() throws Exception {
        Room room = new Room("4802", "x4802");
        XyEndpoints.addUser("5802", "小\"猜\"拳", 3);
        GuessAnimView anim = new GuessAnimView(room.activity);
        room.activity.setContentView(anim);
        CQGameDialog dialog = new CQGameDialog(room.activity, "x4802");
        dialog.showWithCount(1);
        dialog.findViewById(R.id.btn_xy_cq_game_begin).performClick();
        TextView time = dialog.findViewById(R.id.tv_xy_cq_game_time);
        Session.await(() -> time.getText().toString().matches("3[01]"));
        GuessingEndpoints.join("4802", "5802", 1);
        // Calls the dialog's item handler directly with the user's xid and rid instead of laying
        // out and tapping a row.
        dialog.onItemClick(null, 0, "x5802", "5802");

        Session.await(() -> !started.isEmpty());
        // Parsing the event with JSONObject succeeding and returning the quotes intact shows the
        // message stayed valid JSON.
        assertEquals("小\"猜\"拳", new JSONObject(started.get(0)).getJSONObject("player").getString("nickName"));
        assertEquals("小\"猜\"拳", ((TextView) anim.findViewById(R.id.xy_finger_guessing_use_name)).getText().toString());
    }

    /** A round started again while it is going carries on, though no one has joined yet. */
    @Test
    public void aReconnectBeforeAnyoneJoinedKeepsTheRound() throws Exception {
        Room room = new Room("4803", "x4803");
        CQGameDialog first = new CQGameDialog(room.activity, "x4803");
        first.showWithCount(0);
        first.findViewById(R.id.btn_xy_cq_game_begin).performClick();
        // Waits until the server holds the round before dismissing, so the second dialog restarts
        // a round that is already running.
        Session.await(() -> GuessingEndpoints.rounds.containsKey("4803"));
        first.dismiss();
        CQGameDialog again = new CQGameDialog(room.activity, "x4803");
        again.showWithCount(0);
        WebServer server = WebServer.start();
        // Requests to /guessing/users are counted before the second begin, so the wait below
        // detects the reload it triggers.
        int loads = server.requestsTo("/guessing/users").size();
        again.findViewById(R.id.btn_xy_cq_game_begin).performClick();
        Session.await(() -> server.requestsTo("/guessing/users").size() > loads);
        // the reload's answer comes within moments
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_xy_cq_game_time_layout).getVisibility());
        // The timer stays shown and so does the empty-list layout, because no one has joined.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_xy_cq_game_no_data_layout).getVisibility());
    }

    /** A user who leaves the round is taken off the anchor's list. */
    @Test
    public void aUserWhoLeavesIsTakenOffTheList() throws Exception {
        // connect is used because the join and the leave must reach the list through the room's
        // messages and StreamingView rather than a direct addUser call; the room is closed at the
        // end.
        Room room = new Room("4804", "x4804").connect();
        XyEndpoints.addUser("5804", "路人", 2);
        StreamingView view = new StreamingView(room.activity);
        // The proxy listener returns null from every method and only gives StreamingView a
        // listener to hold.
        view.setStreamingViewListener((StreamingView.StreamingListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {StreamingView.StreamingListener.class}, (proxy, method, args) -> null));
        room.activity.setContentView(view);
        // the bar takes no tap within half a second of the last one
        Field lastClick = FastClickUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // Setting the static lastClick to -1000 through reflection makes the next tap count as far
        // from the last one.
        lastClick.setLong(null, -1000);
        view.findViewById(R.id.ib_xy_bottom_cq).performClick();
        // The dialog opened by the bottom bar's guessing button is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_xy_cq_game_begin).performClick();
        TextView time = dialog.findViewById(R.id.tv_xy_cq_game_time);
        Session.await(() -> time.getText().toString().matches("3[01]") && dialog.findViewById(R.id.rv_xy_cq_user_list) != null);
        RecyclerView users = dialog.findViewById(R.id.rv_xy_cq_user_list);
        GuessingEndpoints.join("4804", "5804", 3);
        Session.await(() -> users.getAdapter().getItemCount() == 1);

        GuessingEndpoints.leave("4804", "5804");
        // After the leave, the list is expected to drop back to zero rows.
        Session.await(() -> users.getAdapter().getItemCount() == 0);
        room.close();
    }
}
