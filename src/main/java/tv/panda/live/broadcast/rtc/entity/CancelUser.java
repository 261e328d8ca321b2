/*
 * Carries a room id and an rid; toString prints both quoted, in braces, for logs.
 */
package tv.panda.live.broadcast.rtc.entity;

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
