/*
 * Maps a user level to the resource id of its user-section level drawable. Levels 1 through 30
 * each have their own drawable, with the same number in its name. Every other value, including 0,
 * negative numbers and anything above 30, falls back to the level-1 drawable, so a caller always
 * gets a valid id and never an exception. There is no table and no arithmetic: each level is a
 * separate switch case, so supporting a new level means adding both a drawable and a case.
 */
package tv.panda.live.xy.adapter;

import tv.panda.live.xy.R;

public final class LevelIconMapper {

    /**
     * 解析等级图标
     *
     * @param level 等级
     * @return 等级图标资源id
     */
    public static int resolveLevelIcon(int level) {
        // Example: 12 returns the level_12 drawable, while 31 and -1 both reach the default and
        // return level_1.
        switch (level) {
            case 1:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_1;
            case 2:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_2;
            case 3:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_3;
            case 4:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_4;
            case 5:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_5;
            case 6:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_6;
            case 7:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_7;
            case 8:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_8;
            case 9:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_9;
            case 10:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_10;
            case 11:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_11;
            case 12:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_12;
            case 13:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_13;
            case 14:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_14;
            case 15:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_15;
            case 16:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_16;
            case 17:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_17;
            case 18:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_18;
            case 19:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_19;
            case 20:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_20;
            case 21:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_21;
            case 22:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_22;
            case 23:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_23;
            case 24:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_24;
            case 25:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_25;
            case 26:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_26;
            case 27:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_27;
            case 28:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_28;
            case 29:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_29;
            case 30:
                return R.drawable.pl_libxy_xy_user_info_user_section_level_30;
            default:
                // Falling back to level 1 means bad or unknown levels show as the lowest icon
                // instead of showing nothing.
                return R.drawable.pl_libxy_xy_user_info_user_section_level_1;
        }
    }

}
