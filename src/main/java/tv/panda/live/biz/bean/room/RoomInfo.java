package tv.panda.live.biz.bean.room;

/**
 * The anchor's live room: the anchor's name and avatar as the host page shows them, the room id,
 * and the RTMP address and stream key a broadcast publishes to.
 */
public class RoomInfo {
    public String nickName = "";
    public String avatar = "";
    public String id = "";
    public String hostName = "";
    public String rtmpUrl = "";
    public String streamKey = "";
}
