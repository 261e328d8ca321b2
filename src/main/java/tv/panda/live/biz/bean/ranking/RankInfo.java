/*
 * Mutable holder for one ranking row: position, score, type, level and user display data.
 */
package tv.panda.live.biz.bean.ranking;

public class RankInfo {
    public int rank;
    public int score;
    public int type;
    public int level;
    public String nickName;
    public String avatar;
    public String icon;
}
