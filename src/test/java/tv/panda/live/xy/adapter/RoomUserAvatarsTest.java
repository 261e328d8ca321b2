package tv.panda.live.xy.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.biz.bean.xingyan.RoomUserBean;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;

/** X16: the avatars of the room's users, a guard framed, a tap telling whose avatar it was. */
@RunWith(RobolectricTestRunner.class)
public class RoomUserAvatarsTest {

    @Test
    public void theRoomsUsersShowAsAvatarsAndATapGivesTheirRid() throws Exception {
        Room room = new Room("4941", "x4941");
        XyEndpoints.addUser("5941", "常客", 3);
        XyEndpoints.addUser("5942", "守护", 8);
        XyEndpoints.addGuard("4941", "5942", 30);
        XyEndpoints.enter("4941", "5941");
        XyEndpoints.enter("4941", "5942");
        List<RoomUserBean> users = new ArrayList<>();
        XYBiz.getInstance().requestRoomUserList(room.app, "getRoomUserList", "/v3", "x4941", "4941", 50,
                new XYBiz.UserRankCallback() {
                    @Override
                    public void onSuccess(List<RoomUserBean> list) {
                        users.addAll(list);
                    }

                    @Override
                    public void onFailure(String errno, String errmsg) {
                    }
                });
        Session.await(() -> users.size() == 3);

        RoomUserAdapter adapter = new RoomUserAdapter(room.activity);
        adapter.setRoomUsers(users);
        List<String> tapped = new ArrayList<>();
        adapter.setOnItemClickListener((view, position, rid) -> tapped.add(rid));
        RecyclerView strip = new RecyclerView(room.activity);
        strip.setLayoutManager(new LinearLayoutManager(room.activity, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(adapter);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 100);

        View guard = strip.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, guard.findViewById(R.id.img_room_user_avatar_bg).getVisibility());
        assertEquals(View.GONE, strip.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.img_room_user_avatar_bg).getVisibility());
        guard.findViewById(R.id.img_room_user_avatar).performClick();
        assertEquals(List.of("5942"), tapped);
    }
}
