/*
 * Shows gift notifications in a RecyclerView. Each row is one sender and gift pair, with the
 * gift's icon, its name, the sender's nick and a running count. New GiftMessage objects come in
 * through addMessage, which folds a repeat from the same sender rid and gift id into one entry,
 * moves it to the end and caps the list. Binding looks up the icon URL in the list passed to
 * setGifts, so setGifts should run before rows bind; until then every row gets an empty image URL.
 * Rows get a click handler only if setOnItemListener ran before they were bound.
 */
package tv.panda.live.xy.xydanmu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.gift.GiftImageBean;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.push.message.GiftMessage;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;

public class DanMuGiftAdapter extends RecyclerView.Adapter {

    public final String tag = "XYDanMuGiftAdapter";

    /**
     * Gift catalogue used only to map a message's gift id to an icon URL; it stays null until
     * setGifts is called.
     */
    private List<GiftImageBean> gifts;

    /**
     * Rows in display order, oldest first; after each addMessage call the list holds at most 100
     * entries.
     */
    private List<GiftMessage> messages = new ArrayList<>();

    private Context context;
    private LayoutInflater mInflater;

    private OnItemListener listener;

    private int selectedPosition;

    public DanMuGiftAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGiftViewHolder(parent, viewType);
    }

    public GiftViewHolder createGiftViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout params are not applied;
        // bindGiftViewHolder sets the icon and row sizes in code instead.
        View view = mInflater.inflate(R.layout.pl_libxy_xy_dan_mu_gift_item, null);
        GiftViewHolder holder = new GiftViewHolder(view);
        holder.giftImage = (SimpleDraweeView) view.findViewById(R.id.xy_dan_mu_msg_item_gift_round_iv_gift_image);
        holder.receiveMsgView = (TextView) view.findViewById(R.id.xy_dan_mu_msg_item_gift_receive_msg);
        holder.senderNameView = (TextView) view.findViewById(R.id.xy_dan_mu_msg_item_gift_sender_name);
        holder.rootLayout = (LinearLayout) view.findViewById(R.id.ll_dan_mu_gift_item_root_layout);
        holder.countView = (TextView) view.findViewById(R.id.xy_dan_mu_msg_item_gift_counts);
        holder.rootBgLayout = (LinearLayout) view.findViewById(R.id.ll_dan_mu_gift_item_root_bg_layout);
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        bindGiftViewHolder((GiftViewHolder) v, position);
    }


    public void bindGiftViewHolder(final GiftViewHolder holder, int position) {
        final GiftMessage bean = messages.get(position);
        // The icon is laid out at 17.3dp square while the loader below is asked for 18dp, so the
        // picture is fetched slightly larger than it is drawn.
        int imageWidth = (int) DisplayUtil.dpToPx(context, 17.3f);
        int imageHeight = (int) DisplayUtil.dpToPx(context, 17.3f);
        int imageSize = (int) DisplayUtil.dpToPx(context, 18f);

        LinearLayout.LayoutParams layoutParamsImg = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        layoutParamsImg.gravity = Gravity.CENTER;
        holder.giftImage.setLayoutParams(layoutParamsImg);
        //设置根布局的高度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) DisplayUtil.dpToPx(context, 30f));
        // The row is given a fixed 30dp height with wrap-content width and is centred vertically
        // in its parent.
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        holder.rootLayout.setLayoutParams(layoutParams);

        // A missing id, an empty catalogue or no match all give null here, which is turned into an
        // empty string for the loader.
        String imageUrl = findGiftImageUrl(bean.giftId);
        ImageLoader.getInstance().displayImage(holder.giftImage, imageSize, imageSize, TextUtils.isEmpty(imageUrl) ? "" : imageUrl);

        // An empty gift name clears the text, so a recycled row does not keep the previous gift's
        // name.
        if (!TextUtils.isEmpty(bean.giftName)) {
            SpannableStringBuilder spanString = new SpannableStringBuilder(bean.giftName);
            // Type 2 gets its own background drawable and every other type shares the default one;
            // both branches colour the whole name with the same colour resource.
            if (bean.giftType == 2) {
                holder.rootBgLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libxy_xy_gift_shap_background));
                spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.pl_libutil_dan_mu_gift_name_color_o)), 0, bean.giftName.length(), 33);
            } else {
                holder.rootBgLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.pl_libxy_xy_dan_mu_gift_bg));
                spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.pl_libutil_dan_mu_gift_name_color_o)), 0, bean.giftName.length(), 33);
            }
            holder.receiveMsgView.setText(spanString);
        } else {
            holder.receiveMsgView.setText("");
        }

        // Requires bean.from to be non-null; an empty nick shows as blank.
        holder.senderNameView.setText(!TextUtils.isEmpty(bean.from.nick) ? bean.from.nick : "");

        if (this.listener != null) {
            // The handler is installed only when a listener exists at bind time, and it reads the
            // current listener field when the row is tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the holder's current layout position rather than the bind-time
                    // position, redraws every row, then reports the bean captured at bind.
                    selectedPosition = holder.getLayoutPosition();
                    notifyDataSetChanged();
                    listener.onItemClick(holder.itemView, selectedPosition, bean);
                }
            });
        }


        // The count follows a multiplication sign, so a merged total of 5 reads "× 5".
        holder.countView.setText("× " + bean.count);
    }

    /**
     * Scans the whole catalogue without stopping at a match, so when two entries share an id the
     * later one's icon wins; the URL comes from each entry's icons map under the key "assign".
     */
    private String findGiftImageUrl(String gift_id) {
        String imageUrl = null;
        if (!TextUtils.isEmpty(gift_id) && gifts != null && !gifts.isEmpty()) {
            for (GiftImageBean gift : gifts) {
                if (gift_id.equals(gift.id)) {
                    imageUrl = gift.icons.get("assign");
                }
            }
        }
        return imageUrl;
    }


    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }


    /**
     * Merging example: the list holds A (rid 1, gift 7, count 3) then B. A new message with rid 1,
     * gift 7 and count 2 is raised to count 5, A is removed, and the new message is appended,
     * giving B then the new row. The message object passed in is itself modified.
     */
    public void addMessage(GiftMessage msg) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        boolean isSame = false;
        GiftMessage compareMsg = null;
        if (!messages.isEmpty()) {
            int length = messages.size();
            for (int i = 0; i < length; i++) {
                compareMsg = messages.get(i);
                // Both rid and giftId must be non-null on stored messages, because equals is
                // called on them.
                if (compareMsg.from.rid.equals(msg.from.rid) && compareMsg.giftId.equals(msg.giftId)) {
                    isSame = true;
                    msg.count += compareMsg.count;
                    messages.remove(i);
                    compareMsg = msg;
                    // Only the first match is merged, and breaking stops the loop before it reads
                    // past the removed index.
                    break;
                }
            }
        }

        if (!isSame) {
            //不相同就直接添加
            messages.add(msg);
        } else {
            //相同就合并后移到末尾
            messages.add(compareMsg);
        }

        int size = messages.size();
        // Once the list passes 100 entries only the newest 70 are kept; for example, 101 rows keep
        // indexes 31 to 100. The sublist is copied into a new list.
        if (size > 100) {
            List<GiftMessage> subMessage = new ArrayList<>(messages.subList(size - 70, size));
            messages = subMessage;
        }
        // A full refresh is used because a merge can remove a row from the middle.
        this.notifyDataSetChanged();
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public interface OnItemListener {
        void onItemClick(View view, int position, GiftMessage bean);
    }


    /**
     * Holds the row's views, which createGiftViewHolder fills in after construction.
     */
    class GiftViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView giftImage;
        private TextView receiveMsgView;
        private TextView senderNameView;
        private LinearLayout rootLayout;
        private TextView countView;
        private LinearLayout rootBgLayout;

        public GiftViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Stores the list reference as given; rows bound afterwards use it for icon lookup.
     */
    public void setGifts(List<GiftImageBean> list) {
        gifts = list;
    }
}
