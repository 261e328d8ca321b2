package tv.panda.live.xy.xyRoom;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RoomInfoEndpoints;
import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.Rows;

/** X10: the room overlay bound with the room bean as StreamingView hands it, then moved by the room's socket. */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoViewTest {
    private Room room;

    @After
    public void tearDown() {
        room.close();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theRoomBeanIsShownAndTheSocketsCountAndChatReachIt() throws Exception {
        room = new Room("4971", "x4971").connect();
        XyEndpoints.addUser("5971", "小星", 7);
        XYRoomInfoView view = new XYRoomInfoView(room.activity);
        room.activity.setContentView(view);
        view.setXid(room.xid);
        XYRoomNeedInfoBean bean = new XYRoomNeedInfoBean();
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
        Session.await(() -> text(view, R.id.xy_live_room_xing_yan_level_vertical_tv).equals("3"));
        assertEquals("主播4971", text(view, R.id.xy_live_room_nick_name));
        assertEquals("12人", text(view, R.id.xy_live_room_online_number_tv));
        assertEquals(room.xid, text(view, R.id.xy_live_room_online_xing_yan_id_tv));

        XyEndpoints.enter(room.rid, "5971");
        Session.await(() -> text(view, R.id.xy_live_room_online_number_tv).equals("1人"));
        RoomInfoEndpoints.chat(room.rid, "5971", "主播晚上好");
        RecyclerView list = view.findViewById(R.id.xy_dan_mu_chat_view_recycler_view);
        Session.await(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                if (Rows.text(list, i, R.id.xy_dan_mu_msg_item_nick_name_tv).contains("小星:主播晚上好")) {
                    return true;
                }
            }
            return false;
        });
    }
}
