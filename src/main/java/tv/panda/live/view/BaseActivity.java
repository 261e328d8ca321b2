package tv.panda.live.view;

import android.app.Activity;

/**
 * The base of the program's plain screens (feedback, settings, web pages).
 */
public class BaseActivity extends Activity {
}
