/*
 * Checks integer role codes: 15, 20 and 90 are the only codes that load a flag, and the only ones
 * getRoleIcon maps to a drawable. Any other code, 0 included, gives false or resource id 0, and
 * isRoomRole is true only for 15.
 */
package tv.panda.live.xy.xyRoom;

import tv.panda.live.xy.R;

//房管（15） 超管（90）

public final class RoomRoleUtils {

    //是否加载旗帜
    public static boolean isRoleLoadable(int roleName) {
        boolean isLoadFlag;
        if (roleName == 0) {
            isLoadFlag = false;
        } else if (roleName == 15 || roleName == 20 || roleName == 90) {
            isLoadFlag = true;
        } else {
            isLoadFlag = false;

        }
        return isLoadFlag;
    }

    public static boolean isRoomRole(int roleName) {
        return (roleName == 15);
    }

    public static int getRoleIcon(int roleName) {

        int resFlag;
        switch (roleName) {
            case 15:
                resFlag = R.drawable.pl_libxy_xy_dan_mu_fang;
                break;
            case 20:
                resFlag = R.drawable.pl_libxy_xy_dan_mu_zhu_bo;
                break;
            case 90:
                resFlag = R.drawable.pl_libxy_xy_dan_mu_chao;
                break;
            default:
                resFlag = 0;
                break;
        }
        return resFlag;
    }

}
