/*
 * Exercises the one-to-one ChatRoomView wired to ChatRoomPresenter through the open helper, with
 * ChatEndpoints and XyEndpoints seeding history and users. One test loads history and then sends a
 * message, expecting the new row straight away and the server's reply to arrive after it. Other
 * tests cover empty and over-long input rejected with a toast, the Enter key sending once, a
 * failed send marked and retried on a tap, the official account's link opening AdWebDialog, and
 * the face pager inserting emoticon spans. Every test opens the view through the same sequence:
 * content view, presenter, attach, and then rid and nickname.
 */
package tv.panda.live.xy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ChatEndpoints;
import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.res.emoticon.EmoticonSpan;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.Rows;
import tv.panda.live.xy.chat.single.ChatRoomPresenter;
import tv.panda.live.xy.chat.single.ChatRoomView;

/** Y5 and Y7: the one-to-one chat room with a user, its history, a message sent, and the face pager. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    /**
     * The presenter is not stored by the test, which relies on its constructor linking it to the
     * view. rid and nickName are set last, after attach.
     */
    private static ChatRoomView open(Room room, String rid, String nickName) throws Exception {
        ChatRoomView view = new ChatRoomView(room.activity);
        room.activity.setContentView(view);
        new ChatRoomPresenter(view, room.activity);
        view.attach(room.activity);
        view.setRidAndNickName(rid, nickName);
        return view;
    }

    @Test
    public void aMessageSentIsListedAfterTheHistory() throws Exception {
        Room room = new Room("4601", "x4601");
        XyEndpoints.addUser("5601", "小明", 3);
        ChatEndpoints.userWrites("x4601", "5601", "主播晚上好");
        ChatRoomView view = open(room, "5601", "小明");
        // The nickname passed to open is shown in the title.
        assertEquals("小明", ((TextView) view.findViewById(R.id.tv_chat_room_nick_name_img)).getText().toString());

        view.loadMessages(false, "5601", "-404");
        RecyclerView list = view.findViewById(R.id.messageListView);
        Session.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("主播晚上好", Rows.text(list, 0, R.id.iv_chat_text_other_item));
        // Remembers the last message id after the history loads, so the wait below can tell when
        // the send's reply has replaced it.
        String history = view.getLastMessageId();

        ((EditText) view.findViewById(R.id.ed_chat_input_msg)).setText("谢谢支持");
        // The sent text appears in row 1 at once, before the server answers, and the input is
        // cleared.
        view.findViewById(R.id.tv_send_emoji_tv).performClick();
        assertEquals("谢谢支持", Rows.text(list, 1, R.id.tv_chat_text_me_item));
        assertEquals("", ((EditText) view.findViewById(R.id.ed_chat_input_msg)).getText().toString());

        // the send's answer (its id) first: a message written before the send is stored is older than it
        Session.await(() -> !history.equals(view.getLastMessageId()));
        ChatEndpoints.userWrites("x4601", "5601", "不客气");
        // Passing true with null ids refreshes from the current last message, so row 1 stays the
        // sent text and the user's reply lands in row 2.
        view.loadMessages(true, null, null);
        Session.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("谢谢支持", Rows.text(list, 1, R.id.tv_chat_text_me_item));
        assertEquals("不客气", Rows.text(list, 2, R.id.iv_chat_text_other_item));
    }

    @Test
    public void anEmptyOrTooLongMessageIsNotSent() throws Exception {
        Room room = new Room("4602", "x4602");
        ChatRoomView view = open(room, "5602", "小红");
        EditText input = view.findViewById(R.id.ed_chat_input_msg);
        view.findViewById(R.id.tv_send_emoji_tv).performClick();
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        // Five runs of ten characters plus one more make 51 characters, one past the 50 limit in
        // the toast.
        input.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        view.findViewById(R.id.tv_send_emoji_tv).performClick();
        assertEquals("字数超过50", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt adds a row to the list.
        assertEquals(0, ((RecyclerView) view.findViewById(R.id.messageListView)).getAdapter().getItemCount());
    }

    @Test
    public void theEnterKeySendsTheMessageOnce() throws Exception {
        Room room = new Room("4607", "x4607");
        XyEndpoints.addUser("5607", "小王", 2);
        ChatRoomView view = open(room, "5607", "小王");
        EditText input = view.findViewById(R.id.ed_chat_input_msg);
        input.setText("晚上好");
        // Both a down and an up event are dispatched, yet only one row is expected, so the pair
        // must send once.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RecyclerView list = view.findViewById(R.id.messageListView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("晚上好", Rows.text(list, 0, R.id.tv_chat_text_me_item));
        // A second send on the now-empty input would toast 发送内容不能为空, so having no toast at all
        // shows a single send.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedMessageIsMarkedAndSentAgainOnATap() throws Exception {
        Room room = new Room("4605", "x4605");
        // An empty rid and nickname make the send fail, and the toast is expected to mention rid.
        ChatRoomView view = open(room, "", "");
        ((EditText) view.findViewById(R.id.ed_chat_input_msg)).setText("在吗");
        view.findViewById(R.id.tv_send_emoji_tv).performClick();
        RecyclerView list = view.findViewById(R.id.messageListView);
        // The text is discarded; the call is made only so that row 0 is bound before its holder is
        // looked up.
        Rows.text(list, 0, R.id.tv_chat_text_me_item);
        Session.await(() -> {
            Rows.text(list, 0, R.id.tv_chat_text_me_item);
            return list.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.ll_chat_error_me_item).getVisibility() == android.view.View.VISIBLE;
        });
        assertTrue(ShadowToast.getTextOfLatestToast().contains("rid"));

        // A real rid is set before retrying so that the second send can succeed.
        view.setRidAndNickName("5605", "小李");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_chat_error_me_item).performClick();
        // The last id moving off "-404" shows the retried send was answered.
        Session.await(() -> !"-404".equals(view.getLastMessageId()));
        Rows.text(list, 0, R.id.tv_chat_text_me_item);
        // The error mark is expected to be INVISIBLE rather than GONE once the send succeeds.
        assertEquals(android.view.View.INVISIBLE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ll_chat_error_me_item).getVisibility());
    }

    @Test
    public void theOfficialAccountsLinkOpensInTheRoomsWebDialog() throws Exception {
        Room room = new Room("4606", "x4606");
        // Seeds an official message carrying a link and the "webview" type for room x4606.
        ChatEndpoints.officialWrites("x4606", "真爱任务开始了", "https://m.app.example/love.html", "webview");
        // rid "0" is expected to title the room 官方消息 and to hide the report button.
        ChatRoomView view = open(room, "0", "");
        assertEquals("官方消息", ((TextView) view.findViewById(R.id.tv_chat_room_nick_name_img)).getText().toString());
        assertEquals(android.view.View.GONE, view.findViewById(R.id.tv_chat_room_ju_bao_img).getVisibility());
        view.loadMessages(false, "0", "-404");
        RecyclerView list = view.findViewById(R.id.messageListView);
        Session.await(() -> list.getAdapter().getItemCount() == 1);
        // startsWith leaves room for more text after the message in the same view.
        assertTrue(Rows.text(list, 0, R.id.iv_chat_text_other_item).startsWith("真爱任务开始了"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_chat_text_other_item).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof tv.panda.live.xy.views.ad.AdWebDialog);
    }

    @Test
    public void aFaceTappedGoesIntoTheInputAsItsImage() throws Exception {
        Room room = new Room("4603", "x4603");
        ChatRoomView view = open(room, "5603", "小刚");
        ViewPager pager = view.findViewById(R.id.faceViewPager);
        assertEquals(1, pager.getAdapter().getCount());
        // Calling instantiateItem directly yields the first page's GridView without laying out the
        // pager.
        GridView page = (GridView) pager.getAdapter().instantiateItem(pager, 0);
        EditText input = view.findViewById(R.id.ed_chat_input_msg);

        // Positions 0 and 1 are expected to insert [微笑] and [大笑], each covered by one
        // EmoticonSpan.
        page.performItemClick(null, 0, 0);
        page.performItemClick(null, 1, 1);
        assertEquals("[微笑][大笑]", input.getText().toString());
        assertEquals(2, input.getText().getSpans(0, input.length(), EmoticonSpan.class).length);

        // Position 17 is expected to act as a delete: the text stays led by [微笑] and gets shorter.
        page.performItemClick(null, 17, 17);
        assertTrue(input.getText().toString().startsWith("[微笑]"));
        assertTrue(input.length() < "[微笑][大笑]".length());
    }

    @Test
    public void textPastedBeforeTheLastFaceLeavesTheFaceWhole() throws Exception {
        Room room = new Room("4608", "x4608");
        ChatRoomView view = open(room, "5608", "小张");
        ViewPager pager = view.findViewById(R.id.faceViewPager);
        GridView page = (GridView) pager.getAdapter().instantiateItem(pager, 0);
        EditText input = view.findViewById(R.id.ed_chat_input_msg);
        page.performItemClick(null, 0, 0);

        // Inserting two characters before the face shifts it, so its span should run from 2 to 6,
        // the full length of 你好[微笑].
        input.getText().insert(0, "你好");
        assertEquals("你好[微笑]", input.getText().toString());
        ImageSpan[] faces = input.getText().getSpans(0, input.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        assertEquals(2, input.getText().getSpanStart(faces[0]));
        assertEquals(input.length(), input.getText().getSpanEnd(faces[0]));
    }
}
