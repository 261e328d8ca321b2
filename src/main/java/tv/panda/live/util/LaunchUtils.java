package tv.panda.live.util;

import android.app.Activity;

import tv.panda.live.router.LiveRouter;
import tv.panda.session.AppSession;

/** Screen starts that need a login. */
public class LaunchUtils {

    /** True when an account is logged in; otherwise the login screen opens. */
    public static boolean ensureLoggedIn(Activity activity) {
        if (AppSession.getInstance().isLoggedIn()) {
            return true;
        }
        LiveRouter.toLogin();
        return false;
    }
}
