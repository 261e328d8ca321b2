/*
 * Renders a rock-paper-scissors request, taken from a RequestUser, as one styled line in a danmu
 * row. The line holds a level icon, an optional guard icon, a role icon, the nick and a fixed
 * request sentence. The sentence goes through a private colour or gradient helper, which builds it
 * in its own builder, runs EmojiRenderer, and sets the joined line on holder.nickName. A click
 * handler is added when the base class's item listener is set.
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
import tv.panda.live.push.message.RequestUser;
import tv.panda.live.util.ColorUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.guard.GuardIconUtil;
import tv.panda.live.xy.xyRoom.RoomRoleUtils;
import tv.panda.live.xy.xydanmu.DanMuMessageAdapter;

public class RockPaperScissorsRenderer extends BaseDanmuAdapter {

    public RockPaperScissorsRenderer(BaseMessage message) {
        super(message);
    }

    @Override
    public void bindView(final Context context, final DanMuMessageAdapter.MessageViewHolder holder) {
        // The wrapped message must be a RequestUser, or this cast throws.
        RequestUser requestUser = (RequestUser) message;
        SpannableStringBuilder spanString = new SpannableStringBuilder("");
        int roleLv;
        appendLevelIcon(context, spanString, requestUser.userLevelIcon, requestUser.userLevel);
        // Only the exact strings guarduser1 and guarduser2 add a guard icon, each with its own
        // size pair; any other value adds none.
        if ("guarduser1".equals(requestUser.userGuardIcon)) {
            appendIconSized(context, spanString, GuardIconUtil.getSmallIconRes(requestUser.userGuardIcon),
                    GuardIconUtil.iconSize1, GuardIconUtil.iconSize2);
        } else if ("guarduser2".equals(requestUser.userGuardIcon)) {
            appendIconSized(context, spanString, GuardIconUtil.getSmallIconRes(requestUser.userGuardIcon),
                    GuardIconUtil.iconSizeLarge, GuardIconUtil.iconSize3);
        }
        roleLv = requestUser.roleLevel;

        // Role icons appear only for loadable roles, with value 20 drawn scaled.
        if (RoomRoleUtils.isRoleLoadable(roleLv)) {
            if (roleLv == 20) {
                appendIconScaled(context, spanString, RoomRoleUtils.getRoleIcon(roleLv), 15);
            } else {
                appendIcon(context, spanString, RoomRoleUtils.getRoleIcon(roleLv));
            }
        }

        String strContent = "向你发送了一个猜拳请求";

        // Role 90 colours the nick and the sentence with the ff535b colour string and its matching
        // resource.
        if (roleLv == 90) {
            appendNickName(context, spanString, requestUser.nickName, R.color.pl_libutil_color_ff535b);
            appendColoredText(context, holder, spanString, "ff535b", R.color.pl_libutil_color_ff535b, strContent);
        } else {
            appendNickName(context, spanString, requestUser.nickName, R.color.pl_libutil_dan_mu_nick_name_color);
            // Any non-empty guard icon string selects the gradient body, even one that added no
            // icon above.
            if (!TextUtils.isEmpty(requestUser.userGuardIcon)) {
                appendGradientText(context, holder, spanString, strContent, holder.nickName.getResources(), R.drawable.pl_libxy_xy_gradient_guard);
            } else {
                // Otherwise the sentence is coloured from the same ff535b string, with white
                // passed as the fallback resource.
                appendRedText(context, holder, spanString, strContent, R.color.pl_libutil_white);
            }
        }

        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getLayoutPosition();
                    itemListener.onItemClick(holder.itemView, position, RockPaperScissorsRenderer.this);
                }
            });
        }

    }

    private void appendRedText(Context context, DanMuMessageAdapter.MessageViewHolder holder, SpannableStringBuilder spanString, String text, int defaultColor) {
        appendColoredText(context, holder, spanString, "ff535b", defaultColor, text);
    }

    /**
     * Unlike ChatRenderer, no colon follows the nick; a null or empty nick appends an empty
     * string.
     */
    private void appendNickName(Context context, SpannableStringBuilder spanString, String nickName, int defaultColor) {
        appendColoredText(spanString, !TextUtils.isEmpty(nickName) ? nickName : "",
                ContextCompat.getColor(context, defaultColor));
    }

    /**
     * Forwards to appendImageText, which in turn calls the base class's four-argument
     * appendGradientText to fill the text from the drawable.
     */
    private void appendGradientText(Context context, DanMuMessageAdapter.MessageViewHolder holder, SpannableStringBuilder spanString,
                                    String text, Resources resources, int res_img_id) {
        appendImageText(context, holder, spanString, resources, res_img_id, text);
    }

    private void appendImageText(Context context, DanMuMessageAdapter.MessageViewHolder holder,
                                 SpannableStringBuilder spanString, Resources
                                         resources, int res_img_id, String text) {
        SpannableStringBuilder content = new SpannableStringBuilder();
        appendGradientText(content, text, resources, res_img_id);
        EmojiRenderer.render(context, holder.nickName, text, content, -2, -2);
        holder.nickName.setText(spanString.append(content));
    }

    /**
     * Parses the colour string with the fallback resource and builds the text in a separate
     * builder, so emoji rendering touches only the sentence. It then appends the text and sets the
     * whole line.
     */
    private void appendColoredText(Context context, DanMuMessageAdapter.MessageViewHolder holder, SpannableStringBuilder spanString,
                                   String color, int defaultColor, String
                                           text) {
        SpannableStringBuilder content = new SpannableStringBuilder();
        int colorInt = ColorUtil.parseColor(context, color, defaultColor);
        appendColoredText(content, text, colorInt);
        EmojiRenderer.render(context, holder.nickName, text, content, -2, -2);
        holder.nickName.setText(spanString.append(content));
    }

    /**
     * Returns the requester's rid.
     */
    @Override
    public String getText() {
        RequestUser chatMessage = (RequestUser) message;
        return chatMessage.rid;
    }
}
