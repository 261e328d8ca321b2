/*
 * RecyclerView adapter that lists room managers, one row per RoomItem with an avatar, a name, a
 * level badge and a cancel button. addItems appends items page by page, clear empties the list,
 * and removeItem drops one row after a successful removal. Each bind attaches an ItemClickListener
 * that reports the row's item and position to the listener set by setListener, which
 * RoomManagerDialog uses to make the server call.
 */
package tv.panda.live.xy.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.roomlist.RoomItem;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelBadges;

public class ManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stays null until the first addItems; getItemCount and clear both allow for that.
     */
    private List<RoomItem> items;
    private LayoutInflater inflater;
    /**
     * Package-private so ItemClickListener can reach it; while it is null, cancel clicks are
     * ignored.
     */
    OnRemoveListener listener;
    private Context context;

    public ManagerAdapter(Context mContext) {
        this.inflater = LayoutInflater.from(mContext);
        this.context = mContext;
    }

    /**
     * Appends rather than replaces, so callers clear the list before loading page 1 again. Every
     * append is followed by a full notifyDataSetChanged.
     */
    public void addItems(List<RoomItem> data) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Positions outside 0..size-1 are ignored. Rows below the removed one shift up, so their bound
     * positions go stale, and the range change rebinds them so their click listeners carry the new
     * positions. Example: removing position 1 of 5 leaves 4 rows, and rows 1..3 are rebound.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
            // The two are equal only when the removed row was the last one, which leaves nothing
            // after it to refresh; for example, removing position 4 of 5.
            if (position != items.size()) {
                notifyItemRangeChanged(position, items.size() - position);
            }
        }
    }

    public void clear() {
        if (this.items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public void setListener(OnRemoveListener listener) {
        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are looked up once here and kept in the holder, so binding does not search the
        // layout again.
        View view = this.inflater.inflate(R.layout.pl_libxy_xy_row_manager_item, parent, false);
        ManagerViewHolder holder = new ManagerViewHolder(view);
        holder.avatarView = view.findViewById(R.id.xy_mn_avatar_iv);
        holder.nameView = view.findViewById(R.id.xy_rank_mn_name_tv);
        holder.levelView = view.findViewById(R.id.xy_mn_level_iv);
        holder.cancelButton = view.findViewById(R.id.xy_mn_cancel_btn);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ManagerViewHolder) {
            int pos = position;
            ManagerViewHolder viewHolder = (ManagerViewHolder) holder;
            RoomItem bean = items.get(pos);
            // The avatar is requested as a square whose side is 38.3dp converted to pixels.
            int width = (int) DisplayUtil.dpToPx(context, 38.3F);

            // The subtitle field supplies the avatar image; an empty or null subtitle is passed as
            // an empty string.
            ImageLoader.getInstance().displayImage(viewHolder.avatarView, width, width, !TextUtils.isEmpty(bean.subtitle) ? bean.subtitle : "");

            // The url field supplies the name shown in this row.
            viewHolder.nameView.setText(bean.url);

            LevelBadges.loadUserLevelIcon(viewHolder.levelView, bean.icon, bean.count, context);

            // A new listener is created on each bind to capture the current position; removeItem's
            // range rebind keeps it in step after deletions.
            viewHolder.cancelButton.setOnClickListener(ItemClickListener.create(this, bean, pos));
        }
    }

    @Override
    public int getItemCount() {
        // Zero until any data has been added.
        return this.items != null ? items.size() : 0;
    }

    private static class ManagerViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private SimpleDraweeView levelView;
        private Button cancelButton;

        public ManagerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callback for a cancel click: rid is the row item's title and pos is its adapter position at
     * bind time.
     */
    public interface OnRemoveListener {
        void onRemove(String rid, int pos);
    }
}
