/*
 * Renders a chat message as one styled line in a danmu row. The line holds a level icon, guard
 * badge icons, then either a special-person badge or a role icon, medal images loaded from URLs,
 * the nick with a colon, and the message text with emoji rendering. Private helpers build the
 * message body in a separate builder, colour it or fill it from a gradient drawable, run
 * EmojiRenderer over it, append it to the prefix, and set the whole line on holder.nickName. That
 * call therefore ends each branch of bindView.
 */
package tv.panda.live.xy.xydanmu.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import tv.panda.live.emoji.emoji.EmojiRenderer;
import tv.panda.live.push.message.BaseMessage;
import tv.panda.live.push.message.ChatMessage;
import tv.panda.live.util.ColorUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.guard.GuardIconUtil;
import tv.panda.live.xy.xyRoom.RoomRoleUtils;
import tv.panda.live.xy.xyRoom.XYRoomLevelUtils;
import tv.panda.live.xy.xydanmu.DanMuMessageAdapter;

public class ChatRenderer extends BaseDanmuAdapter {

    public ChatRenderer(BaseMessage message) {
        super(message);
    }

    @Override
    public void bindView(final Context context, final DanMuMessageAdapter.MessageViewHolder holder) {

        // The wrapped message must be a ChatMessage.
        ChatMessage chatMessage = (ChatMessage) message;
        SpannableStringBuilder spanString = new SpannableStringBuilder("");
        appendLevelIcon(context, spanString, chatMessage.from.levelIcon, chatMessage.from.levelNow);
        if (chatMessage.badges != null && !chatMessage.badges.isEmpty()) {
            // Each badge in the two guard groups adds its small icon, and the two groups use
            // different size pairs; other badge strings add nothing here.
            for (String iconFlag : chatMessage.badges) {
                switch (iconFlag) {
                    case "guardsection1":
                    case "guard_badge_1":
                    case "guarduser1":
                        appendIconSized(context, spanString, GuardIconUtil.getSmallIconRes(iconFlag),
                                GuardIconUtil.iconSize1, GuardIconUtil.iconSize2);
                        break;

                    case "guardsection2":
                    case "guard_badge_2":
                    case "guarduser2":
                        appendIconSized(context, spanString, GuardIconUtil.getSmallIconRes(iconFlag),
                                GuardIconUtil.iconSizeLarge, GuardIconUtil.iconSize3);
                        break;
                }
            }
        }
        // Senders marked "person" get a fixed badge, their medals, and nick and text in the same
        // distinct colour; they skip role icons and the gradient body.
        if (!TextUtils.isEmpty(chatMessage.special) && chatMessage.special.equals("person")) {
            appendIcon(context, spanString, R.drawable.pl_libxy_xy_xiaozhang_icon);
            if (chatMessage.medal != null && !chatMessage.medal.isEmpty()) {
                // Each medal id is turned into an image URL; null or empty URLs are skipped, and
                // the rest are drawn at 22 by 14.
                for (String icon : chatMessage.medal) {
                    String netWorkImg = XYRoomLevelUtils.getLevelImageUrl(context, icon);
                    if (netWorkImg != null && !netWorkImg.equals("")) {
                        appendUrlIcon(context, spanString, netWorkImg, 22, 14);
                    }
                }
            }
            appendNickPrefix(context, spanString, chatMessage, R.color.pl_libutil_dan_mu_xiao_zhang_color);
            appendColoredMessage(context, holder, spanString, chatMessage, R.color.pl_libutil_dan_mu_xiao_zhang_color);
        } else {
            //role
            int role_val = chatMessage.from.roleVal;

            // Role icons appear only for loadable roles, with value 20 drawn scaled.
            if (RoomRoleUtils.isRoleLoadable(role_val)) {
                if (role_val == 20) {
                    appendIconScaled(context, spanString, RoomRoleUtils.getRoleIcon(role_val), 15);
                } else {
                    appendIcon(context, spanString, RoomRoleUtils.getRoleIcon(role_val));
                }
            }
            if (chatMessage.medal != null && !chatMessage.medal.isEmpty()) {
                for (String icon : chatMessage.medal) {
                    String netWorkImg = XYRoomLevelUtils.getLevelImageUrl(context, icon);
                    if (netWorkImg != null && !netWorkImg.equals("")) {
                        appendUrlIcon(context, spanString, netWorkImg, 22, 14);
                    }
                }
            }
            // Role 90 colours both nick and text with one fixed colour resource instead of the
            // normal nick colour.
            if (role_val == 90) {
                appendNickPrefix(context, spanString, chatMessage, R.color.pl_libutil_color_ff535b);
                appendColoredMessage(context, holder, spanString, chatMessage, R.color.pl_libutil_color_ff535b);
            } else {
                appendNickPrefix(context, spanString, chatMessage, R.color.pl_libutil_dan_mu_nick_name_color);
                // Any non-empty badges list, not only guard badges, switches the body to the
                // gradient drawable; otherwise the text uses its own colour string with white as
                // the fallback resource.
                if (chatMessage.badges != null && !chatMessage.badges.isEmpty()) {
                    appendImageMessage(context, holder, spanString, chatMessage, holder.nickName.getResources(), R.drawable.pl_libxy_xy_gradient_guard);
                } else {
                    appendColoredMessage(context, holder, spanString, chatMessage, R.color.pl_libutil_white);
                }

            }
        }


        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getLayoutPosition();
                    itemListener.onItemClick(holder.itemView, position, ChatRenderer.this);
                }
            });
        }
    }

    /**
     * Example: nick "Bo" gives "Bo:", and an empty nick gives just ":".
     */
    private void appendNickPrefix(Context context, SpannableStringBuilder spanString, ChatMessage message, int defaultColor) {
        appendColoredText(spanString, !TextUtils.isEmpty(message.from.nick) ? message.from.nick + ":" : ":",
                ContextCompat.getColor(context, defaultColor));
    }

    private void appendColoredMessage(Context context, DanMuMessageAdapter.MessageViewHolder holder, SpannableStringBuilder spanString,
                                      ChatMessage message, int defaultColor) {
        appendColoredText(context, holder, spanString, message.color, defaultColor, message.text);
    }

    private void appendImageMessage(Context context, DanMuMessageAdapter.MessageViewHolder holder, SpannableStringBuilder spanString,
                                    ChatMessage message, Resources resources, int res_img_id) {
        appendImageText(context, holder, spanString, resources, res_img_id, message.text);
    }

    /**
     * Parses the colour string with defaultColor as the fallback resource. Building into a
     * separate builder confines the emoji pass to the message text, leaving the icons and nick
     * already in spanString untouched.
     */
    private void appendColoredText(Context context, DanMuMessageAdapter.MessageViewHolder holder, SpannableStringBuilder spanString,
                                   String color, int defaultColor, String
                                           text) {
        SpannableStringBuilder content = new SpannableStringBuilder();
        int colorInt = ColorUtil.parseColor(context, color, defaultColor);
        appendColoredText(content, text, colorInt);
        EmojiRenderer.render(context, holder.nickName, text, content, -2, -2);
        // spanString is changed in place by append, and the combined line is then set on the view.
        holder.nickName.setText(spanString.append(content));
    }

    /**
     * Follows the same steps as appendColoredText, but the base class fills the text from a
     * drawable instead of a colour.
     */
    private void appendImageText(Context context, DanMuMessageAdapter.MessageViewHolder holder,
                                 SpannableStringBuilder spanString, Resources
                                         resources, int res_img_id, String text) {
        SpannableStringBuilder content = new SpannableStringBuilder();
        appendGradientText(content, text, resources, res_img_id);
        EmojiRenderer.render(context, holder.nickName, text, content, -2, -2);
        holder.nickName.setText(spanString.append(content));
    }


    /**
     * Returns the sender's rid, not the chat text.
     */
    @Override
    public String getText() {
        ChatMessage chatMessage = (ChatMessage) message;
        return chatMessage.from.rid;
    }
}
