package kd.push.panda.entities;

//rtc中断
public class RTCInterrupt {

    public String fromRid; //自己rid
    public String toRid; //对方rid
    /**
     * Filled from oprid, and empty rather than null when absent.
     */
    public String oprid;
}
