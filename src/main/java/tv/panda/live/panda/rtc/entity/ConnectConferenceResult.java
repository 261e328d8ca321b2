/*
 * Result wrapper that pairs errno and errmsg with a ConferenceRoom data payload.
 */
package tv.panda.live.panda.rtc.entity;

public class ConnectConferenceResult {
    public int errno;
    public String errmsg;
    public ConferenceRoom data;
}
