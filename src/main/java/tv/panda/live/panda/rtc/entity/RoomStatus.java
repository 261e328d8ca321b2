/*
 * Pairs a roomid string with an integer roomstatus code and holds no logic.
 */
package tv.panda.live.panda.rtc.entity;

public class RoomStatus {
    public String roomid;
    public int roomstatus;

}
