/*
 * A text span that draws in a fixed color with no underline and no shadow. When it is tapped
 * inside a TextView and was built as clickable, it forwards its SystemNoticeText to the
 * MsgClickListener. XYDanMuMsgView in this code implements that listener.
 */
package tv.panda.live.xy.xydanmu;

import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import tv.panda.live.push.message.SystemNoticeText;

public class NoticeClickableSpan extends ClickableSpan {
    private int color;
    private boolean clickable;
    private SystemNoticeText notice;
    private MsgClickListener listener;

    public NoticeClickableSpan(int color, boolean isClick, SystemNoticeText systemNoticeText, MsgClickListener listener) {
        this.color = color;
        this.clickable = isClick;
        this.notice = systemNoticeText;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (widget != null) {
            TextView tv = null;
            if (widget instanceof TextView) {
                tv = (TextView) widget;
            }
            // The listener is called only when the widget is a TextView and the span was built
            // clickable, and it must be non-null in that case.
            if (tv != null && clickable) {
                listener.onNoticeClick(tv, notice);
            }
            // This runs after every tap on a TextView, clickable or not, so the tapped span is
            // never drawn in the highlight color.
            setTransparentHighlight(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the link color and an underline, so the three calls below must come after
        // it in order to override those settings.
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }

    private void setTransparentHighlight(View widget) {
        if (widget instanceof TextView) {
            TextView tv = (TextView) widget;
            tv.setHighlightColor(ContextCompat.getColor(tv.getContext(), android.R.color.transparent));
        }
    }
}
