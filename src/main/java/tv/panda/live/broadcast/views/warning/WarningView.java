/*
 * A banner that starts hidden and shows a warning message built from an admin name and a reason.
 * show and hide post the visibility change to the view's queue, so callers need not be on the UI
 * thread. setWarningText joins fixed text segments, puts a default in place of an empty name or
 * reason, and colours one segment with red_color and the rest with white.
 */
package tv.panda.live.broadcast.views.warning;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.panda.live.broadcast.R;

public class WarningView extends FrameLayout {

    /**
     * Used for ContextCompat colour lookups in setWarningText; it is null in edit mode.
     */
    private Context context;

    private TextView messageView;

    public WarningView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public WarningView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public WarningView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WarningView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // In edit mode nothing is inflated, so messageView stays null and setWarningText cannot be
        // used.
        if(isInEditMode()) {
            return;
        }
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.xy_notice_warning_view_layout, this, true);
        findViews();
        // The banner starts GONE until show is called.
        setVisibility(View.GONE);
    }

    public void show() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
            }
        });
    }

    public void hide() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
    }

    private void findViews() {
        messageView = (TextView) findViewById(R.id.tv_xy_warning_view);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either value falls back to the fixed
     * default text for that slot. init must have run outside edit mode so that context and
     * messageView are set.
     */
    public void setWarningText(@NonNull String adminName, @NonNull String reason) {
        StringBuilder sb = new StringBuilder();
        sb.append("亲爱的，我是").append(TextUtils.isEmpty(adminName) ? "管理员" : adminName).append("。您的直播涉及").append(TextUtils.isEmpty(reason) ? "违规" : reason)
                .append("。请尽快修改，否则将会被");
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        appendColoredText(spannableString, sb.toString(), ContextCompat.getColor(context, R.color.white));
        appendColoredText(spannableString, "停播或封号处理", ContextCompat.getColor(context, R.color.red_color));
        appendColoredText(spannableString, "。请您理解与配合，谢谢！", ContextCompat.getColor(context, R.color.white));
        messageView.setText(spannableString);
    }

    /**
     * The span covers the whole segment, for example [0, 5) for a five-character segment. Because
     * it is exclusive at both ends, text appended later does not take on this colour.
     */
    private void appendColoredText(SpannableStringBuilder builder, CharSequence text, @ColorInt int color) {
        SpannableString str = new SpannableString(text);
        str.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(str);
    }
}
