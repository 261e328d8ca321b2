/*
 * Shows a warning banner that starts hidden. Construction inflates a layout into the view itself
 * and caches its text view; setData fills that text with a coloured message; show and hide toggle
 * visibility. Every constructor funnels into init, so the child TextView exists after construction
 * only outside the layout editor. In edit mode nothing is inflated, so setData has no text view to
 * write to.
 */
package tv.panda.live.xy.views.warning;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.panda.live.xy.R;

public class WarningView extends FrameLayout {
    private Context context;
    private TextView warningText;

    private void init(Context context) {
        // In the layout editor, inflation and lookup are skipped, which leaves context and
        // warningText unset.
        if (!isInEditMode()) {
            this.context = context;
            LayoutInflater.from(WarningView.this.context).inflate(R.layout.pl_libxy_xy_notice_warning_view_layout, WarningView.this, true);
            findViews();
            // Starts GONE so the banner takes no space until show is called.
            setVisibility(GONE);
        }
    }

    public WarningView(Context context) {
        super(context);
        init(context);
    }

    public WarningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public WarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WarningView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The visibility change is posted to this view's message queue, so callers on other threads
     * can use it and the change lands after UI work already queued. A show followed at once by
     * hide applies in that order.
     */
    public void show() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });
    }

    public void hide() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }

    private void findViews() {
        warningText = (TextView) findViewById(R.id.tv_xy_warning_view);
    }

    /**
     * Empty values fall back to defaults: an empty nickname becomes 管理员 and an empty reason
     * becomes 违规, so the sentence never has a blank gap. The message is built as three pieces so
     * that only the middle consequence phrase is red.
     */
    public void setData(@NonNull String barrageNickname, @NonNull String racyReason) {
        StringBuilder builder = new StringBuilder();
        builder.append("亲爱的，我是")
                .append(TextUtils.isEmpty(barrageNickname) ? "管理员" : barrageNickname)
                .append("。您的直播涉及")
                .append(TextUtils.isEmpty(racyReason) ? "违规" : racyReason)
                .append("。请尽快修改，否则将会被");

        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendColoredText(sb, builder.toString(), ContextCompat.getColor(context, R.color.pl_libutil_white));
        appendColoredText(sb, "停播或封号处理", ContextCompat.getColor(context, R.color.pl_libutil_red_color));
        appendColoredText(sb, "。请您理解与配合，谢谢！", ContextCompat.getColor(context, R.color.pl_libutil_white));
        warningText.setText(sb);
    }

    /**
     * Wraps the whole piece in one foreground span. SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from
     * spreading onto text appended after it, so each piece keeps its own colour.
     */
    private void appendColoredText(SpannableStringBuilder spannableStringBuilder, CharSequence textToAdd, @ColorInt int color) {
        int length = textToAdd.length();
        SpannableString text = new SpannableString(textToAdd);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        text.setSpan(fcs, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(text);
    }
}
