/*
 * Maps a zero-based ranking position to one of ten rank badge drawables.
 */
package tv.panda.live.panda.giftrank;

import tv.panda.live.panda.R;

/**
 *  显示礼物排行榜
 */

public class GiftRankUtils {

    private static final int[] mIndexImg = new int[]{
            R.drawable.gift_rank_01, R.drawable.gift_rank_02, R.drawable.gift_rank_03, R.drawable.gift_rank_04,
            R.drawable.gift_rank_05, R.drawable.gift_rank_06, R.drawable.gift_rank_07,R.drawable.gift_rank_08,
            R.drawable.gift_rank_09, R.drawable.gift_rank_10
    };

    /**
     * 根据下标获取 排行显示
     */
    public static int getIndexImg(int index) {
        // An out-of-range index, such as -1 or 10, returns 0 instead of throwing.
        return (index >= 0 && index < mIndexImg.length) ? mIndexImg[index] : 0;
    }
}
