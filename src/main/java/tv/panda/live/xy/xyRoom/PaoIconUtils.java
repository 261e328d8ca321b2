/*
 * Maps an integer value to one of five drawable resource ids by range: up to 10, 11 to 15, 16 to
 * 20, 21 to 25, and 26 or more. One method picks from the "one" set of icons and the other from
 * the "two" set, and neither keeps any state.
 */
package tv.panda.live.xy.xyRoom;

import tv.panda.live.xy.R;

public final class PaoIconUtils {
    public static int getPaoOneIcon(int value) {
        int resPaoOne = 0;
        if (value <= 10) {
            resPaoOne = R.drawable.pl_libxy_pao_blue_one;
        } else if (value >= 11 && value <= 15) {
            resPaoOne = R.drawable.pl_libxy_pao_red_one;
        } else if (value >= 16 && value <= 20) {
            resPaoOne = R.drawable.pl_libxy_pao_zi_red_one;
        } else if (value >= 21 && value <= 25) {
            resPaoOne = R.drawable.pl_libxy_pao_zi_one;
        } else if (value >= 26) {
            resPaoOne = R.drawable.pl_libxy_pao_yellow_one;
        }
        return resPaoOne;
    }

    public static int getPaoTwoIcon(int value) {
        int resPaoTwo = 0;
        if (value <= 10) {
            resPaoTwo = R.drawable.pl_libxy_pao_blue_two;
        } else if (value >= 11 && value <= 15) {
            resPaoTwo = R.drawable.pl_libxy_pl_libxy_pao_red_two;
        } else if (value >= 16 && value <= 20) {
            resPaoTwo = R.drawable.pl_libxy_pao_zi_red_two;
        } else if (value >= 21 && value <= 25) {
            resPaoTwo = R.drawable.pl_libxy_pao_zi_two;
        } else if (value >= 26) {
            resPaoTwo = R.drawable.pl_libxy_pao_yellow_two;
        }
        return resPaoTwo;
    }

}
