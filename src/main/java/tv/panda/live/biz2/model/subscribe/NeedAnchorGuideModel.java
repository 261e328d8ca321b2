package tv.panda.live.biz2.model.subscribe;

/**
 * Whether the user is new, and so needs the anchor guide.
 */
public class NeedAnchorGuideModel {
    public boolean is_new;
}
