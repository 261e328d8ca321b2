package tv.panda.live.util;

import android.app.Activity;

/** Closes screens before another takes over. */
public class ActivityUtils {

    public static void finishActivities(Activity activity) {
        activity.finish();
    }
}
