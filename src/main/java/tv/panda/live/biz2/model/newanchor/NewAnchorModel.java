package tv.panda.live.biz2.model.newanchor;

/**
 * One new-anchor task: the key that updates it, its name, and its status (1 done).
 */
public class NewAnchorModel {
    public String key;
    public String name;
    public int status;
}
