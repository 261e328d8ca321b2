/*
 * Feeds a RecyclerView with blank rows plus one trailing footer row, so the online rank list keeps
 * its shape while real data loads. setItems copies the beans and refreshes, getItemCount adds the
 * footer, and getItemViewType tells the footer from blank rows by position. The binding code reads
 * only how many beans there are, never their contents.
 */
package tv.panda.live.xy.xyonline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.xingyan.RoomUserBean;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;

public class EmptyRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private List<RoomUserBean> items;

    public EmptyRankAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        this.context = mContext;
    }

    /**
     * The first call creates the backing list and later calls clear it, so the adapter never holds
     * the caller's list; the argument must not be null.
     */
    public void setItems(List<RoomUserBean> list) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    // The last position is the footer
    @Override
    public int getItemViewType(int position) {
        // With 3 items, getItemCount is 4: positions 0 to 2 give type 1 (blank row) and position 3
        // gives type 0 (footer).
        if (position == items.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Each holder caches its root RelativeLayout so that binding can resize it without another
     * lookup.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0: {
                View view = inflater.inflate(R.layout.pl_libxy_xy_online_rank_item_footer, parent, false);
                EmptyRankFooterViewHolder footerHolder = new EmptyRankFooterViewHolder(view);
                footerHolder.root = (RelativeLayout) view.findViewById(R.id.root_online_xy_rank_item_footer);
                holder = footerHolder;
            }
            break;
            case 1: {
                View view = inflater.inflate(R.layout.pl_libxy_xy_online_rank_item_empty, parent, false);
                EmptyRankItemViewHolder normalViewHolder = new EmptyRankItemViewHolder(view);
                normalViewHolder.root = (RelativeLayout) view.findViewById(R.id.root_online_xy_rank_item_empty);
                holder = normalViewHolder;
            }
            break;
        }
        return holder;
    }

    /**
     * Both row kinds are set to 42 dp tall by editing the root's existing LayoutParams in place.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                if (holder instanceof EmptyRankFooterViewHolder) {
                    EmptyRankFooterViewHolder footerViewHolder = (EmptyRankFooterViewHolder) holder;
                    ViewGroup.LayoutParams layoutParams = footerViewHolder.root.getLayoutParams();
                    layoutParams.height = (int) DisplayUtil.dpToPx(context, 42.0F);
                }
            }
            break;
            case 1: {
                if (holder instanceof EmptyRankItemViewHolder) {
                    EmptyRankItemViewHolder viewHolder = (EmptyRankItemViewHolder)holder;
                    ViewGroup.LayoutParams layoutParams = viewHolder.root.getLayoutParams();
                    layoutParams.height = (int) DisplayUtil.dpToPx(context, 42.0F);

                }
            }
            break;
        }
    }

    /**
     * Returns zero until setItems runs, so nothing is bound before a list arrives.
     */
    @Override
    public int getItemCount() {
        return items != null ? items.size() + 1 : 0;
    }

    private static class EmptyRankItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;

        private EmptyRankItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class EmptyRankFooterViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;

        private EmptyRankFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
