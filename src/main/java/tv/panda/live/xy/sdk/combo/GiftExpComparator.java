/*
 * Orders combo items by ascending gift_exp using subtraction; a null item compares equal to
 * anything.
 */
package tv.panda.live.xy.sdk.combo;

import java.util.Comparator;

public class GiftExpComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        ComboGiftItem data_one = (ComboGiftItem) lhs;
        ComboGiftItem data_two = (ComboGiftItem) rhs;
        if (data_one != null && data_two != null) {
            return data_one.msgData.data.gift_exp - data_two.msgData.data.gift_exp;
        } else {
            return 0;
        }
    }
}
