/*
 * Renders placeholder ranking rows with the same split as the real adapter: position 0 is a 117dp
 * head row, and later positions are 59dp rows that show only a rank medal or number. No bean field
 * is read, so the default-constructed beans from RankListFactory are enough and only the list size
 * matters. setData copies the list and redraws every row, and the item count is zero until it is
 * called.
 */
package tv.panda.live.xy.xygrank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.rank.RankBean;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;

/**
 * 个人排行榜占位列表
 */
public class XYRankEmptyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Only its size is used; null until the first setData.
     */
    private List<RankBean> items;
    private Context context;

    public XYRankEmptyAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        context = mContext;
    }

    /**
     * Copies list's contents into the adapter's own list and rebinds every row; list must not be
     * null.
     */
    public void setData(List<RankBean> list) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the head row, every other position an item row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.pl_libxy_xy_fans_rank_item_head_empty, parent, false);
                EmptyHeadViewHolder headHolder = new EmptyHeadViewHolder(view);
                // The empty head layout exposes only its root, whose height is set on bind.
                headHolder.root = (RelativeLayout) view.findViewById(R.id.root_xy_rank_item_empty);
                holder = headHolder;
                break;
            case 1:
                view = inflater.inflate(R.layout.pl_libxy_xy_fans_rank_item_empty, parent, false);
                EmptyItemViewHolder normalViewHolder = new EmptyItemViewHolder(view);
                normalViewHolder.rankIcon = (SimpleDraweeView) view.findViewById(R.id.xy_rank_iv_rank_icon);
                normalViewHolder.root = (RelativeLayout) view.findViewById(R.id.root_xy_rank_item);
                normalViewHolder.rankText = (TextView) view.findViewById(R.id.tv_rank_iv_rank_icon);
                holder = normalViewHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // The head placeholder only has its height set to 117dp; it has no rank content.
                if (holder instanceof EmptyHeadViewHolder) {
                    EmptyHeadViewHolder viewHolder = (EmptyHeadViewHolder) holder;
                    ViewGroup.LayoutParams rootLayoutParams = viewHolder.root.getLayoutParams();
                    rootLayoutParams.height = (int) DisplayUtil.dpToPx(context, 117);

                }
                break;
            case 1:
                if (holder instanceof EmptyItemViewHolder) {
                    // Index of the row in the current layout, which picks the medal or number.
                    final int pos = getPosition(holder);
                    final EmptyItemViewHolder viewHolder = (EmptyItemViewHolder) holder;

                    ViewGroup.LayoutParams rootLayoutParams = viewHolder.root.getLayoutParams();
                    rootLayoutParams.height = (int) DisplayUtil.dpToPx(context, 59);
                    // pos 0 to 2 show the first, second and third medal and hide the number; later
                    // rows hide the icon and show the number, so in a ten-row list rows 3 to 9
                    // read 4 to 10.
                    switch (pos) {
                        case 0:
                            ImageLoader.getInstance().loadResource(viewHolder.rankIcon, 17.33f, 19.67f, R.drawable.pl_libxy_xy_rank_one_img_icon);
                            viewHolder.rankText.setVisibility(View.GONE);
                            viewHolder.rankIcon.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            ImageLoader.getInstance().loadResource(viewHolder.rankIcon, 17.33f, 19.67f, R.drawable.pl_libxy_xy_rank_two_img_icon);
                            viewHolder.rankText.setVisibility(View.GONE);
                            viewHolder.rankIcon.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            ImageLoader.getInstance().loadResource(viewHolder.rankIcon, 17.33f, 19.67f, R.drawable.pl_libxy_xy_rank_three_img_icon);
                            viewHolder.rankText.setVisibility(View.GONE);
                            viewHolder.rankIcon.setVisibility(View.VISIBLE);
                            break;
                        default:
                            viewHolder.rankText.setVisibility(View.VISIBLE);
                            viewHolder.rankIcon.setVisibility(View.GONE);
                            break;
                    }

                    // Set even when hidden; pos 7 gives the label 8.
                    viewHolder.rankText.setText(String.valueOf(pos + 1));
                }
                break;
        }
    }

    private int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    @Override
    public int getItemCount() {
        // Zero until setData has been called.
        return items != null ? items.size() : 0;
    }

    /**
     * Holds only the root of the head placeholder layout.
     */
    private static class EmptyHeadViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;

        private EmptyHeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the root, medal icon and number label of an item placeholder row, all filled in by
     * onCreateViewHolder.
     */
    private static class EmptyItemViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView rankIcon;
        private TextView rankText;
        private RelativeLayout root;

        private EmptyItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
