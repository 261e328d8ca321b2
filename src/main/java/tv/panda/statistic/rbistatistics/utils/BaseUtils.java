package tv.panda.statistic.rbistatistics.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import tv.panda.util.DeviceIdUtil;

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

    /** The device id the long connections use too. */
    public static String getDeviceId(Context context) {
        return DeviceIdUtil.getDeviceId(context);
    }
}
