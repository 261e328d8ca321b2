package tv.panda.live.account;

import android.content.Context;
import android.content.SharedPreferences;

/** The anchor's own profile as this device keeps it: the nickname and the local file of the head image. */
public final class UserPrefs {
    private static final String NAME = "user_prefs";

    private UserPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The nickname kept on this device, "" when none is. */
    public static String getNickName(Context context) {
        return prefs(context).getString("nick_name", "");
    }

    /** The path of the head image file kept on this device, "" when none is. */
    public static String getHeadFilePath(Context context) {
        return prefs(context).getString("head_file_path", "");
    }
}
