package tv.panda.live.util;

import android.app.Activity;

/** Closing screens. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Finishes the activity unless it is gone or finishing already. */
    public static void finish(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
