/*
 * Binds a list of RankBean entries into a RecyclerView as ranking rows: position 0 uses a taller
 * head layout and every later position uses the normal item layout. setData copies the caller's
 * list into the adapter's own list and rebinds everything. onBindViewHolder reads each bean by the
 * holder's layout position and fills the avatar, nickname, star value, level badge, rank medal or
 * number, and guard icon. Tapping a row opens an audience card for that bean's userId. Until
 * setData is first called the adapter reports zero items.
 */
package tv.panda.live.xy.xygrank;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import tv.panda.live.xy.badge.LevelBadges;
import tv.panda.live.xy.guard.GuardIconUtil;
import tv.panda.live.xy.view.card.CardMgr;

/**
 * 个人排行榜列表
 */
public class XYRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created once from the constructor's context and reused for every inflation in
     * onCreateViewHolder.
     */
    private LayoutInflater inflater;
    /**
     * Null until the first setData; after that the same list instance is cleared and refilled on
     * each call.
     */
    private List<RankBean> items;
    /**
     * Used for dp conversion, colour lookup and level badge loading, and as the context for the
     * audience card.
     */
    private Context context;

    public XYRankAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        context = mContext;
    }

    /**
     * Replaces the displayed rows with a copy of list's contents and redraws all rows; list must
     * not be null, because addAll would throw, and an empty list leaves zero items.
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
        // Only the first row is a head row; for example positions 0, 1 and 5 give types 0, 1 and
        // 1, which onCreateViewHolder maps to the head and item layouts.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than 0 or 1, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                // Head layout: its child views are looked up once here and cached on the holder,
                // so binding needs no findViewById calls.
                view = inflater.inflate(R.layout.pl_libxy_xy_fans_rank_item_head, parent, false);
                HeadViewHolder headHolder = new HeadViewHolder(view);

                headHolder.avatar = (SimpleDraweeView) view.findViewById(R.id.xy_rank_iv_avatar);
                headHolder.rankIcon = (SimpleDraweeView) view.findViewById(R.id.xy_rank_iv_rank_icon);
                headHolder.level = (SimpleDraweeView) view.findViewById(R.id.xy_rank_iv_level);
                headHolder.name = (TextView) view.findViewById(R.id.xy_rank_tv_name);
                headHolder.stars = (TextView) view.findViewById(R.id.xy_rank_tv_contribution_stars);
                // The head layout has its own ids for the two guard icons, different from the ids
                // in the item layout.
                headHolder.guardMonth = (SimpleDraweeView) view.findViewById(R.id.xy_rank_guard_head_level_month);
                headHolder.guardYear = (SimpleDraweeView) view.findViewById(R.id.xy_rank_guard_head_level_year);
                headHolder.avatarBg = (SimpleDraweeView) view.findViewById(R.id.xy_rank_iv_avatar_bg);
                headHolder.root = (RelativeLayout) view.findViewById(R.id.root_xy_rank_item);
                holder = headHolder;
                break;

            case 1:
                view = inflater.inflate(R.layout.pl_libxy_xy_fans_rank_item, parent, false);
                ItemViewHolder normalViewHolder = new ItemViewHolder(view);

                normalViewHolder.avatar = (SimpleDraweeView) view.findViewById(R.id.xy_rank_iv_avatar);
                normalViewHolder.rankIcon = (SimpleDraweeView) view.findViewById(R.id.xy_rank_iv_rank_icon);
                normalViewHolder.level = (SimpleDraweeView) view.findViewById(R.id.xy_rank_iv_level);
                normalViewHolder.name = (TextView) view.findViewById(R.id.xy_rank_tv_name);
                normalViewHolder.stars = (TextView) view.findViewById(R.id.xy_rank_tv_contribution_stars);
                normalViewHolder.guardMonth = (SimpleDraweeView) view.findViewById(R.id.xy_rank_guard_level_month);
                normalViewHolder.guardYear = (SimpleDraweeView) view.findViewById(R.id.xy_rank_guard_level_year);
                normalViewHolder.avatarBg = (SimpleDraweeView) view.findViewById(R.id.xy_rank_iv_avatar_bg);
                normalViewHolder.root = (RelativeLayout) view.findViewById(R.id.root_xy_rank_item);
                // Only the item layout has a text rank label, which binding shows for rows past
                // the third.
                normalViewHolder.rankText = (TextView) view.findViewById(R.id.tv_rank_iv_rank_icon);
                holder = normalViewHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from position, and the instanceof check skips binding when the
        // holder is of the other class.
        switch (getItemViewType(position)) {
            case 0:
                if (holder instanceof HeadViewHolder) {
                    // The bean index comes from the holder's layout position, not from the
                    // position argument.
                    final int pos = getPosition(holder);
                    HeadViewHolder viewHolder = (HeadViewHolder) holder;
                    final RankBean bean = items.get(pos);
                    ViewGroup.LayoutParams rootLayoutParams = viewHolder.root.getLayoutParams();
                    // Head rows are set to 117dp converted to pixels; item rows below use 59dp.
                    rootLayoutParams.height = (int) DisplayUtil.dpToPx(context, 117);
                    // A new listener is set on every bind and replaces the previous one, so a
                    // recycled row opens the card of the bean it currently shows.
                    viewHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CardMgr.getInstance().showCard(context, CardMgr.CardType.TYPE_AUDIENCE, bean.userId);
                        }
                    });
                    //头像
                    ImageLoader.getInstance().loadUrl(viewHolder.avatar, 45, 45, !TextUtils.isEmpty(bean.avatar) ? bean.avatar : "");
                    //昵称
                    viewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.pl_libutil_white));
                    viewHolder.name.setText(bean.nickName);
                    // Star text is the bean's starValue followed by a fixed suffix; a starValue of
                    // 1200 is shown as 1200 and then that suffix.
                    viewHolder.stars.setText(bean.starValue + "星值");
                    //等级图标
                    viewHolder.level.setVisibility(View.VISIBLE);
                    // The level badge image is chosen by LevelBadges from the bean's level and
                    // levelType.
                    LevelBadges.loadUserLevelIcon(viewHolder.level, bean.level, bean.levelType, context);
                    //头像框
                    ImageLoader.getInstance().loadResource(viewHolder.avatarBg, 84.67f, 55.67f, R.drawable.pl_libxy_xy_rank_one_head_bg);
                    // The head row always gets the first-place frame and medal, because this
                    // holder is only created for position 0.
                    ImageLoader.getInstance().loadResource(viewHolder.rankIcon, 17.33f, 19.67f, R.drawable.pl_libxy_xy_rank_one_img_icon);
                    viewHolder.rankIcon.setVisibility(View.VISIBLE);
                    //守护图标
                    final int guardIcon = GuardIconUtil.getSmallIconRes(bean.guardType);
                    // GuardIconUtil returns 0 when bean.guardType has no small icon; both guard
                    // views are then hidden so a recycled row keeps no old icon.
                    if (guardIcon == 0) {
                        viewHolder.guardMonth.setVisibility(View.GONE);
                        viewHolder.guardYear.setVisibility(View.GONE);
                    } else {
                        // A non-zero icon is shown only for the two types checked here:
                        // "guarduser1" uses the month view at 13.3 by 13.3, "guarduser2" uses the
                        // wider year view at 24.605 by 13.3, and any other type hides both.
                        if ("guarduser1".equals(bean.guardType)) {
                            viewHolder.guardMonth.setVisibility(View.VISIBLE);
                            viewHolder.guardYear.setVisibility(View.GONE);
                            ImageLoader.getInstance().loadResource(viewHolder.guardMonth, 13.3f, 13.3f, guardIcon);
                        } else if ("guarduser2".equals(bean.guardType)) {
                            viewHolder.guardMonth.setVisibility(View.GONE);
                            viewHolder.guardYear.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().loadResource(viewHolder.guardYear, 24.605f, 13.3f, guardIcon);
                        } else {
                            viewHolder.guardMonth.setVisibility(View.GONE);
                            viewHolder.guardYear.setVisibility(View.GONE);
                        }
                    }

                }
                break;
            case 1:
                // Item rows follow the same steps as the head row, with a smaller avatar and
                // decorations that depend on the row index.
                if (holder instanceof ItemViewHolder) {
                    final int pos = getPosition(holder);
                    final ItemViewHolder viewHolder = (ItemViewHolder) holder;
                    final RankBean bean = items.get(pos);
                    ViewGroup.LayoutParams rootLayoutParams = viewHolder.root.getLayoutParams();
                    rootLayoutParams.height = (int) DisplayUtil.dpToPx(context, 59);

                    viewHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CardMgr.getInstance().showCard(context, CardMgr.CardType.TYPE_AUDIENCE, bean.userId);
                        }
                    });
                    //头像
                    int imageDimension = (int) DisplayUtil.dpToPx(context, 37.3f);
                    // Item avatars use displayImage with a 37.3dp square converted to pixels,
                    // while the head row passes 45 by 45 to loadUrl unconverted; a null or empty
                    // avatar becomes an empty string.
                    ImageLoader.getInstance().displayImage(viewHolder.avatar, imageDimension, imageDimension, !TextUtils.isEmpty(bean.avatar) ? bean.avatar : "");
                    //昵称
                    viewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.pl_libutil_white));
                    viewHolder.name.setText(bean.nickName);
                    viewHolder.stars.setText(bean.starValue + "星值");
                    //等级图标
                    viewHolder.level.setVisibility(View.VISIBLE);
                    LevelBadges.loadUserLevelIcon(viewHolder.level, bean.level, bean.levelType, context);
                    //头像框
                    switch (pos) {
                        // Decoration depends on pos: 0 to 2 show a medal icon and hide the number,
                        // 1 and 2 also load their own avatar frame, and any later pos shows the
                        // number with the default frame.
                        case 0:
                            ImageLoader.getInstance().loadResource(viewHolder.rankIcon, 17.33f, 19.67f, R.drawable.pl_libxy_xy_rank_one_img_icon);
                            viewHolder.rankText.setVisibility(View.GONE);
                            viewHolder.rankIcon.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            ImageLoader.getInstance().loadResource(viewHolder.avatarBg, 38.3f, 44.94f, R.drawable.pl_libxy_xy_rank_two_head_bg);
                            ImageLoader.getInstance().loadResource(viewHolder.rankIcon, 17.33f, 19.67f, R.drawable.pl_libxy_xy_rank_two_img_icon);
                            viewHolder.rankText.setVisibility(View.GONE);
                            viewHolder.rankIcon.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            ImageLoader.getInstance().loadResource(viewHolder.avatarBg, 38.3f, 44.94f, R.drawable.pl_libxy_xy_rank_three_head_bg);
                            ImageLoader.getInstance().loadResource(viewHolder.rankIcon, 17.33f, 19.67f, R.drawable.pl_libxy_xy_rank_three_img_icon);
                            viewHolder.rankText.setVisibility(View.GONE);
                            viewHolder.rankIcon.setVisibility(View.VISIBLE);
                            break;
                        default:
                            viewHolder.rankText.setVisibility(View.VISIBLE);
                            viewHolder.rankIcon.setVisibility(View.GONE);
                            ImageLoader.getInstance().loadResource(viewHolder.avatarBg, 38.3f, 44.94f, R.drawable.pl_libxy_xy_rank_default_head_bg);
                            break;
                    }

                    // The label is always set to pos + 1, so pos 4 shows 5, but it is only visible
                    // when the default branch above ran.
                    viewHolder.rankText.setText(String.valueOf(pos + 1));
                    //守护图标
                    final int guardIcon = GuardIconUtil.getSmallIconRes(bean.guardType);
                    // Same guard icon rule as the head row; every branch sets the visibility of
                    // both views because holders are reused across rows.
                    if (guardIcon == 0) {
                        viewHolder.guardMonth.setVisibility(View.GONE);
                        viewHolder.guardYear.setVisibility(View.GONE);
                    } else {
                        if ("guarduser1".equals(bean.guardType)) {
                            viewHolder.guardMonth.setVisibility(View.VISIBLE);
                            viewHolder.guardYear.setVisibility(View.GONE);
                            ImageLoader.getInstance().loadResource(viewHolder.guardMonth, 13.3f, 13.3f, guardIcon);
                        } else if ("guarduser2".equals(bean.guardType)) {
                            viewHolder.guardMonth.setVisibility(View.GONE);
                            viewHolder.guardYear.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().loadResource(viewHolder.guardYear, 24.605f, 13.3f, guardIcon);
                        } else {
                            viewHolder.guardMonth.setVisibility(View.GONE);
                            viewHolder.guardYear.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Where the holder sits in the current layout; both bind branches use it as the index into
     * items and as the rank.
     */
    private int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    @Override
    public int getItemCount() {
        // Zero before setData has ever been called, because items is still null.
        return items != null ? items.size() : 0;
    }

    /**
     * Caches the head layout's views; onCreateViewHolder fills the fields, not this constructor.
     */
    private static class HeadViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView rankIcon;
        private SimpleDraweeView avatar;
        private TextView name;
        private TextView stars;
        private SimpleDraweeView level;
        private SimpleDraweeView guardMonth;
        private SimpleDraweeView guardYear;
        private SimpleDraweeView avatarBg;
        private RelativeLayout root;

        private HeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Item row counterpart of HeadViewHolder, with rankText added for the numeric rank label.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView rankIcon;
        private SimpleDraweeView avatar;
        private TextView name;
        private TextView stars;
        private SimpleDraweeView level;
        private SimpleDraweeView guardMonth;
        private SimpleDraweeView guardYear;
        private SimpleDraweeView avatarBg;
        private TextView rankText;
        private RelativeLayout root;

        private ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
