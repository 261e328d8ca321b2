/*
 * Keeps a horizontal strip of room users' avatars in step with push messages. Enter and gift
 * messages are posted to the view's thread and become upserts and order updates on the list
 * returned by the adapter, which is kept in descending roomOrder and edited in place before each
 * adapter refresh. Leave messages remove the matching entry. Inserts and removals report the list
 * size to the optional UserChangeListener, and tapping an avatar opens that user's audience card.
 */
package tv.panda.live.xy.views.roomuser;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.xingyan.RoomUserBean;
import tv.panda.live.panda.utils.LinearLayoutManagerWrapper;
import tv.panda.live.push.message.GiftMessage;
import tv.panda.live.push.message.RoomMessage;
import tv.panda.live.xy.R;
import tv.panda.live.xy.adapter.RoomUserAdapter;
import tv.panda.live.xy.adapter.RoomUserDividerDecoration;
import tv.panda.live.xy.view.card.CardMgr;

public class XYRoomUserIconView extends LinearLayout implements RoomUserAdapter.OnItemClickListener {
    private Context mContext;
    private String xid;

    // 在线观众前几条头像列表View
    private RecyclerView recyclerView;
    private RoomUserAdapter adapter;

    public void setXid(String xid) {
        this.xid = xid;
    }

    /**
     * Replaces the adapter's data and redraws every item, without calling the count listener.
     */
    public void setRoomUsers(List<RoomUserBean> roomUsers) {
        this.adapter.setRoomUsers(roomUsers);
        this.adapter.notifyDataSetChanged();
    }

    public interface UserChangeListener {
        /**
         * Receives the number of entries in the list after each change that reports a count.
         */
        void onCountChanged(int userCount);
    }

    private XYRoomUserIconView.UserChangeListener userChangeListener;

    public  void setUserChangeListener(XYRoomUserIconView.UserChangeListener userChangeListener) {
        this.userChangeListener = userChangeListener;
    }

    public XYRoomUserIconView(Context context) {
        super(context);
        initView(context);
    }

    public XYRoomUserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XYRoomUserIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if(!isInEditMode()){
            mContext = context;
            LayoutInflater.from(context).inflate(R.layout.pl_libxy_xy_view_room_user, this);
            recyclerView = (RecyclerView) this.findViewById(R.id.rcv_room_user);
            recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(mContext, LinearLayoutManager.HORIZONTAL, false));
            // The spacing between avatars comes from a dimension resource, converted to pixels.
            recyclerView.addItemDecoration(new RoomUserDividerDecoration(context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_room_user_divider_width)));
            adapter = new RoomUserAdapter(context);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
        }
    }

    /**
     * 处理收到的用户信息
     * @param msg 用户进出房间消息
     */
    public void handleUserMsg(final RoomMessage msg) {
        // post runs the block later on the view's message queue, in the order the messages arrive,
        // so list edits and adapter refreshes happen on the UI thread.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (msg != null && msg.from != null) {
                    if ("enter".equals(msg.action)) {
                        // Builds the entry from the message: levelNow becomes levelType,
                        // sectionIcon becomes level, special becomes badge and sectionIconV2
                        // becomes badgeIcon.
                        RoomUserBean user = new RoomUserBean();
                        user.avatar = msg.head;
                        user.rid = msg.from.rid;
                        user.nickName = msg.from.nick;
                        user.roomOrder = msg.roomOrder;
                        user.levelType = msg.from.levelNow;
                        user.level = msg.from.sectionIcon;
                        user.badge = msg.special;
                        user.badgeIcon = msg.from.sectionIconV2;
                        user.roomOrder = msg.roomOrder;
                        upsertUser(msg.from.rid, user);
                    } else if ("leave".equals(msg.action)) {
                        removeUser(msg.from.rid);
                    }
                }
            }
        });
    }


    /**
     * 处理收到的用户等级变化信息
     * @param msg 礼物消息
     */
    public void handleUserUpdateMsg(final GiftMessage msg) {
        // 修改赠送者的roomorder，刷新列表头像位置顺序
        this.post(new Runnable() {
            @Override
            public void run() {
                if (msg != null && msg.from != null) {
                    // Only changes an entry that is already in the list, so a gift from a user who
                    // is not listed adds nothing.
                    updateUser(msg.from.rid, msg.roomOrder, msg.from.sectionIcon, msg.from.levelNow);
                }
            }
        });
    }

    /**
     * A user already in the list with an unchanged roomOrder is left as it is, so its other fields
     * are not refreshed, but the count is still reported.
     */
    private void upsertUser(String rid, RoomUserBean roomUserBean) {
        if (rid == null || adapter == null) {
            return;
        }
        List<RoomUserBean> users = adapter.getRoomUsers();
        if (users == null) {
            return;
        }
        // The first user is added directly, and the count is reported before the method returns.
        if (users.size() == 0) {
            users.add(roomUserBean);
            adapter.notifyDataSetChanged();
            if (userChangeListener != null) {
                userChangeListener.onCountChanged(users.size());
            }
            return;
        }

        int oldPos = 0;
        boolean findOld = false;
        boolean roomOrderChanged = false;
        // 查找旧的值
        for (int i = 0; i < users.size(); i++) {
            RoomUserBean oldUser = users.get(i);
            if (oldUser == null)  {
                continue;
            }
            // An empty rid never matches, so such a user is always inserted as a new entry.
            if (TextUtils.isEmpty(rid) || !rid.equals(oldUser.rid)) {
                continue;
            }
            findOld = true;
            oldPos = i;
            if (roomUserBean.roomOrder != oldUser.roomOrder) {
                roomOrderChanged = true;
            }
            break;
        }
        if (roomOrderChanged) {
           // The old entry is removed before the position search, so it is neither counted twice
           // nor left holding its old slot.
           users.remove(oldPos);
        }

        // Defaults to the end of the list, which is used when no entry has a smaller roomOrder.
        int insertIdx = users.size();
        // 根据roomorder确定新的roomuserbean在列表中的位置
        for (int i = 0; i < users.size(); i++) {
            // Picks the first index with a strictly smaller roomOrder, which keeps the list
            // descending and places a new entry after any equal ones. For example, with orders 9,
            // 5, 3 and a new 5, the index is 2 and the list becomes 9, 5, 5, 3.
            if (roomUserBean.roomOrder > users.get(i).roomOrder) {
                insertIdx = i;
                break;
            }
        }

        if (!findOld) {
            users.add(insertIdx, roomUserBean);
            trimUsers(users);
            adapter.notifyDataSetChanged();
        } else {
            // 旧的已被移除，无论位置是否变化都要重新插入
            if (roomOrderChanged) {
                users.add(insertIdx, roomUserBean);
                trimUsers(users);
                adapter.notifyDataSetChanged();
            }
        }

        if (userChangeListener != null) {
            userChangeListener.onCountChanged(users.size());
        }
    }

    /**
     * 当列表超过200条的时候，去掉50条
     * @param users
     */
    private void trimUsers(List<RoomUserBean> users) {
        // Cuts from the tail. For example, 201 entries lose their last 50 and leave 151, and
        // because the list is sorted descending these are the lowest roomOrder entries.
        int length = users.size();
        if (length > 200) {
            users.subList(length - 50, length).clear();
        }
    }

    private void removeUser(String rid) {
        if (TextUtils.isEmpty(rid)) {
            return;
        }
        if (adapter == null) {
            return;
        }
        List<RoomUserBean> users = adapter.getRoomUsers();
        if (users == null) {
            return;
        }
        RoomUserBean r = null;
        for (RoomUserBean user : users) {
            if (rid.equals(user.rid)) {
                r = user;
                break;
            }
        }
        if (r != null) {
            // The index is taken before removal so that notifyItemRemoved names the slot the entry
            // held. Only the first match is removed.
            int idx = users.indexOf(r);
            users.remove(r);
            adapter.notifyItemRemoved(idx);

            if (userChangeListener != null) {
                userChangeListener.onCountChanged(users.size());
            }
        }
    }

    private void sortUsers(List<RoomUserBean> users) {
        // 根据roomorder降序排序
        Collections.sort(users, new Comparator<RoomUserBean>() {
            @Override
            public int compare(RoomUserBean o1, RoomUserBean o2) {
                long l1 = o1.roomOrder;
                long l2 = o2.roomOrder;
                return l1 > l2 ? -1 : l1 < l2 ? 1 : 0;
            }
        });
    }

    private void updateUser(String rid, long order, String section, int level) {
        if (rid == null || adapter == null) {
            return;
        }

        List<RoomUserBean> users = adapter.getRoomUsers();
        if (users == null) {
            return;
        }

        // Only the first entry with the rid changes. The whole list is re-sorted because the new
        // order can move that entry anywhere, and the loop then stops at once, since the sort has
        // reordered the list being iterated.
        for (RoomUserBean user : users) {
            if (rid.equals(user.rid)) {
                user.roomOrder = order;
                user.level = section;
                user.levelType = level;
                sortUsers(users);
                adapter.notifyDataSetChanged();
                break;
            }
        }

    }

    @Override
    public void onItemClick(View v, int position, String rid) {
        // Opens the card only when the context is an Activity that is not finishing, using the rid
        // of the tapped item.
        if (mContext != null && mContext instanceof Activity) {
            Activity mActivity = (Activity) mContext;
            if (mActivity != null && !mActivity.isFinishing()) {
                CardMgr.getInstance().showCard(mActivity, CardMgr.CardType.TYPE_AUDIENCE, rid);
            }
        }
    }

    public void updateUserSection(String rid, String sectionId, String sectionIconV2) {
        // Returns early for any rid that PandaBiz.isValidId rejects.
        if (!PandaBiz.isValidId(rid))  return;
        List<RoomUserBean> users = adapter.getRoomUsers();
        if (users == null) return;

        // Searches from the end and updates only the first match found. sectionId is stored in
        // badge.
        for (int i = users.size() - 1; i >= 0; i--) {
            RoomUserBean user = users.get(i);
            if (user == null) continue;
            if (rid.equals(user.rid)) {
                user.badgeIcon = sectionIconV2;
                user.badge = sectionId;
                break;
            }
        }
        // Runs even when no user matched, so the whole strip is redrawn either way.
        adapter.notifyDataSetChanged();
    }
}
