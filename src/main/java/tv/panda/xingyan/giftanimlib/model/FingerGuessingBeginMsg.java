/*
 * Holds the host and player of a finger-guessing round start message, plus the message's xid. The
 * two nested types carry the same string fields.
 */
package tv.panda.xingyan.giftanimlib.model;

public class FingerGuessingBeginMsg {

    public FingerGuessingBeginMsgDataHost host;
    public FingerGuessingBeginMsgDataPlayer player;
    public String xid;

    /**
     * Both nested types are non-static inner classes, so each instance is tied to an enclosing
     * FingerGuessingBeginMsg.
     */
    public class FingerGuessingBeginMsgDataHost {

        public String rid;
        public String nickName;
        public String userName;
        public String userlevel;
        public String levelicon;
        public String avatar;
        public String ret;
        public String pick;
    }

    public class FingerGuessingBeginMsgDataPlayer {

        public String rid;
        public String nickName;
        public String userName;
        public String userlevel;
        public String levelicon;
        public String avatar;
        public String ret;
        public String pick;
    }
}
