/*
 * Renders a plain notice row. The whole text is colored with the message's color, or with the
 * system color resource when ColorUtil.parseColor falls back. No click handler is attached, and
 * getText returns null because the row has no associated user.
 */
package tv.panda.live.xy.xydanmu.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import tv.panda.live.log.Logger;
import tv.panda.live.push.message.BaseMessage;
import tv.panda.live.push.message.NoticeMessage;
import tv.panda.live.util.ColorUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.xydanmu.DanMuMessageAdapter;

public class NoticeViewAdapter extends BaseDanmuAdapter {
    /**
     * Log tag used when building the spanned text fails.
     */
    private final String tag = "NoticeViewAdapter";
    public NoticeViewAdapter(BaseMessage message) {
        super(message);
    }

    @Override
    public void bindView(Context context, DanMuMessageAdapter.MessageViewHolder holder) {
        NoticeMessage noticeMessage = (NoticeMessage) message;
        // ColorUtil.parseColor receives the system color resource as its fallback.
        int textColor = ColorUtil.parseColor(context, noticeMessage.color, R.color.pl_libutil_dan_mu_system_color);
        // If building the text fails, for example on null text, the error is logged and the
        // text is cleared, so the view does not keep whatever it showed before.
        try{
            SpannableStringBuilder spanString = new SpannableStringBuilder(noticeMessage.text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
            spanString.setSpan(
                    colorSpan,
                    0,
                    noticeMessage.text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            holder.nickName.setText(spanString);
        }catch (Exception e){
            Logger.error(tag, e);
            holder.nickName.setText("");
        }
    }

    @Override
    public String getText() {
        // Notice rows carry no user id.
        return null;
    }
}
