/*
 * Holds ranking rows as RankItem entries, each with user display data, title, rank, level and
 * count; items starts empty.
 */
package tv.panda.live.biz.bean.ranking;

import java.util.ArrayList;
import java.util.List;

public class RankList {

    public List<RankItem> items = new ArrayList<>();

    public static class RankItem {
        public String nickName;
        public String avatar;
        public String title;
        public int rank;
        public int level;
        public int count;
    }
}
