/*
 * Shows the room's users as a horizontal row of icons backed by a RoomUserAdapter, whose list it
 * edits in place. Enter and leave room messages add or remove a user by userId. Gift messages
 * update a listed user's contribution, avatar and level. Each change re-sorts the list by
 * contribution and refreshes the adapter. The message handlers post their work to the view's
 * queue, so the list is changed on the UI thread. Tapping an icon opens a UserInfoDialog for the
 * tapped user together with the xid set through setXid.
 */
package tv.panda.live.broadcast.views.roomuser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.adapter.SpaceItemDecoration;
import tv.panda.live.broadcast.adapter.RoomUser;
import tv.panda.live.broadcast.adapter.RoomUserAdapter;
import tv.panda.live.broadcast.chat.message.GiftMessage;
import tv.panda.live.broadcast.chat.message.RoomMessage;
import tv.panda.live.broadcast.view.UserInfoDialog;

public class XYRoomUserIconView extends LinearLayout implements RoomUserAdapter.UserClickListener {

    private RecyclerView recyclerView;
    private RoomUserAdapter adapter;
    /**
     * Passed as the second id to every UserInfoDialog; it is null until setXid is called.
     */
    private String xid;
    /**
     * Kept from init for building dialogs; it stays null in edit mode.
     */
    private Context context;

    public XYRoomUserIconView(Context context) {
        super(context);
        init(context);
    }

    public XYRoomUserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XYRoomUserIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    /**
     * Replaces the adapter's data without sorting it. The handlers below then edit whatever list
     * the adapter returns from getData.
     */
    public void setRoomUsers(List<RoomUser> users) {
        adapter.setData(users);
        adapter.notifyDataSetChanged();
    }

    private void init(Context context) {
        // In edit mode nothing is inflated, and recyclerView, adapter and context all stay null.
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.xy_view_room_user, this);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_room_user);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Items run left to right, not reversed, with a gap between icons taken from
        // R.dimen.room_user_divider_width.
        recyclerView.addItemDecoration(new SpaceItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.room_user_divider_width)));
        adapter = new RoomUserAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setUserClickListener(XYRoomUserIconView.this);
    }

    public void onRoomUserMessage(final RoomMessage roomMessage) {
        post(new Runnable() {
            @Override
            public void run() {
                if(roomMessage == null || roomMessage.user == null) {
                    return;
                }
                // Any type other than "enter" or "leave" is ignored. The contribution is read from
                // the message itself, while the other fields come from its user.
                if("enter".equals(roomMessage.type)) {
                    RoomUser user = new RoomUser();
                    user.time = roomMessage.time;
                    user.userId = roomMessage.user.userId;
                    user.nickName = roomMessage.user.nickName;
                    user.contribution = roomMessage.contribution;
                    user.level = roomMessage.user.level;
                    user.badge = roomMessage.user.badge;
                    user.avatar = roomMessage.user.avatar;
                    addUser(roomMessage.user.userId, user);
                } else if("leave".equals(roomMessage.type)) {
                    removeUser(roomMessage.user.userId);
                }
            }
        });
    }

    public void onGiftMessage(final GiftMessage giftMessage) {
        post(new Runnable() {
            @Override
            public void run() {
                if(giftMessage == null || giftMessage.user == null) {
                    return;
                }
                updateUser(giftMessage.user.userId, giftMessage.contribution, giftMessage.user.avatar, giftMessage.user.level);
            }
        });
    }

    /**
     * A userId already in the list is ignored, so a repeated enter keeps the existing entry and
     * its data. A null id or null list also does nothing. A new user is appended and then sorted
     * into place.
     */
    private void addUser(String userId, RoomUser user) {
        if(userId == null || adapter == null) {
            return;
        }
        List<RoomUser> users = adapter.getData();
        if(users == null) {
            return;
        }
        boolean exist = false;
        for(RoomUser u : users) {
            if(userId.equals(u.userId)) {
                exist = true;
                break;
            }
        }
        if(!exist) {
            users.add(user);
            sortUsers(users);
            adapter.notifyDataSetChanged();
        }
    }

    private void removeUser(String userId) {
        if(userId == null || adapter == null) {
            return;
        }
        // Only the first entry with a matching userId is removed.
        List<RoomUser> users = adapter.getData();
        if(users == null) {
            return;
        }
        RoomUser targetUser = null;
        for(RoomUser u : users) {
            if(userId.equals(u.userId)) {
                targetUser = u;
                break;
            }
        }
        if(targetUser != null) {
            post(new Runnable() {
                @Override
                public void run() {
                }
            });
            users.remove(targetUser);
            sortUsers(users);
            adapter.notifyDataSetChanged();
        }
    }

    // Sorts users by contribution, highest first
    private void sortUsers(List<RoomUser> users) {
        // Collections.sort is stable, so equal contributions keep their order. For example,
        // contributions [5, 10, 5 new] become [10, 5, 5 new], with the newly entered user staying
        // behind the older one.
        if (users == null) {
            users = new ArrayList<>();
        }
        Collections.sort(users, new Comparator() {
            public int compare(Object object1, Object object2) {
                RoomUser user1 = (RoomUser) object1;
                RoomUser user2 = (RoomUser) object2;
                return compareUsers(user1, user2);
            }

            // Compares the longs directly and returns -1 when the first is larger, which puts
            // higher values first. This avoids narrowing a long difference to int.
            public int compareUsers(RoomUser user1, RoomUser user2) {
                long val1 = user1.contribution;
                long val2 = user2.contribution;
                if (val1 > val2) {
                    return -1;
                } else {
                    if (val1 < val2) {
                        return 1;
                    }
                    return 0;
                }
            }
        });
    }

    /**
     * A user not already listed is not added, so gifts only change users who entered earlier. The
     * avatar and level are overwritten as given, even when the avatar is null.
     */
    private void updateUser(String userId, long num, String avatar, int level) {
        if(userId == null || adapter == null) {
            return;
        }
        List<RoomUser> users = adapter.getData();
        if(users == null) {
            return;
        }
        RoomUser targetUser = null;
        for(RoomUser u : users) {
            if(userId.equals(u.userId)) {
                targetUser = u;
                break;
            }
        }
        if(targetUser == null) {
            return;
        }
        targetUser.contribution = num;
        targetUser.avatar = avatar;
        targetUser.level = level;
        sortUsers(users);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showUserDialog(View view, int position, String userId) {
        UserInfoDialog dialog = new UserInfoDialog(context, userId, xid);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // The dialog is shown only when the context is an Activity that is not finishing; showing
        // a dialog on a finishing activity's window can throw.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }
}
