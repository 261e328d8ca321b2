/*
 * Feeds a RecyclerView with one row per ChatMessage conversation summary, all inflated from the
 * same layout and filled in by onBindViewHolder. The adapter owns a lazily created list that
 * setItems refills on the UI thread and getItems hands out directly, so callers that change that
 * list must also notify the adapter themselves. Each bind first picks an official-account look
 * (avatar field equal to "0") or a regular user look. It then adds guard badge, level badge,
 * unread dot and formatted time on top, and sends row clicks to the registered
 * ChatItemClickListener.
 */
package tv.panda.live.xy.chat.adapter;

import android.content.Context;
import android.support.annotation.UiThread;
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

import tv.panda.live.biz.bean.message.ChatMessage;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.util.TimeUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelBadges;
import tv.panda.live.xy.guard.GuardIconUtil;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until getItems or setItems first runs; getItemCount treats null as zero rows.
     */
    private ArrayList<ChatMessage> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Optional; row clicks are dropped while it is null, and the field is read at click time, so a
     * listener set after binding still receives clicks.
     */
    private ChatItemClickListener itemClickListener;

    public ChatListAdapter(Context mContext) {
        this.inflater = LayoutInflater.from(mContext);
        context = mContext;
    }

    public void setItemClickListener(ChatItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Creates the list on first call and returns the adapter's own instance rather than a copy, so
     * edits made through it appear only after the caller notifies the adapter.
     */
    synchronized public ArrayList<ChatMessage> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Reuses the existing list by clearing it and copying every element of list into it, so a
     * reference earlier returned by getItems stays current; then every row is rebound.
     */
    @UiThread
    public void setItems(ArrayList<ChatMessage> list) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pl_libxy_chat_list_item,
                parent, false);
        return new ChatListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChatListViewHolder) {
            // Indexes items by the holder's layout position instead of the position argument.
            int pos = getPosition(holder);
            ChatListViewHolder viewHolder = (ChatListViewHolder) holder;
            final ChatMessage bean = items.get(pos);
            ViewGroup.LayoutParams layoutParams = viewHolder.rootView.getLayoutParams();
            // Forces every row to 67.5 dp, converted to pixels, on each bind, overriding the
            // height from the layout.
            layoutParams.height = (int) DisplayUtil.dpToPx(context,67.5f);
            // The listener captures this row's message, so a click reports the message that was
            // bound at that time.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(bean);
                    }
                }
            });
            // Official account conversation
            if(!TextUtils.isEmpty(bean.avatar)&&bean.avatar.equals("0")){
                if(TextUtils.isEmpty(bean.tip)){
                    ImageLoader.getInstance().loadResource(viewHolder.avatarView,43.5f,43.5f,R.drawable.pl_libxy_xy_chat_guang_message_icon);
                }else{
                    ImageLoader.getInstance().loadUrl(viewHolder.avatarView,43.5f,43.5f,bean.tip);
                }
                viewHolder.nameView.setText(R.string.pl_libxy_chat_official_name);
                viewHolder.nameView.setTextColor(ContextCompat.getColor(context,R.color.pl_libxy_chat_nick_name_guang));
                viewHolder.guangLevelView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadResource(viewHolder.guangLevelView,23.94f,13.3f,R.drawable.pl_libxy_chat_nick_name_guang_icon);
                viewHolder.levelView.setVisibility(View.GONE);
                viewHolder.guardMonthView.setVisibility(View.GONE);
                viewHolder.guardYearView.setVisibility(View.GONE);
            }else{
                // Regular conversations load tip as the avatar URL (an empty string when missing)
                // and extra as the display name.
                ImageLoader.getInstance().loadUrl(viewHolder.avatarView,43.5f,43.5f,TextUtils.isEmpty(bean.tip)?"":bean.tip);
                viewHolder.nameView.setText(null != bean.extra ? bean.extra : "");
                viewHolder.nameView.setTextColor(ContextCompat.getColor(context,R.color.pl_libxy_chat_nick_name));
                viewHolder.guangLevelView.setVisibility(View.GONE);
                viewHolder.levelView.setVisibility(View.VISIBLE);
            }
            viewHolder.messageView.setText(null != bean.text ? bean.text : "");
            // Runs for official rows too, so a matching giftId can make a guard view visible again
            // after the branch above hid it. "guard_badge_1" shows only the month view at 13.3 by
            // 13.3, "guard_badge_2" only the year view at 24.605 by 13.3, and any other or empty
            // value hides both.
            if(!TextUtils.isEmpty(bean.giftId)){
                switch (bean.giftId){
                    case "guard_badge_1":
                        viewHolder.guardMonthView.setVisibility(View.VISIBLE);
                        viewHolder.guardYearView.setVisibility(View.GONE);
                        ImageLoader.getInstance().loadResource(viewHolder.guardMonthView,13.3f,13.3f,GuardIconUtil.getSmallIconRes(bean.giftId));
                        break;
                    case "guard_badge_2":
                        viewHolder.guardMonthView.setVisibility(View.GONE);
                        viewHolder.guardYearView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadResource(viewHolder.guardYearView,24.605f,13.30f,GuardIconUtil.getSmallIconRes(bean.giftId));
                        break;
                    default:
                        viewHolder.guardMonthView.setVisibility(View.GONE);
                        viewHolder.guardYearView.setVisibility(View.GONE);
                        break;
                }
            }else{
                viewHolder.guardMonthView.setVisibility(View.GONE);
                viewHolder.guardYearView.setVisibility(View.GONE);
            }
            // Called for every row, including official ones whose levelView was hidden above.
            LevelBadges.loadUserLevelIcon(viewHolder.levelView, bean.levelIcon, bean.count, context);
            // Own messages and rows with isRead false hide unreadView; only a row that is not self
            // and has isRead true shows it. Each branch loads its own drawable into the view.
            if(bean.isSelf || !bean.isRead){
                viewHolder.unreadView.setVisibility(View.GONE);
                ImageLoader.getInstance().loadResource(viewHolder.unreadView,10f,10f,R.drawable.pl_libxy_chat_msg_un_read_tt_bg);
            }else{
                viewHolder.unreadView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadResource(viewHolder.unreadView,10f,10f,R.drawable.pl_libxy_chat_msg_un_read_bg);
            }
            String time = TimeUtil.formatTime(bean.timestamp);
            // Writes a blank when formatTime returns null or empty, so a recycled row does not
            // keep an earlier time.
            viewHolder.timeView.setText(TextUtils.isEmpty(time) ? "":time);
        }
    }

    private int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }

    /**
     * Looks up every child view once per inflated row; the casts require the layout's views to
     * have these types.
     */
    private static class ChatListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootView;
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private SimpleDraweeView guardMonthView;
        private SimpleDraweeView guardYearView;
        private SimpleDraweeView levelView;
        private SimpleDraweeView guangLevelView;
        private TextView messageView;
        private TextView timeView;
        private SimpleDraweeView unreadView;
        private ChatListViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_chat_list_item);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.xy_chat_list_iv_avatar);
            unreadView = (SimpleDraweeView) itemView.findViewById(R.id.tv_chat_list_un_read_number);
            nameView = (TextView) itemView.findViewById(R.id.xy_chat_list_tv_name);
            guardMonthView = (SimpleDraweeView) itemView.findViewById(R.id.xy_chat_list_guard_month_level);
            guardYearView = (SimpleDraweeView) itemView.findViewById(R.id.xy_chat_list_guard_year_level);
            levelView = (SimpleDraweeView) itemView.findViewById(R.id.xy_chat_list_iv_level);
            guangLevelView = (SimpleDraweeView) itemView.findViewById(R.id.iv_chat_guang_level);
            messageView = (TextView) itemView.findViewById(R.id.tv_chat_list_msg);
            timeView = (TextView) itemView.findViewById(R.id.tv_chat_list_msg_time);
        }
    }

    /**
     * Receives the ChatMessage that was bound to the clicked row.
     */
    public interface ChatItemClickListener {
        void onItemClick(ChatMessage bean);
    }
}
