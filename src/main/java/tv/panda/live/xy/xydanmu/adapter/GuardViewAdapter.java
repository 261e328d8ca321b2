/*
 * Renders a guard purchase row. When the user is present, it shows the user's level icon and nick;
 * then it always shows a fixed-color line containing the purchased month count. Taps report the
 * holder's position and this adapter to the item listener. getText yields the user's rid, or null
 * when there is no user.
 */
package tv.panda.live.xy.xydanmu.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.View;

import tv.panda.live.push.message.BaseMessage;
import tv.panda.live.push.message.GuardMessage;
import tv.panda.live.xy.R;
import tv.panda.live.xy.xydanmu.DanMuMessageAdapter;

public class GuardViewAdapter extends BaseDanmuAdapter {

    public GuardViewAdapter(BaseMessage message) {
        super(message);
    }

    @Override
    public void bindView(Context context, DanMuMessageAdapter.MessageViewHolder holder) {
        GuardMessage guardMessage = (GuardMessage) message;

        SpannableStringBuilder spanString = new SpannableStringBuilder("");
        // Without a user, the row starts directly with the purchase text and no icon or nick.
        if (guardMessage.user != null) {
            appendLevelIcon(context, spanString, guardMessage.user.levelIcon, guardMessage.user.level);
            appendColoredText(spanString,
                    guardMessage.user.nickName + ":",
                    ContextCompat.getColor(
                            context,
                            R.color.pl_libutil_dan_mu_nick_name_color
                    )
            );
        }

        // guard must be non-null. For example, month 6 inserts "6" between the fixed prefix and
        // suffix.
        String count = "购买" + guardMessage.guard.month + "个月英雄, 获得英雄特权";
        appendColoredText(spanString,
                count,
                ContextCompat.getColor(
                        context,
                        R.color.pl_libutil_color_ffda81
                )
        );
        holder.nickName.setText(spanString);
        // The click handler is attached only if a listener was set before binding; the position is
        // read when the tap happens.
        if(itemListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getLayoutPosition();
                    itemListener.onItemClick(holder.itemView,position, GuardViewAdapter.this);
                }
            });
        }
    }

    @Override
    public String getText() {
        GuardMessage guardMessage = (GuardMessage) message;
        // A missing user means there is no rid to report, matching the branch in bindView that
        // skips the nick.
        if(guardMessage.user == null){
            return null;
        }
        return guardMessage.user.rid;
    }
}
