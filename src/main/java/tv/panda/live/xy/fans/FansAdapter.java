/*
 * Shows a list of fans in a RecyclerView, one row per fan with an avatar, nickname and level
 * badges. The owner appends pages of fans through addFans and empties the list through clearFans,
 * and each call refreshes the whole list. onCreateViewHolder looks up the row's child views once
 * and keeps them in the holder. onBindViewHolder then fills them from the fan at the row's layout
 * position.
 */
package tv.panda.live.xy.fans;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.pagination.FanBean;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelBadges;

public class FansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until the first addFans call; getItemCount and clearFans both treat null as an empty
     * list.
     */
    private List<FanBean> fans;
    private LayoutInflater inflater;
    private Context context;

    public FansAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        context = mContext;
    }

    /**
     * Appends to the list rather than replacing it, so pages arrive in call order, for example 20
     * fans then 20 more gives 40 rows. The whole list is redrawn each time.
     */
    public void addFans(List<FanBean> list) {
        if (fans == null) {
            fans = new ArrayList<FanBean>();
        }

        fans.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Also notifies when the list is still null, so a pending redraw reflects zero rows.
     */
    public void clearFans() {
        if (fans != null) {
            fans.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Passing false with the parent lets the row take the parent's layout params without
        // attaching it; RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.pl_libxy_xy_row_room_fans_item, viewGroup, false);
        FansViewHolder itemViewHolder = new FansViewHolder(view);
        itemViewHolder.avatar = (SimpleDraweeView) view.findViewById(R.id.xy_room_fans_avatar_iv);
        itemViewHolder.name = (TextView) view.findViewById(R.id.xy_room_fans_name_tv);
        itemViewHolder.level = (SimpleDraweeView) view.findViewById(R.id.xy_room_fans_level_iv);
        itemViewHolder.xingLevel = (SimpleDraweeView) view.findViewById(R.id.xy_room_fans_xing_level_iv);
        itemViewHolder.pandaLevel = (SimpleDraweeView) view.findViewById(R.id.xy_room_fans_panda_level_iv);
        itemViewHolder.guardLevel = (SimpleDraweeView) view.findViewById(R.id.xy_fams_guard_level);
        itemViewHolder.root = (LinearLayout) view.findViewById(R.id.root_xy_mn_item_ll);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FansViewHolder) {
            FansViewHolder itemViewHolder = (FansViewHolder) holder;

            // 设置item高度57.3
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) DisplayUtil.dpToPx(context, 57.3f));
            ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;
            // The params are rebuilt on every bind: width wraps, the dp height becomes pixels for
            // the current screen density, and content is centred vertically.
            itemViewHolder.root.setLayoutParams(params);

            // Reads the holder's layout position instead of the position argument and uses it to
            // index fans directly.
            int pos = getHolderPosition(holder);
            FanBean bean = fans.get(pos);

            int width = (int) DisplayUtil.dpToPx(context, 38.3f);
            // The avatar is requested as a 38.3dp square; a null or empty URL is replaced with an
            // empty string, so the loader never gets null.
            ImageLoader.getInstance().displayImage(itemViewHolder.avatar, width, width,  !TextUtils.isEmpty(bean.avatar) ? bean.avatar : "");

            itemViewHolder.name.setText(bean.nickName);

            // userLevel
            LevelBadges.loadUserLevelIcon(itemViewHolder.level, bean.userLevelType, bean.userLevel,  context);

            // A recycled holder keeps the visibility from its last fan, so both branches are
            // needed. A level of zero or below hides the badge.
            if (bean.xingLevel > 0) {
                itemViewHolder.xingLevel.setVisibility(View.VISIBLE);
                LevelBadges.loadHostLevelIcon(itemViewHolder.xingLevel, bean.xingLevelType, bean.xingLevel,  context);
            } else {
                itemViewHolder.xingLevel.setVisibility(View.GONE);
            }

            // pandaLevel
            int levelPanda = 0;

            try {
                // A null or empty string counts as 0, and "12" becomes 12. A string that does not
                // parse throws, the exception is caught, and the level stays 0.
                levelPanda = Integer.valueOf(TextUtils.isEmpty(bean.pandaLevel) ? "0" : bean.pandaLevel).intValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            LevelBadges.loadPandaLevelIcon(itemViewHolder.pandaLevel,  levelPanda, context);
        }
    }

    /**
     * Layout position is the row's index as last laid out, which matches fans while the list is
     * refreshed through notifyDataSetChanged.
     */
    private int getHolderPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    @Override
    public int getItemCount() {
        return fans == null ? 0 : fans.size();
    }

    /**
     * Holds the views found once in onCreateViewHolder, so binding does not search the row again.
     */
    private static class FansViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        private TextView name;
        private SimpleDraweeView level;
        private SimpleDraweeView xingLevel;
        private SimpleDraweeView pandaLevel;
        private SimpleDraweeView guardLevel;
        private LinearLayout root;

        public FansViewHolder(View itemView) {
            super(itemView);
        }
    }
}
