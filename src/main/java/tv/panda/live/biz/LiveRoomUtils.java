package tv.panda.live.biz;

import android.content.Context;

import tv.panda.session.AppSession;

/** What the live screens ask of the logged-in anchor. */
public class LiveRoomUtils {
    /** True for the logged-in account when the account servers know it as an anchor. */
    public static boolean isCertified(String userId) {
        AppSession session = AppSession.getInstance();
        return session.isAnchor() && session.getUserInfo().rid.equals(userId);
    }

    /** The session's token the push channel signs in with: its cookies. */
    public static String getToken(Context context) {
        return PandaBiz.getCookies(context);
    }
}
