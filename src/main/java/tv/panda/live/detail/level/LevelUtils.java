package tv.panda.live.detail.level;

import tv.panda.live.detail.R;

/**
 * The anchor and user level tables: the experience a level starts at, the top level, and the
 * icon of a level. Level n starts at 1000 (n-1)^2 anchor experience, or 100 (n-1)^2 user
 * experience.
 */
public class LevelUtils {
    private static final int MAX_ANCHOR_LEVEL = 40;
    private static final int MAX_USER_LEVEL = 30;

    public static int getAnchorLevelIcon(int level) {
        return R.drawable.pl_libdetail_anchor_level;
    }

    public static long getAnchorLevelNumeric(int level) {
        return threshold(level, 1000);
    }

    public static int getMaxAnchorLevel() {
        return MAX_ANCHOR_LEVEL;
    }

    public static int getUserLevelIcon(int level) {
        return R.drawable.pl_libdetail_user_level;
    }

    public static long getUserLevelNumeric(int level) {
        return threshold(level, 100);
    }

    public static int getMaxUserLevel() {
        return MAX_USER_LEVEL;
    }

    private static long threshold(int level, long step) {
        long below = Math.max(level - 1, 0);
        return step * below * below;
    }
}
