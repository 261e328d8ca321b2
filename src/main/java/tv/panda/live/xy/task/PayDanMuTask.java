package tv.panda.live.xy.task;

/**
 * One paid danmu to show: its sender (name, id, level and level icons, avatar), the room, the
 * user whose card a tap opens, and whether the sender's badge shows.
 */
public class PayDanMuTask {
    public int level;
    public String userName;
    public String userId;
    public String roomId;
    public String targetUid;
    public String icon;
    public boolean showBadge;
    public String levelIcon;
    public String levelIconBg;
}
