/*
 * Renders a bamboo-gift message as one styled line in a danmu row. The line holds a level icon,
 * then either a special-person badge or a role icon, the sender's nick with a colon, the message
 * text and a bamboo icon. Everything is built in one SpannableStringBuilder and set on the
 * holder's nickName view. A click handler is attached when the base class's item listener is set.
 */
package tv.panda.live.xy.xydanmu.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import tv.panda.live.push.message.BambooMessage;
import tv.panda.live.push.message.BaseMessage;
import tv.panda.live.util.ColorUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.xyRoom.RoomRoleUtils;
import tv.panda.live.xy.xydanmu.DanMuMessageAdapter;

public class BambooRenderer extends BaseDanmuAdapter {

    public BambooRenderer(BaseMessage message) {
        super(message);
    }


    @Override
    public void bindView(final Context context, final DanMuMessageAdapter.MessageViewHolder holder) {
        // The wrapped message must be a BambooMessage, or this cast throws.
        BambooMessage bambooMessage = (BambooMessage) message;
        SpannableStringBuilder spanString = new SpannableStringBuilder("");

        appendLevelIcon(context, spanString, bambooMessage.from.levelIcon, bambooMessage.from.levelNow);
        // Senders marked "person" get a fixed badge icon and their nick in a distinct colour, and
        // no role icon.
        if (!TextUtils.isEmpty(bambooMessage.special) && bambooMessage.special.equals("person")) {
            appendIcon(context, spanString, R.drawable.pl_libxy_xy_xiaozhang_icon);
            String msg = ":";
            if (!TextUtils.isEmpty(bambooMessage.from.nick)) {
                msg = bambooMessage.from.nick + ":";
            }
            appendColoredText(spanString, msg, ContextCompat.getColor(context, R.color.pl_libutil_dan_mu_xiao_zhang_color));
            // An empty text is replaced by a fixed default, which is written back into the
            // message, so later binds of the same message reuse it.
            if (TextUtils.isEmpty(bambooMessage.text)) {
                bambooMessage.text = "赠送主播x个竹子";
            }
            appendColoredText(spanString,
                    bambooMessage.text,
                    ColorUtil.parseColor(context, bambooMessage.color, R.color.pl_libutil_color_ffda81));
            appendIcon(context, spanString, R.drawable.pl_libres_bamboom);
            holder.nickName.setText(spanString);
        } else {
            //role
            int role_val = bambooMessage.from.roleVal;

            // Role icons are added only for values RoomRoleUtils reports as loadable; value 20
            // gets a scaled icon, all others the default size.
            if (RoomRoleUtils.isRoleLoadable(role_val)) {
                if (role_val == 20) {
                    appendIconScaled(context, spanString, RoomRoleUtils.getRoleIcon(role_val), 15);
                } else {
                    appendIcon(context, spanString, RoomRoleUtils.getRoleIcon(role_val));
                }
            }

            String msg = ":";
            if (!TextUtils.isEmpty(bambooMessage.from.nick)) {
                msg = bambooMessage.from.nick + ":";
            }
            appendColoredText(spanString, msg, ContextCompat.getColor(context, R.color.pl_libutil_dan_mu_nick_name_color));
            if (TextUtils.isEmpty(bambooMessage.text)) {
                bambooMessage.text = "赠送主播x个竹子";
            }
            // In this branch a trailing space separates the text from the bamboo icon, which is
            // also drawn scaled.
            appendColoredText(spanString,
                    bambooMessage.text + " ",
                    ColorUtil.parseColor(context, bambooMessage.color, R.color.pl_libutil_color_ffda81));
            appendIconScaled(context, spanString, R.drawable.pl_libres_bamboom, 16);

            holder.nickName.setText(spanString);
        }

        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's position at tap time together with this renderer,
                    // rather than the raw message.
                    int position = holder.getLayoutPosition();
                    itemListener.onItemClick(holder.itemView, position, BambooRenderer.this);
                }
            });
        }

    }

    /**
     * Returns the sender's rid, not the message text.
     */
    @Override
    public String getText() {
        BambooMessage bambooMessage = (BambooMessage) message;
        return bambooMessage.from.rid;
    }
}
