/*
 * Resolves level artwork in two separate ways. getLevelImageUrl looks a level name up in the local
 * config map that the XYBiz singleton returns for a Context, and gives back the URL string stored
 * there. getLevelIcon maps a numeric level to a bundled drawable resource id and falls back to a
 * default icon. The two methods share no state and can be called in any order.
 */
package tv.panda.live.xy.xyRoom;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.xy.R;

public final class XYRoomLevelUtils {
    /**
     * Returns null both when the name is null or empty and when the config has no entry for it, so
     * callers must handle null.
     */
    public static String getLevelImageUrl(Context context, String levelName) {
        String levelImageUrl = null;
        // An empty or null name skips the config lookup entirely, so XYBiz is not consulted at all
        // in that case.
        if (!TextUtils.isEmpty(levelName)) {
            ArrayMap<String, String> localConfig = XYBiz.getInstance().getLocalConfig(context);
            // containsKey guards the lookup, and get then returns whatever the map stores for that
            // key; a missing key leaves the result null.
            if (localConfig.containsKey(levelName)) {
                levelImageUrl = localConfig.get(levelName);
            }
        }
        return levelImageUrl;
    }


    /**
     * Gives a drawable id for any int and never returns 0, because levels without a case keep the
     * default icon.
     */
    public static int getLevelIcon(int paramsLevelslevel) {
        // The default stays for every level no case matches: 0, negative numbers, and anything
        // above 30, for example 31.
        int resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_default_icon;
        // Each level from 1 to 30 has its own case, for example 7 gives pl_libxy_xy_zhu_bo_7;
        // there is no default branch because the default icon was already assigned above.
        switch (paramsLevelslevel) {
            case 1:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_1;
                break;
            case 2:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_2;
                break;
            case 3:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_3;
                break;
            case 4:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_4;
                break;
            case 5:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_5;
                break;
            case 6:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_6;
                break;
            case 7:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_7;
                break;
            case 8:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_8;
                break;
            case 9:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_9;
                break;
            case 10:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_10;
                break;
            case 11:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_11;
                break;
            case 12:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_12;
                break;
            case 13:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_13;
                break;
            case 14:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_14;
                break;
            case 15:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_15;
                break;
            case 16:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_16;
                break;
            case 17:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_17;
                break;
            case 18:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_18;
                break;
            case 19:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_19;
                break;
            case 20:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_0;
                break;
            case 21:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_21;
                break;
            case 22:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_22;
                break;
            case 23:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_23;
                break;
            case 24:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_24;
                break;
            case 25:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_25;
                break;
            case 26:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_26;
                break;
            case 27:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_27;
                break;
            case 28:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_28;
                break;
            case 29:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_29;
                break;
            case 30:
                resLevelIcon = R.drawable.pl_libxy_xy_zhu_bo_30;
                break;
        }

        return resLevelIcon;
    }


}
