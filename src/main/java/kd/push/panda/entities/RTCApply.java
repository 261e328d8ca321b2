/*
 * Holds the event posted when a request arrives. Its nested FromUserInfo carries the sender's
 * string fields. toString for both classes prints every field to help with logging.
 */
package kd.push.panda.entities;

public class RTCApply {
    /**
     * Filled in by WKMsgHandler only together with an RTCApply, so a posted event always has it
     * set.
     */
    public FromUserInfo fromUserInfo;

    public static class FromUserInfo {
        public String rid, nickName, avatar, level, cname;

        @Override
        public String toString() {
            return "FromUserInfo{" +
                    "rid='" + rid + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", level='" + level + '\'' +
                    ", cname='" + cname + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "RTCApply{" +
                "fromUserInfo=" + fromUserInfo +
                '}';
    }
}
