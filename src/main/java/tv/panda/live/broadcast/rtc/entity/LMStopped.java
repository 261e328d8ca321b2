/*
 * Single-field holder naming the affected room by its string id.
 */
package tv.panda.live.broadcast.rtc.entity;

public class LMStopped{
    public String roomid;
}
