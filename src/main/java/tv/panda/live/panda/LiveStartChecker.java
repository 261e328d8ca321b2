package tv.panda.live.panda;

import android.app.Activity;

import tv.panda.live.util.CommonUtils;

/** What a camera broadcast needs before it starts: the camera and microphone permissions. */
public class LiveStartChecker {
    public static final int DEFAULT_MODE = 0;

    /** True when the broadcast may start; otherwise the missing permissions are asked for. */
    public static boolean check(Activity activity, int mode) {
        return CommonUtils.checkPermissions(activity);
    }
}
