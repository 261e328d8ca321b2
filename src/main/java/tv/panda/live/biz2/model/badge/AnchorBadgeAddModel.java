package tv.panda.live.biz2.model.badge;

/**
 * The badge as the server took it.
 */
public class AnchorBadgeAddModel {
    public String medal;
    public int type;
}
