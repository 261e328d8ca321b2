package tv.panda.live.xy.badge;

/**
 * Plain holder pairing a level number with its icon string; nothing validates either field.
 */
public class LevelInfo {
    public int level;
    public String icon;
}
