package tv.panda.live.biz2.model.badge;

/**
 * The anchor's badge: its text and type.
 */
public class AnchorBadgeModel {
    public String medal;
    public int type;
}
