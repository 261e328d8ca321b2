package tv.panda.live.biz.bean.rtc;

/** An anchor to PK or co-stream with, as a search finds them. */
public class RtcUser {
    public String toRid;
    public String nickName;
    public String avatar;
}
