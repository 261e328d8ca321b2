/*
 * Abstract base for chat-row adapters. Each subclass wraps one BaseMessage and, in bindView,
 * builds a SpannableStringBuilder by calling the protected append helpers in display order, then
 * puts the result on the view holder. Local icons are drawn as a DrawableSpan over a one-character
 * placeholder. URL icons use a UrlImageSpanBuilder span over an "[img]" placeholder. Each icon is
 * followed by a space. The click listener is stored by setItemListener and read by subclasses only
 * while binding, so it must be set before bindView for a click handler to be attached.
 */
package tv.panda.live.xy.xydanmu.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import tv.panda.live.image.ImageUrlUtil;
import tv.panda.live.image.span.UrlImageSpanBuilder;
import tv.panda.live.push.message.BaseMessage;
import tv.panda.live.util.BitmapGradientUtil;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.util.DrawableSpan;
import tv.panda.live.xy.badge.LevelInfo;
import tv.panda.live.xy.xydanmu.DanMuMessageAdapter;
import tv.panda.live.xy.xydanmu.MsgClickListener;
import tv.panda.live.xy.xygrank.LevelIcons;

public abstract class BaseDanmuAdapter {

    /**
     * Null until setItemListener is called; subclasses skip attaching a click handler while it is
     * null.
     */
    protected MsgClickListener itemListener;
    /**
     * The message this row renders; subclasses cast it to their own message type.
     */
    protected BaseMessage message;

    public BaseDanmuAdapter(BaseMessage message) {
        this.message = message;
    }

    /**
     * Height is fixed at 14dp and width is scaled to keep the drawable's aspect ratio. For
     * example, an intrinsic size of 40x20 at density 2 gives a height of 28px and a width of
     * 40*28/20 = 56px.
     */
    protected void appendIcon(Context context, SpannableStringBuilder spanString, int iconResId) {
        SpannableString spannableString = new SpannableString(" ");
        Drawable drawable = ContextCompat.getDrawable(context, iconResId);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        float heights = DisplayUtil.dpToPx(context, 14);
        float widths = (width * heights * 1.0f / height);
        drawable.setBounds(0, 0, (int) widths, (int) heights);
        DrawableSpan imageSpan = new DrawableSpan(drawable);
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanString.append(spannableString);
        spanString.append(" ");
    }
    /**
     * Same as appendIcon, but the target height is the given size in dp instead of 14dp. The width
     * still follows the drawable's aspect ratio.
     */
    protected void appendIconScaled(Context context, SpannableStringBuilder spanString, int iconResId, float size) {
        SpannableString spannableString = new SpannableString(" ");
        Drawable drawable = ContextCompat.getDrawable(context, iconResId);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        float heights = DisplayUtil.dpToPx(context, size);
        float widths = (width * heights * 1.0f / height);
        drawable.setBounds(0, 0, (int) widths, (int) heights);
        DrawableSpan imageSpan = new DrawableSpan(drawable);
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanString.append(spannableString);
        spanString.append(" ");
    }
    /**
     * Both dimensions come from the arguments in dp, so the drawable is stretched to that box and
     * its own aspect ratio is ignored.
     */
    protected void appendIconSized(Context context, SpannableStringBuilder spanString, int iconResId, float width, float height) {
        SpannableString spannableString = new SpannableString(" ");
        Drawable drawable = ContextCompat.getDrawable(context, iconResId);
        int widthPx = (int) DisplayUtil.dpToPx(context, width);
        int heightPx = (int) DisplayUtil.dpToPx(context, height);
        drawable.setBounds(0, 0, widthPx, heightPx);
        DrawableSpan imageSpan = new DrawableSpan(drawable);
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanString.append(spannableString);
        spanString.append(" ");
    }
    /**
     * Appends a network image placeholder and returns the end index of the image text.
     */
    protected int appendUrlIcon(Context context, SpannableStringBuilder spanString, String url, float width, float height) {
        // The image span covers only the five "[img]" characters. The returned end points just
        // before the trailing space, not after it.
        int w = (int) DisplayUtil.dpToPx(context, width);
        int h = (int) DisplayUtil.dpToPx(context, height);
        int start = spanString.length();
        spanString.append("[img]");
        int end = spanString.length();
        spanString.setSpan(new UrlImageSpanBuilder(url, true).size(w, h).padding(0, 0, 0).build(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.append(" ");
        return end;
    }
    /**
     * The color span covers the whole of text, which must be non-null because its length is read.
     */
    protected void appendColoredText(SpannableStringBuilder spanString, CharSequence text, @ColorInt int color) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.append(spannableString);
    }
    /**
     * Delegates entirely to BitmapGradientUtil, which appends text painted with the given shader
     * resource.
     */
    protected void appendGradientText(SpannableStringBuilder spanString, CharSequence text, Resources resources, int shaderRes) {
        BitmapGradientUtil.appendGradientText(
                spanString,
                text,
                resources,
                shaderRes
        );
    }

    /**
     * Implementations build the row's spanned text and set it on holder.nickName, attaching a
     * click handler when a listener is present.
     */
    public abstract void bindView(Context context, DanMuMessageAdapter.MessageViewHolder holder);

    /**
     * Subclasses return the sender's rid, or null for rows with no associated user.
     */
    public abstract String getText();
    /**
     * Prefers the URL from LevelIcons.buildLevelIcon when it is non-empty and passes
     * ImageUrlUtil.isImageUrl. Otherwise it falls back to a bundled resource, but only when level
     * is positive. With neither, nothing is appended. Both paths use a 24x12 dp box.
     */
    protected void appendLevelIcon(Context context, SpannableStringBuilder spanString, String levelIcon, int level) {
        LevelInfo levelInfo = LevelIcons.buildLevelIcon(
                context,
                levelIcon,
                level
        );
        if (!TextUtils.isEmpty(levelInfo.iconUrl) && ImageUrlUtil.isImageUrl(levelInfo.iconUrl)) {
            appendUrlIcon(context, spanString, levelInfo.iconUrl, 24, 12);
        } else if (level > 0) {
            appendIconSized(context, spanString, LevelIcons.getLevelIconResId(level), 24, 12);
        }
    }

    /**
     * Defaults to false; RoomEnterViewAdapter overrides it to return true.
     */
    public boolean isFullWidth(){
        return false;
    }
    public void setItemListener(MsgClickListener itemListener) {
        this.itemListener = itemListener;
    }
}
