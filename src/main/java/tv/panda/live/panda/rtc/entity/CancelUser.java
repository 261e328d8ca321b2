/*
 * Holds two strings, roomid and rid, and prints both quoted in toString.
 */
package tv.panda.live.panda.rtc.entity;

public class CancelUser {
    public String roomid;
    public String rid;
    @Override
    public String toString() {
        return "CancelUser{" +
                "roomid='" + roomid + '\'' +
                ", rid='" + rid + '\'' +
                '}';
    }
}
