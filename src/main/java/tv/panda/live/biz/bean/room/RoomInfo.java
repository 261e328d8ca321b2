package tv.panda.live.biz.bean.room;

/** The anchor's live room as the host page shows it: the anchor's name and avatar. */
public class RoomInfo {
    public String nickName = "";
    public String avatar = "";
}
