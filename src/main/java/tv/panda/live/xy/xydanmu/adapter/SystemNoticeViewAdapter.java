/*
 * Renders a system notice in one of two modes, both after the level icon. With no segment list,
 * the single text is colored with the message color or a fixed fallback. With segments, icon
 * segments become URL images and text segments get a NoticeClickableSpan, which carries the color,
 * a clickable flag, the segment and the listener. The LinkMovementMethod is installed so those
 * spans receive taps. getText returns null.
 */
package tv.panda.live.xy.xydanmu.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.image.ImageUrlUtil;
import tv.panda.live.log.Logger;
import tv.panda.live.push.message.BaseMessage;
import tv.panda.live.push.message.SystemNotice;
import tv.panda.live.push.message.SystemNoticeText;
import tv.panda.live.util.ColorUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.xydanmu.DanMuMessageAdapter;
import tv.panda.live.xy.xydanmu.NoticeClickableSpan;
import tv.panda.live.xy.xygrank.LevelIcons;

public class SystemNoticeViewAdapter extends BaseDanmuAdapter {
    /**
     * Log tag for failures while building spans.
     */
    private final String tag = "SystemNoticeViewAdapter";

    public SystemNoticeViewAdapter(BaseMessage message) {
        super(message);
    }

    @Override
    public void bindView(Context context, DanMuMessageAdapter.MessageViewHolder holder) {
        SystemNotice systemMessage = (SystemNotice) message;
        SpannableStringBuilder spanString = new SpannableStringBuilder();

        appendLevelIcon(context, spanString, systemMessage.levelIcon, systemMessage.level);
        // Offset where message content begins, just after any level icon.
        int start = spanString.length();
        if (systemMessage.texts == null || systemMessage.texts.isEmpty()) {
            // text must be non-null in this mode; end is computed before appending, so start to
            // end covers exactly the appended text.
            int end = start + systemMessage.text.length();
            int textColor;
            // An empty color string goes straight to the fallback resource instead of through
            // ColorUtil.parseColor.
            if (!TextUtils.isEmpty(systemMessage.color)) {
                textColor = ColorUtil.parseColor(context, systemMessage.color, R.color.pl_libutil_color_ffda81);
            } else {
                textColor = ContextCompat.getColor(context, R.color.pl_libutil_color_ffda81);
            }
            // If span setup throws, the error is only logged and holder.nickName keeps its
            // previous text.
            try {
                appendColoredText(spanString, systemMessage.text, textColor);
                spanString.setSpan(
                        new ForegroundColorSpan(textColor),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                holder.nickName.setText(spanString);
            } catch (Exception e) {
                Logger.error(tag, e);
            }
        }else{
            // Segments are appended in list order and null entries are skipped. A segment with an
            // icon takes the icon path even when it also has text.
            for(SystemNoticeText systemNoticeText : systemMessage.texts){
                if(systemNoticeText == null){
                    continue;
                }
                if(!TextUtils.isEmpty(systemNoticeText.icon)){
                    String iconUrl = LevelIcons.getLevelIconUrl(context,systemNoticeText.icon);
                    // The icon is appended only when the resolved URL is non-empty and passes
                    // isImageUrl; otherwise the segment contributes nothing.
                    if (!(TextUtils.isEmpty(iconUrl) || !ImageUrlUtil.isImageUrl(iconUrl))) {
                        // start becomes the end of the "[img]" placeholder returned by
                        // appendUrlIcon.
                        start = appendUrlIcon(context, spanString, iconUrl, 24, 12);
                    }
                }else if(!TextUtils.isEmpty(systemNoticeText.text)){
                    int textColor;
                    if (!TextUtils.isEmpty(systemNoticeText.color)) {
                        textColor = ColorUtil.parseColor(context, systemNoticeText.color, R.color.pl_libutil_color_ffda81);
                    } else {
                        // A segment without its own color inherits the message-level color,
                        // falling back to the resource.
                        textColor = ColorUtil.parseColor(context, systemMessage.color, R.color.pl_libutil_color_ffda81);
                    }
                    appendColoredText(spanString, systemNoticeText.text, textColor);
                    // end marks the offset where this segment's span stops, using start as tracked
                    // from the previous segment.
                    int end = start + systemNoticeText.text.length();

                    boolean isClick = false;
                    // A segment is clickable only for "open_user_panel" with a non-empty params
                    // list whose first value passes PandaBiz.isValidId.
                    if(systemNoticeText.action != null && !TextUtils.isEmpty(systemNoticeText.action.id) && (systemNoticeText.action.params != null && !systemNoticeText.action.params.isEmpty())){
                        if(systemNoticeText.action.id.equals("open_user_panel")){
                            String status = systemNoticeText.action.params.get(0);
                            isClick = PandaBiz.isValidId(status);
                        }
                    }
                    try{
                        // Every text segment gets a NoticeClickableSpan; isClick is passed in so
                        // non-clickable segments carry the same span and color. A failure here is
                        // only logged, and the segment stays appended with its color from
                        // appendColoredText.
                        spanString.setSpan(
                                new NoticeClickableSpan(textColor,isClick,systemNoticeText,itemListener),
                                start,
                                end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );

                    }catch (Exception e){
                        Logger.error(tag, e);
                    }
                    // Advancing start keeps the next segment's span offset relative to this one.
                    start = end;
                }
            }
            holder.nickName.setText(spanString);
            // Without a movement method, the TextView would not route taps to the clickable spans.
            holder.nickName.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public String getText() {
        return null;
    }
}
