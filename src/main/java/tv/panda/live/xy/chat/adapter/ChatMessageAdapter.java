/*
 * Renders one conversation as a RecyclerView of chat bubbles, choosing a sent-message layout or a
 * received/system layout for each row from msgType. Items arrive through addItem, addItems (which
 * merges through ChatListUtil) or clearItems, and each of these rebinds the whole list. While
 * binding, a row compares its timestamp with the previous row's to decide whether to show a time
 * label, and builds its text as colored spans passed through EmojiRenderer. Official link taps go
 * to OnOfficialLinkListener, and taps on a failed sent message go to OnResendListener with the row
 * position.
 */
package tv.panda.live.xy.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import tv.panda.session.AppSession;
import tv.panda.live.biz.bean.message.ChatMessage;
import tv.panda.live.emoji.emoji.EmojiRenderer;
import tv.panda.live.res.view.ChatTextView;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.util.DrawableSpan;
import tv.panda.live.util.SpanUtil;
import tv.panda.live.util.TimeUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.chat.util.ChatListUtil;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<ChatMessage> items;
    private OnResendListener resendListener;
    private OnOfficialLinkListener itemClickListener;
    /**
     * Creates the list if needed before clearing, so later getItems and addItem calls find an
     * empty list rather than null; it redraws even when nothing was stored.
     */
    public void clearItems(){
        if(null==items){
            items=new ArrayList<>();
        }
        items.clear();
        notifyDataSetChanged();
    }
    public void setItemClickListener(OnOfficialLinkListener listener){
        this.itemClickListener = listener;
    }
    public ChatMessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }
    /**
     * A null message is ignored without redrawing; otherwise it is appended at the end and every
     * row is rebound, which also recomputes time labels.
     */
    @UiThread
    public void addItem(ChatMessage ChatBean){
        if(null != ChatBean){
            if(null == items){
                items = new ArrayList<>();
            }
            items.add(ChatBean);
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing for a null or empty list, so isClearOld has no effect then. With isClearOld the
     * old rows are dropped before merging. items is replaced by whatever mergeLists returns, so a
     * list earlier returned by getItems may no longer be the adapter's list.
     */
    @UiThread
    public void addItems(ArrayList<ChatMessage> list, boolean isClearOld) {
        if (null != list && list.size() != 0) {
            if (items == null) {
                items = new ArrayList<>();
            }
            if (isClearOld) {
                items.clear();
            }
            items = ChatListUtil.mergeLists(items, list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, created empty on first use.
     */
    public ArrayList<ChatMessage> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    // 0: own message, 1: received or system message
    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() > 0) {
            String who = items.get(position).msgType;
            if (who != null) {
                if (who.equalsIgnoreCase("a2u")) {
                    return 0;
                } else if (who.equalsIgnoreCase("u2a")) {
                    return 1;
                } else if (who.equalsIgnoreCase("sys")) {
                    return 1;
                }
            }
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Only types 0 and 1 are handled; any other type yields a null holder.
        switch (viewType) {
            case 0:
                holder = new SelfMessageViewHolder(inflater.inflate(R.layout.pl_libxy_chat_messge_seft_item, parent, false));
                break;
            case 1:
                holder = new OtherMessageViewHolder(inflater.inflate(R.layout.pl_libxy_chat_message_other_item, parent, false));
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int positions) {
        if (holder instanceof OtherMessageViewHolder) {
            OtherMessageViewHolder mHolder = (OtherMessageViewHolder) holder;
            // The layout position, not the positions argument, selects this item and its
            // predecessor.
            final int pos = getPosition(mHolder);
            final ChatMessage chatBean = items.get(pos);
            long currTime = chatBean.timestamp;
            long lastTime = 0;
            // The first row compares against 0, so it shows a label whenever its timestamp exceeds
            // 60.
            if (pos >= 1) {
                lastTime = items.get(pos - 1).timestamp;
            }
            String timeResult = getTimeText(currTime, lastTime);
            if (!TextUtils.isEmpty(timeResult)) {
                mHolder.timeView.setText(timeResult);
                mHolder.timeView.setVisibility(View.VISIBLE);
            } else {
                mHolder.timeView.setVisibility(View.GONE);
            }
            // Received messages take their avatar URL from tip.
            ImageLoader.getInstance().loadUrl(mHolder.avatarView,34f,34f,chatBean.tip);

            //reset refreshEmotionFlag
            mHolder.contentView.setRefreshEmotion(false);
            String text = chatBean.text;
            SpannableStringBuilder content = new SpannableStringBuilder();
            // The builder is set on the view only after the optional link part below has been
            // appended.
            SpanUtil.appendColored(content, text, ContextCompat.getColor(context, R.color.pl_libutil_color_2b2b2b));
            EmojiRenderer.render(context, mHolder.contentView, text, content, -2, -2);
            // Clears any listener left from a recycled row; only official messages with a link get
            // one again.
            mHolder.contentView.setOnClickListener(null);
            // Official message with a link: append icon and tip text
            if(!TextUtils.isEmpty(chatBean.avatar)&&chatBean.avatar.equals("0")&&!TextUtils.isEmpty(chatBean.giftName)) {
                // The transparent newline is added only when there is text, so a link-only message
                // starts with the icon.
                if (!TextUtils.isEmpty(text)) {
                    SpanUtil.appendColored(content, "\n", ContextCompat.getColor(context,android.R.color.transparent));
                }
                appendIconSpan(context, content, R.drawable.pl_libxy_chat_official_msg_icon);
                String link = context.getString(R.string.pl_libxy_chat_official_tip);
                SpanUtil.appendColored(content, link, ContextCompat.getColor(context,R.color.pl_libxy_chat_official_link_tip));
                mHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap does nothing when giftUrl is empty. Only "browser" (in any case)
                        // gives true; "webview" and every other value give false. giftName is
                        // passed as the url argument, together with the pos captured at bind time.
                        if (!TextUtils.isEmpty(chatBean.giftUrl)){
                            boolean browser;
                            if (chatBean.giftUrl.equalsIgnoreCase("browser")){
                                browser = true;
                            }else if (chatBean.giftUrl.equalsIgnoreCase("webview")){
                                browser = false;
                            }else{
                                browser = false;
                            }
                            if (null != itemClickListener){
                                itemClickListener.onOfficialLinkClick(pos,chatBean.giftName,browser);
                            }
                        }
                    }
                });
            }
            mHolder.contentView.setText(content);

        } else {
            SelfMessageViewHolder mHolder = (SelfMessageViewHolder) holder;
            final int position = getPosition(mHolder);
            final ChatMessage chatBean = items.get(position);
            long currTime = chatBean.timestamp;
            long lastTime = 0;
            if (position >= 1) {
                lastTime = items.get(position - 1).timestamp;
            }
            String timeResult = getTimeText(currTime, lastTime);
            if (!TextUtils.isEmpty(timeResult)) {
                mHolder.timeView.setText(timeResult);
                mHolder.timeView.setVisibility(View.VISIBLE);
            } else {
                mHolder.timeView.setVisibility(View.GONE);
            }
            // Own messages always show the signed-in user's avatar from AppSession, not a value
            // stored in the message.
            String headUrl = AppSession.getInstance().getUserInfo().avatar;
            ImageLoader.getInstance().loadUrl(mHolder.avatarView,34f,34f,headUrl);

            //reset refreshEmotionFlag
            mHolder.contentView.setRefreshEmotion(false);
            String text = chatBean.text;
            SpannableStringBuilder content = new SpannableStringBuilder();
            // Own text is white, and the builder is set right after emoji rendering because no
            // link part is added here.
            SpanUtil.appendColored(content, text, ContextCompat.getColor(context,R.color.pl_libutil_white));
            EmojiRenderer.render(context, mHolder.contentView, text, content, -2, -2);
            mHolder.contentView.setText(content);
            // isVisible true hides the error indicator with INVISIBLE, which keeps its space;
            // false shows it and loads the error icon.
            if(chatBean.isVisible){
                mHolder.errorLayout.setVisibility(View.INVISIBLE);
                mHolder.errorIconView.setVisibility(View.INVISIBLE);
            }else{
                mHolder.errorLayout.setVisibility(View.VISIBLE);
                mHolder.errorIconView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadResource(mHolder.errorIconView,10f,10f,R.drawable.pl_libxy_chat_send_message_error_icon);
            }
            // Set on every own row whatever its error state; it captures the error layout and this
            // row's position for OnResendListener.
            mHolder.errorLayout.setOnClickListener(new ResendClickListener(mHolder.errorLayout,position));
        }
    }

    private int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }

    private static class SelfMessageViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private ChatTextView contentView;
        private TextView timeView;
        private SimpleDraweeView errorIconView;
        private LinearLayout errorLayout;

        private SelfMessageViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_chat_date_me_item);
            contentView = (ChatTextView) itemView.findViewById(R.id.tv_chat_text_me_item);
            timeView = (TextView) itemView.findViewById(R.id.tv_chat_date_me_item);
            errorIconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_chat_error_me_item);
            errorLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_error_me_item);
        }
    }

    private static class OtherMessageViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private ChatTextView contentView;
        private TextView timeView;

        private OtherMessageViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_chat_img_other_item);
            contentView = (ChatTextView) itemView.findViewById(R.id.iv_chat_text_other_item);
            timeView = (TextView) itemView.findViewById(R.id.tv_chat_date_other_item);
        }
    }

    public void setResendListener(OnResendListener onItemClickListener){
        this.resendListener = onItemClickListener;
    }

    /**
     * Holds the view and position fixed at bind time; resendListener is read at click time, so a
     * listener set later still receives taps.
     */
    private class ResendClickListener implements View.OnClickListener{
        private View view;
        private int position;

        private ResendClickListener(View view, int position){
            this.view = view;
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            if(null!=resendListener){
                resendListener.onResend(view,position);
            }
        }
    }

    /**
     * Receives the error layout and the position captured when the row was bound.
     */
    public interface OnResendListener{
        void onResend(View view, int position);
    }

    // Time label is shown only if more than 60 has passed since the previous message
    private String getTimeText(long currTime,long lastTime){
        String timeResult = "";
        long mInterval = 100*60;
        if ((currTime - lastTime)>(mInterval/100)) {
            timeResult = TimeUtil.formatDate(currTime);
        }
        return timeResult;
    }

    public interface OnOfficialLinkListener {
        /**
         * url carries the message's giftName, and isBrowser is true only for a giftUrl of
         * "browser".
         */
        void onOfficialLinkClick(int position,String url,boolean isBrowser);
    }

    /**
     * Appends the drawable as an inline image 14 dp tall, scaled to keep its intrinsic aspect
     * ratio, followed by a plain space. For example, if dpToPx gives 28 and the drawable is 40 by
     * 20, the width is 28 * 40 / 20 = 56, so the bounds become 0, 0, 56, 28.
     */
    private void appendIconSpan(Context context, SpannableStringBuilder content, int resId){
        // The single space carries the span, covering index 0 to 1.
        SpannableString iconString = new SpannableString(" ");
        Drawable drawable = ContextCompat.getDrawable(context,resId);
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        float h = DisplayUtil.dpToPx(context,14f);
        float w = h*intrinsicWidth*1f/intrinsicHeight;
        drawable.setBounds(0, 0, (int) w, (int) h);
        DrawableSpan imageSpan = new DrawableSpan(drawable);
        iconString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.append(iconString);
        content.append(" ");
    }

}
