/*
 * Pairs a room id with an integer room status code.
 */
package tv.panda.live.broadcast.rtc.entity;

public class RoomStatus {
    public String roomid;
    public int roomstatus;
}
