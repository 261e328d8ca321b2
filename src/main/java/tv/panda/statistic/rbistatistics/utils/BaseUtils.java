package tv.panda.statistic.rbistatistics.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The ids the statistics and the pages know this install and device by.
 */
public class BaseUtils {

    /** A random id made on first use and kept for the life of the install. */
    public static String getGuid(Context context) {
        String guid = PreferenceUtils.getString(context, "guid", "");
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            PreferenceUtils.putString(context, "guid", guid);
        }
        return guid;
    }

    /** The device's Android id, or the install's guid when the device gives none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getGuid(context) : id;
    }
}
