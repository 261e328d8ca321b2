/*
 * Tests of the danmu views. Chat and gift messages are parsed from JSON shaped like what the
 * room's socket sends. Some tests hand them directly to XYDanMuMsgView or XYDanMuGiftView; others
 * relay them over a connected Room into a full XYRoomInfoView. Rows are read with Rows.text. A tap
 * on a row is expected to make a UserInfoCard the latest dialog, as seen through ShadowDialog.
 */
package tv.panda.live.xy.xydanmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Session;
import standin.XyEndpoints;
import standin.XyEventEndpoints;
import tv.panda.live.push.message.ChatMessage;
import tv.panda.live.push.message.GiftMessage;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.Rows;
import tv.panda.live.xy.view.card.newcard.UserInfoCard;
import tv.panda.live.xy.xyRoom.XYRoomInfoView;
import tv.panda.live.xy.xydanmu.adapter.ChatRenderer;
import tv.panda.live.xy.xydanmu.adapter.GiftViewAdapter;

/** X11: a chat and a gift of the room shown in the danmu list with the gift's combo, a tap on a row opening the sender's card. */
@RunWith(RobolectricTestRunner.class)
public class DanmuListTest {

    @Test
    public void aChatAndAGiftAreListedAndATapOpensTheSendersCard() throws Exception {
        // This Room is not connected: its messages are built locally and bound to the view, with
        // no socket involved.
        Room room = new Room("4931", "x4931");
        // CardMgr is a process-wide singleton, so it is cleared to keep card state from earlier
        // tests out of this one.
        tv.panda.live.xy.view.card.CardMgr.getInstance().clear();
        XyEndpoints.User fan = XyEndpoints.addUser("5931", "弹幕君", 6);
        XYDanMuMsgView danmu = new XYDanMuMsgView(room.activity);
        room.activity.setContentView(danmu);

        // what the room's socket delivers, as XYRoomInfoView hands it on
        JSONObject from = XyEndpoints.enterMessage("4931", fan.rid).getJSONObject("from");
        ChatMessage chat = new ChatMessage();
        chat.parse(new JSONObject().put("type", "chat").put("from", from).put("data", new JSONObject().put("text", "主播好")));
        GiftMessage gift = new GiftMessage();
        gift.parse(new JSONObject().put("type", "gift").put("from", from)
                .put("data", new JSONObject().put("gift_id", "7").put("gift_name", "玫瑰").put("count", 2)));
        // The chat is bound before the gift, so the chat is the second-to-last row and the gift
        // the last. The reads below depend on this order.
        danmu.bindMessageAdapter(new ChatRenderer(chat));
        danmu.bindMessageAdapter(new GiftViewAdapter(gift));

        RecyclerView list = danmu.findViewById(R.id.xy_dan_mu_chat_view_recycler_view);
        Session.await(() -> list.getAdapter().getItemCount() >= 2);
        // Rows are read from the end because the list may already hold rows other than these two.
        int rows = list.getAdapter().getItemCount();
        String chatRow = Rows.text(list, rows - 2, R.id.xy_dan_mu_msg_item_nick_name_tv);
        String giftRow = Rows.text(list, rows - 1, R.id.xy_dan_mu_msg_item_nick_name_tv);
        assertTrue(chatRow, chatRow.contains("弹幕君") && chatRow.contains("主播好"));
        assertTrue(giftRow, giftRow.contains("弹幕君") && giftRow.contains("玫瑰"));

        // findViewHolderForAdapterPosition returns a holder only for a laid-out row. The row
        // tapped is the chat row.
        View row = list.findViewHolderForAdapterPosition(rows - 2).itemView;
        row.performClick();
        Session.await(() -> ShadowDialog.getLatestDialog() instanceof UserInfoCard);
    }

    @Test
    public void aChatFromTheRoomsSocketWithAnEmptyMentionIsListed() throws Exception {
        Room room = new Room("4934", "x4934").connect();
        XyEndpoints.addUser("5934", "无人可at", 4);
        XYRoomInfoView view = new XYRoomInfoView(room.activity);
        room.activity.setContentView(view);
        view.setXid(room.xid);
        // a chat that mentions no one: its "at" is null
        XyEventEndpoints.relay(room.rid, XyEndpoints.enterMessage("4934", "5934").put("type", "chat")
                .put("data", new JSONObject().put("text", "大家好").put("at", JSONObject.NULL)));
        RecyclerView list = view.findViewById(R.id.xy_dan_mu_chat_view_recycler_view);
        Session.await(() -> list.getAdapter().getItemCount() >= 1
                && Rows.text(list, list.getAdapter().getItemCount() - 1, R.id.xy_dan_mu_msg_item_nick_name_tv).contains("无人可at:大家好"));
        room.close();
    }

    @Test
    public void aGiftOfAnotherUserInTheGiftListOpensTheSendersCard() throws Exception {
        Room room = new Room("4932", "x4932");
        tv.panda.live.xy.view.card.CardMgr.getInstance().clear();
        XyEndpoints.User fan = XyEndpoints.addUser("5932", "送礼君", 6);
        XYDanMuGiftView gifts = new XYDanMuGiftView(room.activity);
        room.activity.setContentView(gifts);
        GiftMessage gift = new GiftMessage();
        gift.parse(new JSONObject().put("type", "gift").put("from", XyEndpoints.enterMessage("4932", fan.rid)
                .getJSONObject("from")).put("data", new JSONObject().put("gift_id", "7").put("gift_name", "玫瑰").put("count", 3)));
        gifts.setData(gift);

        RecyclerView list = gifts.findViewById(R.id.xy_dan_mu_gift_view_recycler_view);
        Session.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("送礼君", Rows.text(list, 0, R.id.xy_dan_mu_msg_item_gift_sender_name));
        // A count of 3 is expected to show as "× 3", with a space after the sign.
        assertEquals("× 3", Rows.text(list, 0, R.id.xy_dan_mu_msg_item_gift_counts));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Session.await(() -> ShadowDialog.getLatestDialog() instanceof UserInfoCard);
    }

    @Test
    public void aGiftSentAgainFromTheRoomsSocketShowsItsComboCount() throws Exception {
        Room room = new Room("4933", "x4933").connect();
        XyEndpoints.addUser("5933", "连送君", 5);
        XYRoomInfoView view = new XYRoomInfoView(room.activity);
        room.activity.setContentView(view);
        view.setXid(room.xid);
        // The same user sends gift 7 twice with the same value. The last row is expected to show
        // the combo count as 2 instead of two separate single gifts.
        XyEndpoints.sendGift(room.rid, "5933", "7", 10);
        XyEndpoints.sendGift(room.rid, "5933", "7", 10);
        RecyclerView list = view.findViewById(R.id.xy_dan_mu_chat_view_recycler_view);
        Session.await(() -> list.getAdapter().getItemCount() >= 2
                && Rows.text(list, list.getAdapter().getItemCount() - 1, R.id.xy_dan_mu_msg_item_nick_name_tv).contains("连送君:送了2个"));
        room.close();
    }
}
