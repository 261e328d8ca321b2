/*
 * Tests anchor PK, its rank list and game-area PK against the local web server, with rooms 3101
 * and 3102 added in setUp. PkController and GamePKRequestManager are singletons whose static
 * instance fields are reset, and PkEndpoints.pending is cleared, so listeners and applications
 * from earlier tests do not carry over. Callbacks append tagged Object arrays to heard, and
 * await(tag) waits for one with that tag and removes it. Session.login switches which anchor the
 * next requests are made as, so one test can play both sides of a PK.
 */
package tv.panda.live.panda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.PkEndpoints;
import standin.RoomEndpoints;
import standin.Session;
import standin.Singletons;
import standin.WebServer;
import tv.panda.live.biz.bean.rtc.RtcUser;
import tv.panda.live.biz2.model.Pk.PkStateModel;
import tv.panda.live.biz2.model.gamepk.GamePKRankModel;
import tv.panda.live.biz2.model.gamepk.GamePkModel;
import tv.panda.live.biz2.model.gamepk.GamePKSearchUserInfoModel;
import tv.panda.live.biz2.model.gamepk.GamePKUserInfo;
import tv.panda.live.panda.gamepk.listener.GamePKAutoCommandListener;
import tv.panda.live.panda.gamepk.listener.GamePKCommandListener;
import tv.panda.live.panda.gamepk.listener.GamePKUserActionListener;
import tv.panda.live.panda.gamepk.listener.GamePKRankListener;
import tv.panda.live.panda.gamepk.manager.GamePKRequestManager;
import tv.panda.live.panda.pk.callback.PkCallback;
import tv.panda.live.panda.pk.callback.PkStatusCallback;
import tv.panda.live.panda.pk.request.PkController;
import tv.panda.live.panda.pk.request.PkRankLoader;
import tv.panda.live.panda.pk.view.PKRankList;

/** P24, P25, P26: anchor PK, its top list and the game-area PK, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry starts with a tag string, followed by the callback values Heard keeps; index 1 is
     * the success flag except for "stopping".
     */
    private final List<Object[]> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        WebServer.start();
        Singletons.reset(PkController.class, "instance");
        Singletons.reset(GamePKRequestManager.class, "sInstance");
        RoomEndpoints.addRoom("3101", "53101", "擂主甲");
        RoomEndpoints.addRoom("3102", "53102", "挑战乙");
        PkEndpoints.pending.clear();
    }

    /** A PkCallback and PkStatusCallback that keeps what it hears. */
    private final class Heard implements PkCallback, PkStatusCallback {
        private void add(Object... values) {
            heard.add(values);
        }

        public void onApplyPkResult(boolean success, String msg, boolean isApplyPk) { add("apply", success, msg); }
        public void onApplyPkWithUserResult(boolean success, String msg, boolean isApplyPk, RtcUser user) { add("applyWithUser", success, msg); }
        public void onCancelPkResult(boolean success, String msg) { add("cancel", success, msg); }
        public void onAcceptPkResult(boolean success, String msg) { add("accept", success, msg); }
        public void onAcceptPkUserResult(boolean success, String msg, RtcUser user) { add("acceptUser", success, msg); }
        public void onInvitePkResult(RtcUser user, boolean success, String msg) { add("invite", success, msg); }
        public void onRefusePkResult(RtcUser user, boolean success, String msg) { add("refuse", success, msg); }
        public void onRejectPkResult(RtcUser user, boolean success, String msg) { add("reject", success, msg); }
        public void onSearchResult(boolean success, List<RtcUser> users, String msg) { add("search", success, users); }
        public void onPkStopStateChanged(boolean stopping, String msg) { add("stopping", stopping); }
        public void onSetPkAutoResult(boolean success, String msg) { add("auto", success, msg); }
        public void onQueryPkStatusResult(boolean success, String msg) { add("status", success, msg); }
        public void onPkStateResult(boolean success, String msg, PkStateModel state) { add("state", success, state); }
    }

    /**
     * Each poll scans the whole list and keeps the last match, so the newest entry with the tag is
     * returned; removing it means a second await on the same tag waits for a new callback, and
     * remove(Object) compares arrays by identity, so only that entry goes.
     */
    private Object[] await(String what) throws InterruptedException {
        Object[][] found = new Object[1][];
        Session.await(() -> {
            for (Object[] values : heard) {
                if (values[0].equals(what)) {
                    found[0] = values;
                }
            }
            return found[0] != null;
        });
        heard.remove(found[0]);
        return found[0];
    }

    @Test
    public void applyingIsSeenPendingByTheOtherAnchor() throws Exception {
        Heard callback = new Heard();
        PkController.getInstance().setPkCallback(callback);
        PkController.getInstance().setPkStatusCallback(callback);
        // The owner is taken once and reused across logins; which anchor a request is made as
        // follows the latest Session.login.
        Session.Owner owner = Session.owner();

        Session.login(app, "3102");
        PkController.getInstance().applyPk(owner, true);  // opens the room to PK
        assertEquals(true, await("apply")[1]);
        Session.login(app, "3101");
        // As 3101, the keyword matches 擂主甲 only in name… no: it matches 挑战乙, the one room opened
        // to PK above, so exactly one user is found.
        PkController.getInstance().searchPkByKeyword(app, "挑战");
        @SuppressWarnings("unchecked")
        List<RtcUser> found = (List<RtcUser>) await("search")[2];
        assertEquals(1, found.size());
        // The accept targets the found user's toRid, so the application is recorded against 3102.
        PkController.getInstance().acceptPk(owner, found.get(0).toRid);
        assertEquals(true, await("accept")[1]);

        Session.login(app, "3102");
        // Back as 3102, the queried state lists 3101 first among applicants.
        PkController.getInstance().queryPkState(owner, "3102");
        PkStateModel state = (PkStateModel) await("state")[2];
        assertEquals("3101", state.data.getAsJsonObject().getAsJsonArray("applicants").get(0).getAsString());
    }

    @Test
    public void refusedCommandsReachTheCallbackWithTheServersMessage() throws Exception {
        Heard callback = new Heard();
        PkController.getInstance().setPkCallback(callback);
        Session.login(app, "3101");
        // an application to an unknown room is refused
        PkController.getInstance().acceptPk(Session.owner(), "9999");
        Object[] accept = await("accept");
        assertEquals(false, accept[1]);
        // The failure message is the server's own text, passed through unchanged to the callback.
        assertEquals("unknown room 9999", accept[2]);
        // a search for a room that is not open to PK finds nobody
        PkController.getInstance().searchPkByRoomId(app, "3102");
        assertTrue(((List<?>) await("search")[2]).isEmpty());
    }

    @Test
    public void rankListShowsTheTopOrTheError() throws Exception {
        // Records a played PK between 3101 and 3102 before loading, so the rank has an entry
        // naming 擂主甲.
        PkEndpoints.play("3101", "3102", "3101");
        Session.login(app, "3101");
        PKRankList list = new PKRankList(app);
        new PkRankLoader(list).loadPkRank(app);
        LinearLayout rows = list.findViewById(R.id.ll_pk_rank_items);
        Session.await(() -> rows.getChildCount() > 0);
        boolean listed = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The check ORs over every row, so the name may appear at any position.
            listed |= ((TextView) rows.getChildAt(i)).getText().toString().contains("擂主甲");
        }
        assertTrue(listed);

        // With an unknown anchor the same view shows non-empty error text, and the rows from the
        // first load are removed.
        Session.login(app, "9999");  // not an anchor the server knows
        new PkRankLoader(list).loadPkRank(app);
        TextView error = list.findViewById(R.id.tv_pk_rank_error);
        Session.await(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(error.getText().toString().isEmpty());
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void gamePkSendInviteIsAnApplicationTheRivalCanAccept() throws Exception {
        GamePKRequestManager manager = GamePKRequestManager.getInstance();
        // Only the callbacks this test checks record anything; the rest are left empty.
        manager.setCommandListener(new GamePKCommandListener() {
            public void commandResult(boolean success, String msg) { }
            public void inviteResult(GamePKUserInfo user, boolean success, String msg) { heard.add(new Object[]{"invite", success, msg}); }
            public void searchResult(boolean success, GamePKSearchUserInfoModel result, String msg) { }
        });
        manager.setUserActionListener(new GamePKUserActionListener() {
            public void acceptResult(GamePKUserInfo user, boolean success, String msg) { heard.add(new Object[]{"accept", success, msg}); }
            public void rejectResult(GamePKUserInfo user, boolean success, String msg) { }
        });
        Session.login(app, "3101");
        // As 3101, an invite to 3102 is stored so that 3102 can accept it after switching login.
        manager.sendInvite(Session.owner(), "3102", null);
        assertEquals(true, await("invite")[1]);
        Session.login(app, "3102");
        manager.acceptInvite(Session.owner(), "3101", null);
        assertEquals(true, await("accept")[1]);
    }

    @Test
    public void gamePkInviteAndRank() throws Exception {
        GamePKRequestManager manager = GamePKRequestManager.getInstance();
        manager.setCommandListener(new GamePKCommandListener() {
            public void commandResult(boolean success, String msg) { heard.add(new Object[]{"command", success, msg}); }
            public void inviteResult(GamePKUserInfo user, boolean success, String msg) { }
            public void searchResult(boolean success, GamePKSearchUserInfoModel result, String msg) { }
        });
        manager.setUserActionListener(new GamePKUserActionListener() {
            public void acceptResult(GamePKUserInfo user, boolean success, String msg) { heard.add(new Object[]{"accept", success, msg}); }
            public void rejectResult(GamePKUserInfo user, boolean success, String msg) { }
        });
        Session.login(app, "3101");
        manager.fetchCommand(Session.owner(), 3102);  // invites anchor 3102
        assertEquals(true, await("command")[1]);

        Session.login(app, "3102");
        // As 3102, the game PK model must mention 3101, the anchor who sent the invite.
        manager.fetchGamePkModel(Session.owner(), "3102", (success, msg, result) -> heard.add(new Object[]{"model", success, result}));
        Object[] seen = await("model");
        assertEquals(true, seen[1]);
        assertTrue(((GamePkModel) seen[2]).data.toString().contains("3101"));
        manager.acceptInvite(Session.owner(), "3101", null);
        assertEquals(true, await("accept")[1]);

        // 3101 gets the gifts and wins when the PK ends; the rank lists the winner
        RoomEndpoints.recordGift("3101", "60001", "观众", "1", 500);
        // Only cancelPkResult records, under the tag "end" with the cancelled flag at index 2,
        // which the test requires to be true.
        manager.fetchDefaultCommand(Session.owner(), new GamePKAutoCommandListener() {
            public void randomPkResult(boolean success, String msg, boolean matched) { }
            public void cancelPkResult(boolean success, String msg, boolean cancelled) { heard.add(new Object[]{"end", success, cancelled}); }
        });
        assertEquals(true, await("end")[2]);
        GamePKRankModel[] rank = new GamePKRankModel[1];
        // The listener is set before fetchRank, and the one-element array carries the model out of
        // the callback for the wait.
        manager.setRankListener(new GamePKRankListener() {
            public void onRankLoaded(GamePKRankModel model) { rank[0] = model; }
            public void onRankFailed() { }
        });
        manager.fetchRank(Session.owner());
        Session.await(() -> rank[0] != null);
        // Checks the raw rank data for a rid entry of 3101, the anchor that received the gift.
        assertTrue(rank[0].data.toString().contains("\"rid\":\"3101\""));

        // a failed request is reported as a failure
        manager.fetchGamePkModel(Session.owner(), "9999", (success, msg, result) -> heard.add(new Object[]{"model", success, msg}));
        seen = await("model");
        assertEquals(false, seen[1]);
        assertEquals("unknown room 9999", seen[2]);
    }
}
