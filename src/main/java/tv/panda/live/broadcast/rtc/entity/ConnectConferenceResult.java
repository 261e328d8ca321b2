/*
 * Response envelope pairing an error number and message with a ConferenceRoom payload.
 */
package tv.panda.live.broadcast.rtc.entity;

public class ConnectConferenceResult {
    public int errno;
    public String errmsg;
    public ConferenceRoom data;
}
