package tv.panda.live.xy.badge;

/**
 * A level's icon: the URL of the configured icon, or the bundled drawable when there is none.
 */
public class LevelInfo {
    public int iconResId;
    public String iconUrl;
}
