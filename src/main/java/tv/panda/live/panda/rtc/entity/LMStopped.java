/*
 * Holds a single roomid string and has no other fields or behavior.
 */
package tv.panda.live.panda.rtc.entity;

public class LMStopped {
    public String roomid;
}
