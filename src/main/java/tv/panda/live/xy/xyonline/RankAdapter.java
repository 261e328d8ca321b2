/*
 * Shows the online audience rank as one row per RoomUserBean followed by a footer row. setItems
 * copies the beans into an internal list, getItemCount adds the footer, and getItemViewType picks
 * footer or user row by position. onCreateViewHolder inflates each row and caches its child views
 * in the holder. onBindViewHolder fills a user row with avatar, name, role and guard icons and two
 * level badges, and makes a tap open that user's audience card.
 */
package tv.panda.live.xy.xyonline;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.xingyan.RoomUserBean;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelBadges;
import tv.panda.live.xy.view.card.CardMgr;

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private List<RoomUserBean> items;

    public RankAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        this.context = mContext;
    }

    /**
     * Reuses one backing list: it is created on the first call and cleared afterwards, and the
     * argument must not be null.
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
        // The position equal to items.size(), one past the last bean, is the footer; with 5 beans,
        // position 5 is the footer.
        if (position == items.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All findViewById lookups happen once here per holder, so rebinding a recycled row only
        // sets values.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0: {
                View view = inflater.inflate(R.layout.pl_libxy_xy_online_rank_item_footer, parent, false);
                RankFooterViewHolder footerHolder = new RankFooterViewHolder(view);
                footerHolder.root = (RelativeLayout) view.findViewById(R.id.root_online_xy_rank_item_footer);
                holder = footerHolder;
            }
            break;
            case 1: {
                View view = inflater.inflate(R.layout.pl_libxy_xy_online_rank_item, parent, false);
                RankItemViewHolder normalViewHolder = new RankItemViewHolder(view);
                normalViewHolder.avatar = (SimpleDraweeView) view.findViewById(R.id.xy_online_rank_iv_avatar);
                normalViewHolder.levelIcon = (SimpleDraweeView) view.findViewById(R.id.xy_online_rank_iv_level);
                normalViewHolder.nameView = (TextView) view.findViewById(R.id.xy_online_rank_tv_name);
                normalViewHolder.userLevelIcon = (SimpleDraweeView) view.findViewById(R.id.xy_iv_online_xy_rank_user_level);
                normalViewHolder.guardIcon = (SimpleDraweeView) view.findViewById(R.id.xy_online_rank_guard_level);
                normalViewHolder.roleIcon = (SimpleDraweeView) view.findViewById(R.id.xy_online_rank_role);
                normalViewHolder.root = (RelativeLayout) view.findViewById(R.id.root_online_xy_rank_item);
                holder = normalViewHolder;
            }
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                if (holder instanceof RankFooterViewHolder) {
                    RankFooterViewHolder footerViewHolder = (RankFooterViewHolder) holder;
                    ViewGroup.LayoutParams layoutParams = footerViewHolder.root.getLayoutParams();
                    layoutParams.height = (int) DisplayUtil.dpToPx(context, 42.0F);
                }
            }
            break;
            case 1: {
                if (holder instanceof RankItemViewHolder) {
                    // The index into items comes from the holder's layout position rather than
                    // from the position argument.
                    int pos = getHolderPosition(holder);
                    RankItemViewHolder viewHolder = (RankItemViewHolder)holder;
                    // Declared final so the click listener below can capture it.
                    final RoomUserBean bean = items.get(pos);
                    ViewGroup.LayoutParams layoutParams = viewHolder.root.getLayoutParams();
                    layoutParams.height = (int) DisplayUtil.dpToPx(context, 42.0F);
                    // The listener is replaced on every bind, so a recycled row opens the card for
                    // the bean it now shows, keyed by that bean's rid.
                    viewHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CardMgr.getInstance().showCard(RankAdapter.this.context, CardMgr.CardType.TYPE_AUDIENCE, bean.rid);
                        }
                    });
                    // The avatar is requested at 28.67 by 28.67.
                    ImageLoader.getInstance().loadUrl(viewHolder.avatar, 28.67f, 28.67f, !TextUtils.isEmpty(bean.avatar) ? bean.avatar : "");
                    // The colour is set on every bind, so a recycled row never keeps a colour set
                    // elsewhere.
                    viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.pl_libutil_white));
                    viewHolder.nameView.setText(bean.nickName);
                    // The role icon is shown only when role equals 15; otherwise it is set to
                    // GONE, so a recycled row drops an icon it showed before.
                    if (bean.role == 15) {
                        viewHolder.roleIcon.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadResource(viewHolder.roleIcon, 20f, 20f, R.drawable.pl_libxy_xy_dan_mu_fang);
                    } else {
                        viewHolder.roleIcon.setVisibility(View.GONE);
                    }
                    // The year guard badge uses 25 by 13; the month branch sets w = h, giving 13
                    // by 13.
                    float w = 25f;
                    float h = 13f;
                    // The badge is compared with equals on bean.badge, so every bound bean must
                    // carry a non-null badge.
                    if (bean.badge.equals("guard_badge_2")) {
                        viewHolder.guardIcon.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadResource(viewHolder.guardIcon, w, h, R.drawable.pl_libxy_xy_guard_small_year_icon);
                        // The same size goes into the LinearLayout params, so the view matches the
                        // requested image; the cast requires the guard icon's parent to be a
                        // LinearLayout.
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) viewHolder.guardIcon.getLayoutParams();
                        llp.width = DisplayUtil.dpToPx(context, w);
                        llp.height = DisplayUtil.dpToPx(context, h);
                        viewHolder.guardIcon.setLayoutParams(llp);
                    } else if (bean.badge.equals("guard_badge_1")) {
                        w = h;
                        viewHolder.guardIcon.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadResource(viewHolder.guardIcon, w, h, R.drawable.pl_libxy_xy_guard_small_month_icon);
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) viewHolder.guardIcon.getLayoutParams();
                        llp.width = DisplayUtil.dpToPx(context, w);
                        llp.height = DisplayUtil.dpToPx(context, h);
                        viewHolder.guardIcon.setLayoutParams(llp);
                    } else {
                        // Any other badge value hides the guard icon.
                        viewHolder.guardIcon.setVisibility(View.GONE);
                    }
                    // levelIcon gets level and levelType; userLevelIcon gets userLevel through the
                    // panda level loader.
                    LevelBadges.loadUserLevelIcon(viewHolder.levelIcon, bean.level, bean.levelType, context);
                    LevelBadges.loadPandaLevelIcon(viewHolder.userLevelIcon, bean.userLevel, context);
                }
            }
            break;
        }
    }

    private int getHolderPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    @Override
    public int getItemCount() {
        // Returns zero before setItems is called; otherwise the bean count plus one footer.
        return items != null ? items.size() + 1 : 0;
    }

    /**
     * Caches every child view that onBindViewHolder writes, so binding needs no view lookups.
     */
    private static class RankItemViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        private TextView nameView;
        private SimpleDraweeView levelIcon;
        private SimpleDraweeView userLevelIcon;
        private RelativeLayout root;
        private SimpleDraweeView roleIcon;
        private SimpleDraweeView guardIcon;

        private RankItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class RankFooterViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;

        private RankFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
