package kd.push.panda.entities;

//rtc申请回复
public class RTCReply {
    public boolean agree; //是否同意
    /**
     * WKMsgHandler never sets this, so it stays null.
     */
    public String content; //回复内容：暂时无用
    public String fromRid; //rid :接收方
    public String toRid; //rid ：申请方
}
