/*
 * Builds a list of size default-constructed RankBean objects; the rank fragment asks for ten as
 * placeholder rows, and a zero or negative size gives an empty list.
 */
package tv.panda.live.xy.xygrank;

import java.util.ArrayList;

import tv.panda.live.biz.bean.rank.RankBean;

public final class RankListFactory {
    public static ArrayList<RankBean> createPlaceholderList(int size) {
        ArrayList<RankBean> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            RankBean bean = new RankBean();
            list.add(bean);
        }
        return list;
    }
}
