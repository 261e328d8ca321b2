/*
 * Places a ChatListAdapter in a RecyclerView inside the room activity and feeds it one official
 * message and one user message, reading row text through Rows.text. It checks each row's displayed
 * name and message, which guard badge a user row shows, that the official row has no level image,
 * and that tapping a row hands that same bean to the click listener.
 */
package tv.panda.live.xy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import tv.panda.live.biz.bean.message.ChatMessage;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.Rows;
import tv.panda.live.xy.chat.adapter.ChatListAdapter;

/** Y6: the conversation rows: the official account by its own name, a user by nick name and guard badge. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Test
    public void conversationsShowTheirSenderAndOpenOnATap() throws Exception {
        Room room = new Room("4604", "x4604");
        // The row built from this message is expected to be titled 官方消息 rather than a nickname,
        // and to show no level image.
        ChatMessage official = new ChatMessage("sys", "1", "活动开始了", 1_700_000_000L);
        official.avatar = "0";
        ChatMessage user = new ChatMessage("u2a", "2", "在吗", 1_700_000_100L);
        // Going by the assertions below, extra supplies the row's displayed name and giftId
        // selects which guard badge is shown.
        user.extra = "小明";
        user.giftId = "guard_badge_2";
        user.isRead = true;
        ArrayList<ChatMessage> items = new ArrayList<>();
        items.add(official);
        items.add(user);

        RecyclerView list = new RecyclerView(room.activity);
        list.setLayoutManager(new LinearLayoutManager(room.activity));
        ChatListAdapter adapter = new ChatListAdapter(room.activity);
        // A one-element array lets the click lambda record the bean it receives.
        ChatMessage[] opened = new ChatMessage[1];
        adapter.setItemClickListener(bean -> opened[0] = bean);
        list.setAdapter(adapter);
        room.activity.setContentView(list);
        adapter.setItems(items);

        assertEquals("官方消息", Rows.text(list, 0, R.id.xy_chat_list_tv_name));
        assertEquals("小明", Rows.text(list, 1, R.id.xy_chat_list_tv_name));
        assertEquals("在吗", Rows.text(list, 1, R.id.tv_chat_list_msg));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // With this giftId the row is expected to show the year badge and hide the month badge.
        assertEquals(View.VISIBLE, row.findViewById(R.id.xy_chat_list_guard_year_level).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.xy_chat_list_guard_month_level).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.xy_chat_list_iv_level).getVisibility());
        row.performClick();
        // assertSame requires the listener to receive the very instance that was put in the list,
        // not an equal copy.
        assertSame(user, opened[0]);
    }
}
