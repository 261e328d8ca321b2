/*
 * Result wrapper that pairs errno and errmsg with a RoomStatus payload, shaped like
 * ConnectConferenceResult.
 */
package tv.panda.live.panda.rtc.entity;

public class RoomStatusResult {
    public int errno;
    public String errmsg;
    public RoomStatus data;
}
