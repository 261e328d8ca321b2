/*
 * Resolves the icon for a user level, preferring an image URL looked up in the local config map by
 * the given path key and otherwise falling back to a bundled drawable chosen by level number.
 * buildLevelIcon calls getLevelIconUrl and then fills either iconUrl with iconResId 0, or a null
 * iconUrl with the drawable from getLevelIconResId, so callers receive exactly one usable source.
 */
package tv.panda.live.xy.xygrank;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.image.ImageUrlUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelInfo;

public final class LevelIcons {

    /**
     * The returned LevelInfo always has one of its two fields set. For example, a path whose
     * mapped value ImageUrlUtil rejects gives iconUrl null and, for level 3, the level 3 drawable.
     */
    public static LevelInfo buildLevelIcon(Context context, String imagePath, int level) {
        LevelInfo imageLevelIcon = new LevelInfo();
        String img = getLevelIconUrl(context, imagePath);
        // A missing key, an empty mapped value and a string that ImageUrlUtil.isImageUrl rejects
        // are all treated the same way, as no URL.
        if (TextUtils.isEmpty(img) || !ImageUrlUtil.isImageUrl(img)) {
            imageLevelIcon.iconUrl = null;
            imageLevelIcon.iconResId = getLevelIconResId(level);
        } else {
            imageLevelIcon.iconUrl = img;
            // Zero marks that no bundled drawable applies, so the URL is the source to load.
            imageLevelIcon.iconResId = 0;
        }
        return imageLevelIcon;
    }

    /**
     * Returns null when imagePath is null or empty, or when it is not a key in the config map; a
     * key mapped to null also yields null.
     */
    public static String getLevelIconUrl(Context context, String imagePath) {
        String imgUrl = null;
        if (!TextUtils.isEmpty(imagePath)) {
            // The config map is fetched from XYBiz on every call with a non-empty path; nothing is
            // cached in this class.
            ArrayMap<String, String> map = XYBiz.getInstance().getLocalConfig(context);
            if (map.containsKey(imagePath)) {
                imgUrl = map.get(imagePath);
            }
        }
        return imgUrl;
    }

    /**
     * Levels 1 to 30 map to their numbered drawable. Zero, negative values and anything above 30
     * fall to the default icon, so level 31 gets the same image as level 0.
     */
    public static int getLevelIconResId(int level) {
        int drawableId;
        switch (level) {
            case 1:
                drawableId = R.drawable.pl_libxy_xy_user_level_1;
                break;
            case 2:
                drawableId = R.drawable.pl_libxy_xy_user_level_2;
                break;
            case 3:
                drawableId = R.drawable.pl_libxy_xy_user_level_3;
                break;
            case 4:
                drawableId = R.drawable.pl_libxy_xy_user_level_4;
                break;
            case 5:
                drawableId = R.drawable.pl_libxy_xy_user_level_5;
                break;
            case 6:
                drawableId = R.drawable.pl_libxy_xy_user_level_6;
                break;
            case 7:
                drawableId = R.drawable.pl_libxy_xy_user_level_7;
                break;
            case 8:
                drawableId = R.drawable.pl_libxy_xy_user_level_8;
                break;
            case 9:
                drawableId = R.drawable.pl_libxy_xy_user_level_9;
                break;
            case 10:
                drawableId = R.drawable.pl_libxy_xy_user_level_10;
                break;
            case 11:
                drawableId = R.drawable.pl_libxy_xy_user_level_11;
                break;
            case 12:
                drawableId = R.drawable.pl_libxy_xy_user_level_12;
                break;
            case 13:
                drawableId = R.drawable.pl_libxy_xy_user_level_13;
                break;
            case 14:
                drawableId = R.drawable.pl_libxy_xy_user_level_14;
                break;
            case 15:
                drawableId = R.drawable.pl_libxy_xy_user_level_15;
                break;
            case 16:
                drawableId = R.drawable.pl_libxy_xy_user_level_16;
                break;
            case 17:
                drawableId = R.drawable.pl_libxy_xy_user_level_17;
                break;
            case 18:
                drawableId = R.drawable.pl_libxy_xy_user_level_18;
                break;
            case 19:
                drawableId = R.drawable.pl_libxy_xy_user_level_19;
                break;
            case 20:
                drawableId = R.drawable.pl_libxy_xy_user_level_20;
                break;
            case 21:
                drawableId = R.drawable.pl_libxy_xy_user_level_21;
                break;
            case 22:
                drawableId = R.drawable.pl_libxy_xy_user_level_22;
                break;
            case 23:
                drawableId = R.drawable.pl_libxy_xy_user_level_23;
                break;
            case 24:
                drawableId = R.drawable.pl_libxy_xy_user_level_24;
                break;
            case 25:
                drawableId = R.drawable.pl_libxy_xy_user_level_25;
                break;
            case 26:
                drawableId = R.drawable.pl_libxy_xy_user_level_26;
                break;
            case 27:
                drawableId = R.drawable.pl_libxy_xy_user_level_27;
                break;
            case 28:
                drawableId = R.drawable.pl_libxy_xy_user_level_28;
                break;
            case 29:
                drawableId = R.drawable.pl_libxy_xy_user_level_29;
                break;
            case 30:
                drawableId = R.drawable.pl_libxy_xy_user_level_30;
                break;
            // Covers every level outside 1 to 30, so the method never returns an unset id.
            default:
                drawableId = R.drawable.pl_libxy_xy_user_level_default_icon;
                break;
        }
        return drawableId;
    }

}
