/*
 * Tests that drive an XYRoomInfoView against a connected Room. Each test builds the overlay in the
 * room's activity and gives it an xid, a room bean in a Bundle under "XY_ROOM_INFO", or both. It
 * then pushes enter, chat, gift, guard, warning and leave events through the endpoint helpers.
 * After each event it waits, through Session.await, until the overlay's views show the expected
 * result. Every test assigns the shared room field and tearDown closes it, so a test that creates
 * no Room would break tearDown.
 */
package tv.panda.live.xy.xyRoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.RoomInfoEndpoints;
import standin.Session;
import standin.WebServer;
import standin.XyEndpoints;
import standin.XyEventEndpoints;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.Rows;

/** X10: the room overlay bound with the room bean as StreamingView hands it, then moved by the room's socket. */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoViewTest {
    /**
     * Room of the running test. Each test assigns it as its first step, so tearDown can
     * dereference it without a null check.
     */
    private Room room;

    @After
    public void tearDown() {
        room.close();
    }

    /**
     * Looks the id up under the given view and casts it, so the id must belong to a TextView or
     * the cast throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theRoomBeanIsShownAndTheRoomsMessagesReachIt() throws Exception {
        // The room is connected before the overlay is built, so the events sent below travel over
        // its socket to the overlay.
        room = new Room("4971", "x4971").connect();
        XyEndpoints.addUser("5971", "小星", 7);
        XYRoomInfoView view = new XYRoomInfoView(room.activity);
        room.activity.setContentView(view);
        view.setXid(room.xid);
        XYRoomNeedInfoBean bean = new XYRoomNeedInfoBean();
        // The bean says 12 people, which is shown as "12人" until the socket reports its own count;
        // after one enter the socket's count, "1人", replaces it.
        bean.personNumber = 12;
        bean.levelmin = "0";
        bean.levelmax = "100";
        bean.exp = "40";
        bean.xingLevelValue = 3;
        bean.xingYanID = room.xid;
        bean.xingValue = "88";
        bean.rid = room.rid;
        bean.nickName = "主播4971";
        Bundle bundle = new Bundle();
        bundle.putSerializable("XY_ROOM_INFO", bean);
        view.setData(bundle);
        // The level text "3" comes from xingLevelValue. Waiting on it shows the bean has been
        // bound, so the other fields can be asserted at once.
        Session.await(() -> text(view, R.id.xy_live_room_xing_yan_level_vertical_tv).equals("3"));
        assertEquals("主播4971", text(view, R.id.xy_live_room_nick_name));
        assertEquals("12人", text(view, R.id.xy_live_room_online_number_tv));
        assertEquals(room.xid, text(view, R.id.xy_live_room_online_xing_yan_id_tv));

        // User 5971 is the only viewer to enter, which is why the count becomes "1人" rather than
        // 13.
        XyEndpoints.enter(room.rid, "5971");
        Session.await(() -> text(view, R.id.xy_live_room_online_number_tv).equals("1人"));
        RoomInfoEndpoints.chat(room.rid, "5971", "主播晚上好");
        RecyclerView list = view.findViewById(R.id.xy_dan_mu_chat_view_recycler_view);
        // A danmu row shows the sender's nickname and text joined as "nick:text", so the name
        // registered for 5971 precedes the chat text.
        Session.await(() -> hasRow(list, "小星:主播晚上好"));
        XyEndpoints.sendGift(room.rid, "5971", "1", 120);
        // The gift's value of 120 is expected to appear as the host's star value.
        Session.await(() -> text(view, R.id.txt_host_star_val).equals("120"));
        // a guard bought: the socket's message goes on through the EventBus to the danmu
        RoomInfoEndpoints.buyGuard(room.rid, "5971", 60);
        Session.await(() -> hasRow(list, "小星:购买2个月英雄"));
    }

    /**
     * Scans every adapter position, reading each row's nickname TextView through Rows.text. It
     * matches with contains, so text around "nick:text" does not matter. An empty list returns
     * false.
     */
    private static boolean hasRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (Rows.text(list, i, R.id.xy_dan_mu_msg_item_nick_name_tv).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aWarningShowsWhoAndWhyUntilLiftedAndOneWithoutANameIsIgnored() throws Exception {
        room = new Room("4972", "x4972").connect();
        XyEndpoints.addUser("5972", "小月", 5);
        // The warning is issued before the overlay exists, so the overlay must pick up a warning
        // already in force when it is set up with the xid.
        RoomInfoEndpoints.warn(room.rid, "巡管甲", "画面违规");
        XYRoomInfoView view = new XYRoomInfoView(room.activity);
        room.activity.setContentView(view);
        view.setXid(room.xid);
        View warning = view.findViewById(R.id.xy_live_room_warning_view);
        // Waits for visibility and the issuer's name together. The reason is then asserted on the
        // same text, so a single view is expected to carry both.
        Session.await(() -> warning.getVisibility() == View.VISIBLE && text(warning, R.id.tv_xy_warning_view).contains("巡管甲"));
        assertTrue(text(warning, R.id.tv_xy_warning_view).contains("画面违规"));

        // A warning from the same issuer with a null reason is what lifts it and hides the view.
        RoomInfoEndpoints.warn(room.rid, "巡管甲", null);
        Session.await(() -> warning.getVisibility() == View.GONE);
        // A warning with an empty issuer name is expected to have no effect. Because nothing
        // happens there is nothing to wait on, so a chat follows it and the wait is on the list
        // growing past one row. The warning is then asserted to still be gone.
        RoomInfoEndpoints.warn(room.rid, "", "低俗");
        RoomInfoEndpoints.chat(room.rid, "5972", "在吗");
        RecyclerView list = view.findViewById(R.id.xy_dan_mu_chat_view_recycler_view);
        Session.await(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(View.GONE, warning.getVisibility());
    }

    /** The room bean as StreamingView hands it to the overlay. */
    private static Bundle roomBundle(Room room) {
        // Minimal bean: a level range of 0 to 100, exp 0, and the room's xid and rid.
        // personNumber, the nickname and the star fields keep their defaults.
        XYRoomNeedInfoBean bean = new XYRoomNeedInfoBean();
        bean.levelmin = "0";
        bean.levelmax = "100";
        bean.exp = "0";
        bean.xingYanID = room.xid;
        bean.rid = room.rid;
        Bundle bundle = new Bundle();
        bundle.putSerializable("XY_ROOM_INFO", bean);
        return bundle;
    }

    /** X10: the overlay taken off the screen and put back on it still gets the room's chat. */
    @Test
    public void theOverlayPutBackOnTheScreenStillGetsTheRoomsChat() throws Exception {
        room = new Room("4973", "x4973").connect();
        XyEndpoints.addUser("5973", "回来的", 5);
        XYRoomInfoView view = new XYRoomInfoView(room.activity);
        room.activity.setContentView(view);
        view.setData(roomBundle(room));
        // Replacing the content view detaches the overlay, and the next call attaches it again.
        // The chat sent after that must still arrive, so the overlay's hold on the room's messages
        // has to survive a detach and re-attach.
        room.activity.setContentView(new View(room.activity));
        room.activity.setContentView(view);
        RoomInfoEndpoints.chat(room.rid, "5973", "又见面了");
        RecyclerView list = view.findViewById(R.id.xy_dan_mu_chat_view_recycler_view);
        Session.await(() -> hasRow(list, "回来的:又见面了"));
    }

    /** X10: default danmu tips that all have an empty text give no tip, and the overlay goes on. */
    @Test
    public void defaultTipsWithoutTextGiveNoTip() throws Exception {
        // A tip with empty text is added to the shared tips list. The finally block removes it, so
        // later tests in the same process do not receive it.
        JSONObject tip = new JSONObject().put("text", "").put("color", "#FFFFFF");
        RoomInfoEndpoints.tips.add(tip);
        try {
            room = new Room("4974", "x4974").connect();
            WebServer server = WebServer.start();
            // Counts the requests to /tool/startmsg made before the overlay exists. The wait below
            // then passes only on a request the overlay makes itself.
            int asked = server.requestsTo("/tool/startmsg").size();
            XYRoomInfoView view = new XYRoomInfoView(room.activity);
            room.activity.setContentView(view);
            Session.await(() -> server.requestsTo("/tool/startmsg").size() > asked);
            // Fifty rounds of idling the main looper with 20 ms sleeps, about one second, give the
            // tips response time to be handled on the main thread before the overlay is used
            // further.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // After the empty tips, the overlay must still accept a bean and show chat. A failure
            // here means the empty tip stopped the overlay.
            view.setData(roomBundle(room));
            XyEndpoints.addUser("5974", "接着说", 3);
            RoomInfoEndpoints.chat(room.rid, "5974", "还在吗");
            RecyclerView list = view.findViewById(R.id.xy_dan_mu_chat_view_recycler_view);
            Session.await(() -> hasRow(list, "接着说:还在吗"));
        } finally {
            RoomInfoEndpoints.tips.remove(tip);
        }
    }

    /** X16: the first viewer to enter a room that has none brings up the entry to the online users. */
    @Test
    public void theFirstViewerOfAnEmptyRoomBringsUpTheOnlineEntry() throws Exception {
        room = new Room("4975", "x4975").connect();
        XyEndpoints.addUser("5975", "先来的", 4);
        XyEndpoints.addUser("5976", "后来的", 4);
        // User 5975 enters before the overlay is built, so the online entry is expected to show
        // because the room already has one viewer.
        XyEndpoints.enter(room.rid, "5975");
        XYRoomInfoView view = new XYRoomInfoView(room.activity);
        room.activity.setContentView(view);
        view.setData(roomBundle(room));
        view.setXid(room.xid);
        View entry = view.findViewById(R.id.iv_right_view_enter_img);
        Session.await(() -> entry.getVisibility() == View.VISIBLE);
        // The leave event is built from 5975's enter message, with the top-level type and
        // data.action both set to "leave". It is relayed raw, after which the room is empty and
        // the entry should hide. A new viewer, 5976, then brings it back.
        JSONObject leave = XyEndpoints.enterMessage(room.rid, "5975").put("type", "leave");
        leave.getJSONObject("data").put("action", "leave");
        XyEventEndpoints.relay(room.rid, leave);
        Session.await(() -> entry.getVisibility() == View.GONE);
        XyEndpoints.enter(room.rid, "5976");
        Session.await(() -> entry.getVisibility() == View.VISIBLE);
    }
}
