package tv.panda.mob.networkediagnose.utils;

import android.os.Build;

import tv.panda.statistic.rbistatistics.utils.BaseUtils;

/** The device the diagnosis runs on. */
public class DeviceInfoUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device's guid, as the statistics know it. */
    public static String getGuid() {
        return BaseUtils.getGuid(DiagnoseManager.getInstance().context);
    }
}
