/*
 * Base guard message: a MsgType plus nickname, room id and description.
 */
package tv.panda.live.xy.guard.room;

public class GuardMsg {

    public MsgType type;

    public String nickName;
    public String rid;
    public String desc;
}
