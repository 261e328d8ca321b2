/*
 * Drives the room's avatar strip end to end under Robolectric. Users, a guard and two entries are
 * seeded through XyEndpoints, the list is fetched through XYBiz's callback and given to
 * XYRoomUserIconView, and then a user-entering socket message is pushed so the strip should hold
 * four rows. Each test forces a fixed 1000x100 measure and layout before reading view holders,
 * because a row must be bound and laid out before findViewHolderForAdapterPosition returns it. The
 * second test rebinds row 0 with a user who has no level and expects the level image to lose the
 * controller it had before.
 */
package tv.panda.live.xy.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Session;
import standin.XyEndpoints;
import tv.panda.live.biz.bean.xingyan.RoomUserBean;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.push.message.RoomMessage;
import tv.panda.live.xy.R;
import tv.panda.live.xy.Room;
import tv.panda.live.xy.view.card.CardMgr;
import tv.panda.live.xy.view.card.newcard.UserInfoCard;
import tv.panda.live.xy.views.roomuser.XYRoomUserIconView;

/** X16: the avatars of the room's users, one who enters added, a guard framed, a tap opening the user's card. */
@RunWith(RobolectricTestRunner.class)
public class RoomUserAvatarsTest {

    @Test
    public void theRoomsUsersShowAsAvatarsAndATapOpensTheirCard() throws Exception {
        // CardMgr is reached through a process-wide getInstance, so it is cleared before this test
        // opens a card.
        CardMgr.getInstance().clear();
        Room room = new Room("4941", "x4941");
        XyEndpoints.addUser("5941", "常客", 3);
        XyEndpoints.addUser("5942", "守护", 8);
        XyEndpoints.addUser("5943", "新来的", 2);
        // Makes user 5942 a guard of room 4941, which is what should frame that user's avatar
        // below.
        XyEndpoints.addGuard("4941", "5942", 30);
        XyEndpoints.enter("4941", "5941");
        XyEndpoints.enter("4941", "5942");
        // The anonymous callback fills this list from onSuccess, so the list must already exist
        // here.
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
        // onFailure records nothing, so a failed request leaves the list short and this wait is
        // never satisfied.
        Session.await(() -> users.size() == 3);

        XYRoomUserIconView strip = new XYRoomUserIconView(room.activity);
        room.activity.setContentView(strip);
        strip.setRoomUsers(users);
        // the room's socket message of a user entering, as the room view hands it on
        RoomMessage entered = new RoomMessage();
        // Builds the message from the payload that enterMessage makes for user 5943 entering room
        // 4941.
        entered.parse(XyEndpoints.enterMessage("4941", "5943"));
        strip.handleUserMsg(entered);
        // Idling the main looper runs any work that handleUserMsg posted before the adapter count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = strip.findViewById(R.id.rcv_room_user);
        // Three fetched users plus the newcomer 5943 give four rows.
        assertEquals(4, list.getAdapter().getItemCount());
        // Without an exact measure and layout the RecyclerView binds no rows, and the holder
        // lookups below would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100);

        // The test relies on the strip's order and expects the guard 5942 at position 2. The
        // guard's row shows the avatar background, and the row after it does not.
        View guard = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, guard.findViewById(R.id.img_room_user_avatar_bg).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.img_room_user_avatar_bg).getVisibility());
        // The card opens and fills in its nickname asynchronously, so both the dialog and its name
        // are awaited rather than asserted at once.
        guard.findViewById(R.id.img_room_user_avatar).performClick();
        Session.await(() -> ShadowDialog.getLatestDialog() instanceof UserInfoCard);
        android.widget.TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.tv_nickname);
        Session.await(() -> name.getText().toString().equals("守护"));
    }

    @Test
    public void aRowShownAgainForAUserWithoutALevelShowsNoLevelBadge() throws Exception {
        Room room = new Room("4943", "x4943");
        XYRoomUserIconView strip = new XYRoomUserIconView(room.activity);
        room.activity.setContentView(strip);
        RecyclerView list = strip.findViewById(R.id.rcv_room_user);
        RoomUserBean ranked = new RoomUserBean();
        ranked.rid = "5944";
        // Giving this user a level makes the bound row load an image into the level view.
        ranked.level = "usersection3";
        ranked.levelType = 3;
        strip.setRoomUsers(new ArrayList<>(List.of(ranked)));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100);
        SimpleDraweeView level = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_rome_user_level);
        // A controller here shows the level image was set, which makes the null check at the end
        // meaningful.
        assertNotNull(level.getController());

        // the room's list comes again with a newcomer who has no level in that row
        RoomUserBean newcomer = new RoomUserBean();
        newcomer.rid = "5945";
        // Row 0 is bound again with the same holder type, so a controller left over from the
        // ranked user would survive unless binding clears it for a user without a level.
        strip.setRoomUsers(new ArrayList<>(List.of(newcomer)));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100);
        level = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_rome_user_level);
        assertNull(level.getController());
    }
}
