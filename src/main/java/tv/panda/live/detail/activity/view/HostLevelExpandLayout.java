package tv.panda.live.detail.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.panda.live.detail.R;

/**
 * A level's progress bar: the experience the level starts at on the left, the next level's on
 * the right, the bar between, and a line of text under it.
 */
public class HostLevelExpandLayout extends LinearLayout {
    private final TextView current;
    private final TextView next;
    private final TextView text;
    private final ProgressBar progress;

    public HostLevelExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.pl_libdetail_host_level_expand, this);
        current = (TextView) findViewById(R.id.tv_level_current);
        next = (TextView) findViewById(R.id.tv_level_next);
        text = (TextView) findViewById(R.id.tv_level_text);
        progress = (ProgressBar) findViewById(R.id.pb_level);
    }

    public void setCurrent(long value) {
        current.setText(String.valueOf(value));
    }

    public void setNext(long value) {
        next.setText(String.valueOf(value));
    }

    public void setText(String value) {
        text.setText(value);
    }

    /** Percent of the level done, 0 to 100. */
    public void setProgress(float percent) {
        progress.setProgress(Math.round(Math.max(0f, Math.min(100f, percent))));
    }
}
