/*
 * Response envelope pairing an error message and number with a RoomStatus payload.
 */
package tv.panda.live.broadcast.rtc.entity;

public class RoomStatusResult {
    public String errmsg;
    public int errno;
    public RoomStatus data;
}
