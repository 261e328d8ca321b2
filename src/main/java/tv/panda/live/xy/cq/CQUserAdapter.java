/*
 * Holds the ranked users shown in the game dialog's list and binds each one to a row with score,
 * nickname, avatar and level badge. The list is created lazily and changed through synchronized
 * methods: addUsers replaces it, insertUser places one user by rank, removeUser drops one by rid,
 * and clearUsers empties it without notifying. Taps on a row's rank image go through
 * CQItemClickListener to the OnItemListener that the dialog sets.
 */
package tv.panda.live.xy.cq;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.xycq.XycqUser;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.log.Logger;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelBadges;

public class CQUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = "XYCQAdapter";
    /**
     * Stays -1 until a row is tapped; CQItemClickListener writes it.
     */
    int selectedPosition = -1;
    /**
     * CQItemClickListener reads this field directly.
     */
    OnItemListener itemListener;
    private LayoutInflater inflater;
    private Context context;
    private List<XycqUser> items;

    public CQUserAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Replaces the contents rather than appending, and always returns true.
     */
    public synchronized boolean addUsers(List<XycqUser> xyUsers) {
        clearUsers();

        getUsers().addAll(xyUsers);
        notifyDataSetChanged();

        return true;
    }

    /**
     * With 3 users, rank 1 goes to the front and rank 4 is appended, while rank 0 or 5 is
     * rejected. An existing entry with the same rid is removed before the rank check, so it stays
     * removed even when the insert is rejected.
     */
    public synchronized boolean insertUser(XycqUser xyUser) {
        if(xyUser == null || TextUtils.isEmpty(xyUser.rid)) return false;

        List<XycqUser> items = getUsers();
        int size = items.size();

        // 检查是否存在相同 rid 的数据
        for(int i = 0; i < size; i ++) {
            String rid = items.get(i).rid;
            if(xyUser.rid.equals(rid)) {
                items.remove(i);

                break;
            }
        }

        // rank is 1-based, so subtract one to get the list index.
        int rank = xyUser.rank - 1; // 下标从 0 开始
        if((rank < 0) || (rank > items.size())) {
            return false;
        }

        Logger.log(tag, "找到匹配的数据,将数据加到 " + rank + " 位置");
        items.add(rank, xyUser);

        notifyDataSetChanged();

        return true;
    }

    /**
     * Drops the entry with this rid, if any.
     */
    public synchronized void removeUser(String rid) {
        List<XycqUser> items = getUsers();

        // Only the first match is removed; the loop stops there.
        for (int i = 0; i < items.size(); i++) {
            if (rid.equals(items.get(i).rid)) {
                items.remove(i);
                notifyDataSetChanged();

                break;
            }
        }
    }

    /**
     * Does not notify; callers call notifyDataSetChanged themselves.
     */
    public synchronized void clearUsers() {
        getUsers().clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.pl_libxy_xy_cq_game_item, parent, false);

        ItemViewHolder itemView = new ItemViewHolder(convertView);

        itemView.scoreText = (TextView) convertView.findViewById(R.id.tv_xy_cq_item_score_num);
        itemView.headImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_xy_cq_item_head_img);
        itemView.nickName = (TextView) convertView.findViewById(R.id.tv_xy_cq_item_nick_name);
        itemView.levelImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_xy_cq_item_level);
        itemView.rankImage = (ImageView) convertView.findViewById(R.id.iv_xy_cq_item_rank_start_act);

        return itemView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder)holder;
        // The index comes from the holder's layout position, not from the position argument.
        int itemPosition = this.getPosition(holder);
        XycqUser user = getUsers().get(itemPosition);

        itemHolder.scoreText.setText(String.valueOf(user.score));
        itemHolder.nickName.setText(user.nickName);
        ImageLoader.getInstance().loadUrl(itemHolder.headImage, 30.0f, 30.0f, user.avatar);

        LevelBadges.loadUserLevelIcon(itemHolder.levelImage, user.userLevelIcon, user.userLevel, context);

        // A new listener is made on each bind, so a click carries the user currently bound to this
        // row.
        itemHolder.rankImage.setOnClickListener(CQItemClickListener.create(this, itemHolder, holder, user));
    }

    private int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    @Override
    public int getItemCount() {
        return getUsers().size();
    }

    /**
     * Lazy creation means callers never see null.
     */
    public synchronized List<XycqUser> getUsers() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setOnItemListener(OnItemListener listener) {
        itemListener = listener;
    }

    public interface OnItemListener {
        public void onItemClick(View view, int position, String xid, String rid);
    }

    /**
     * The fields are filled by onCreateViewHolder, which the outer class can reach even though
     * they are private.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView scoreText;
        private SimpleDraweeView headImage;
        private TextView nickName;
        private SimpleDraweeView levelImage;
        private ImageView rankImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
