package tv.panda.live.view;

import android.app.Activity;
import android.widget.TextView;

import tv.panda.live.broadcast.R;

/**
 * The base of the program's plain screens (feedback, settings, web pages).
 */
public class BaseActivity extends Activity {

    /** The screen's title text, or null when its layout has none. */
    protected TextView getTitleView() {
        return (TextView) findViewById(R.id.tv_title);
    }
}
