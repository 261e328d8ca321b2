package kd.push.panda.entities;

//rtc申请取消
public class RTCApplyCancel {

    /**
     * Filled from fromrid and torid, and empty rather than null when missing.
     */
    public String fromRid; //rid :申请方
    public String toRid; //rid ：接收方
}
