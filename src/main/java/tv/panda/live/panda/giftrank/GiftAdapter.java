/*
 * Feeds a RecyclerView with gift-rank rows built from a list of RankBean. addData replaces the
 * whole list and refreshes it. onCreateViewHolder picks a row layout from the type of the hosting
 * Activity and looks up its views once. onBindViewHolder fills the avatar, level badge and name
 * from the item, and picks the rank image from the row position alone. Until addData is first
 * called, getItemCount reports zero, so binding never reaches the null list.
 */
package tv.panda.live.panda.giftrank;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.image.ImageLoader;
import tv.panda.live.panda.R;
import tv.panda.live.panda.activity.LiveRoomActivity;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.badge.LevelBadges;

/**
 * 礼物排行adapter
 */

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Null until the first addData; after that, the same list instance is cleared and refilled on
     * every call.
     */
    private List<RankBean> mData;

    public GiftAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Replaces rather than appends: a call with 3 items followed by a call with 2 items leaves 2
     * rows. data must be non-null for addAll, and duplicate entries are kept as separate rows.
     */
    public void addData(List<RankBean> data) {
        if (mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Only LiveRoomActivity gets the compact row_gift_rank layout. A null or non-Activity
        // context, GiftListBoardActivity and any other Activity all get the full-screen row.
        if (mContext == null || !(mContext instanceof Activity)) {
            v = mInflater.inflate(R.layout.row_gift_rank_full_screen, parent, false);
        } else {
            Activity activity = (Activity) mContext;
            if (activity instanceof GiftListBoardActivity) {
                v = mInflater.inflate(R.layout.row_gift_rank_full_screen, parent, false);
            } else if (activity instanceof LiveRoomActivity) {
                v = mInflater.inflate(R.layout.row_gift_rank, parent, false);
            } else {
                v = mInflater.inflate(R.layout.row_gift_rank_full_screen, parent, false);
            }
        }
        // Views are found here once per holder, so each bind reuses them instead of searching the
        // row again.
        MyViewHolder holder = new MyViewHolder(v);
        holder.ivAvatar = (SimpleDraweeView) v.findViewById(R.id.iv_avatar);
        holder.ivRank = (SimpleDraweeView) v.findViewById(R.id.iv_rank);
        holder.ivLevel = (SimpleDraweeView) v.findViewById(R.id.iv_level);
        holder.tvName = (TextView) v.findViewById(R.id.tv_name);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RankBean item = mData.get(position);
        // uid > 0 marks an occupied slot; anything else is shown as an empty placeholder. Both
        // branches set the same views (level visibility, avatar image, rounding, name colour and
        // text) because holders are reused between filled and empty rows. Dropping a setter from
        // one branch would leak the previous row's state.
        if (item.uid > 0) {//有人
            // Same size as the placeholder load in the empty branch, so filled and empty rows line
            // up.
            ImageLoader.getInstance().loadUrl(holder.ivAvatar, 28.7f, 28.7f, item.avatar);

            // 设置圆角图片
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(10);
            // The border width is 2 dp converted to pixels for this context. Because
            // round-as-circle is set next, Fresco draws a circle and the corner radius of 10 has
            // no visible effect.
            roundingParams.setBorder(ContextCompat.getColor(mContext, R.color.round_image_corner_color), DisplayUtil.dpToPx(mContext, 2));
            roundingParams.setRoundAsCircle(true);
            holder.ivAvatar.getHierarchy().setRoundingParams(roundingParams);

            holder.ivLevel.setVisibility(View.VISIBLE);
            LevelBadges.loadPandaLevelIcon(holder.ivLevel, item.level, mContext);
            holder.tvName.setTextColor(ContextCompat.getColor(mContext,R.color.gift_list_board_item_text_color));
            holder.tvName.setText(item.nickname);
        } else {//空缺
            holder.ivLevel.setVisibility(View.GONE);
            ImageLoader.getInstance().loadResource(holder.ivAvatar, 28.7f, 28.7f, R.drawable.gift_rank_default);

            // Resets the rounding a reused holder may carry from a filled row. The border colour
            // is made transparent, so any border width left over stays invisible.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(0f);
            roundingParams.setRoundAsCircle(false);
            roundingParams.setBorderColor(ContextCompat.getColor(mContext, R.color.transparent_color));
            holder.ivAvatar.getHierarchy().setRoundingParams(roundingParams);

            holder.tvName.setTextColor(ContextCompat.getColor(mContext,R.color.gift_list_text_color));
            holder.tvName.setText(R.string.rank_empty);
        }

        // The rank image depends only on position, so the order of the list passed to addData is
        // the displayed rank order; index 0 always gets the first rank image.
        ImageLoader.getInstance().loadResource(holder.ivRank, 21.3f, 32f, GiftRankUtils.getIndexImg(position));
    }

    @Override
    public int getItemCount() {
        // No addData yet means an empty list, not a crash.
        return mData != null ? mData.size() : 0;
    }

    /**
     * The fields are assigned in onCreateViewHolder, not in the constructor, so a holder is only
     * usable once that method returns.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivAvatar;
        SimpleDraweeView ivRank;
        SimpleDraweeView ivLevel;
        TextView tvName;

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
