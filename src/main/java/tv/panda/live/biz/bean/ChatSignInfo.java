package tv.panda.live.biz.bean;

/** The signature that lets the anchor ask for the room's chat server. */
public class ChatSignInfo {
    public String rid;
    public String appId;
    public String timestamp;
    public String sign;
}
