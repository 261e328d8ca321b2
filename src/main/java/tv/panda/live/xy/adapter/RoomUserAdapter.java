/*
 * RecyclerView adapter that shows one avatar row per RoomUserBean. Each row loads the avatar and
 * shows two guard backgrounds only for the two guard badges. It then sets the level view from the
 * level and badgeIcon fields. A tap on the avatar goes through RoomUserClickListener to
 * onItemClickListener, with the row position and the user's rid. The list is stored by reference,
 * not copied, and nothing here calls notify, so callers must tell the adapter themselves after
 * setRoomUsers or after changing the list.
 */
package tv.panda.live.xy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.xingyan.RoomUserBean;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelBadges;
import tv.panda.live.xy.guard.GuardIconUtil;

public class RoomUserAdapter extends RecyclerView.Adapter<RoomUserAdapter.RoomUserViewHolder> {

    /**
     * May be null until it is set or fetched; getItemCount and onBindViewHolder treat null as an
     * empty list.
     */
    private List<RoomUserBean> roomUsers;

    private Context context;

    /**
     * Public so RoomUserClickListener can read it when a click happens; a listener set after
     * binding still receives clicks.
     */
    public OnItemClickListener onItemClickListener;

    /**
     * Creates and keeps an empty list on first use, so a caller can add to the returned list and
     * the adapter sees the change.
     */
    public List<RoomUserBean> getRoomUsers() {
        if (roomUsers == null) {
            roomUsers = new ArrayList<>();
        }
        return roomUsers;
    }

    public void setRoomUsers(List<RoomUserBean> roomUsers) {
        this.roomUsers = roomUsers;
    }

    public RoomUserAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemListener) {
        this.onItemClickListener = onItemListener;
    }

    @Override
    public RoomUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.pl_libxy_xy_room_user_item, parent, false);
        RoomUserViewHolder viewHolder = new RoomUserViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RoomUserViewHolder holder, final int position) {
        // Guards against a null, empty or shorter list, so a stale bind leaves the row unchanged
        // instead of throwing.
        if (roomUsers == null || roomUsers.size() == 0 || position < 0
            || position >= roomUsers.size()) { return; }

        RoomUserBean roomUserBean = roomUsers.get(position);
        if (roomUserBean == null) { return; }

        ImageLoader.getInstance().loadUrl(holder.avatar, 28.7f, 28.7f, roomUserBean.avatar);
        // The listener captures this position and bean as they are at bind time.
        holder.avatar.setOnClickListener(RoomUserClickListener.create(this, position, roomUserBean));

        String guardBadge = roomUserBean.badge;

        // Only "guard_badge_1" and "guard_badge_2" show the backgrounds. Every other row sets them
        // to GONE, so a recycled holder does not keep an earlier row's backgrounds.
        if (!TextUtils.isEmpty(guardBadge) && (guardBadge.equals("guard_badge_1")
            || guardBadge.equals("guard_badge_2"))) {
            holder.avatarBackground.setVisibility(View.VISIBLE);
            holder.levelBackground.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadResource(holder.avatarBackground, 28.7f, 28.7f, R.drawable.pl_libxy_xy_room_enter_cirle_bg);
            ImageLoader.getInstance().loadResource(holder.levelBackground, 16.0f, 14.67f, GuardIconUtil.getRoomBgRes(guardBadge));
        } else {
            holder.avatarBackground.setVisibility(View.GONE);
            holder.levelBackground.setVisibility(View.GONE);
        }

        // These are dimension resource ids, not pixel sizes; LevelBadges receives the ids
        // themselves.
        int width = R.dimen.pl_libxy_common_dimen_lib_xy_user_section_room_width;
        int height = R.dimen.pl_libxy_common_dimen_lib_xy_user_section_room_height;

        // 两个图标都设置到等级视图上，后设置的覆盖先设置的
        String badge = roomUserBean.level;
        if (!TextUtils.isEmpty(badge)) {
            LevelBadges.loadUserSectionIconSized(holder.level, width, height, badge, roomUserBean.levelType, context);
        }

        // Loaded after the level icon into the same view, so when both exist this one is what
        // remains shown.
        String lightUpBadge = roomUserBean.badgeIcon;
        if (!TextUtils.isEmpty(lightUpBadge)) {
            LevelBadges.loadUserSectionIconSized(holder.level, width, height, lightUpBadge, roomUserBean.levelType, context);
        }

        // With neither icon, the controller is cleared so a recycled row does not show an earlier
        // user's level.
        if (TextUtils.isEmpty(badge) && TextUtils.isEmpty(lightUpBadge)) {
            holder.level.setController(null);
        }
    }

    @Override
    public int getItemCount() {
        return roomUsers == null ? 0 : roomUsers.size();
    }

    public static class RoomUserViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView level;

        private SimpleDraweeView avatar;

        private SimpleDraweeView avatarBackground;

        private SimpleDraweeView levelBackground;

        public RoomUserViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.img_room_user_avatar);
            level = (SimpleDraweeView) itemView.findViewById(R.id.img_rome_user_level);
            avatarBackground = (SimpleDraweeView) itemView.findViewById(R.id.img_room_user_avatar_bg);
            levelBackground = (SimpleDraweeView) itemView.findViewById(R.id.img_rome_user_level_bg);
        }
    }

    public interface OnItemClickListener {
        /**
         * roomId receives the clicked user's rid.
         */
        void onItemClick(View v, int position, String roomId);
    }

}
