/*
 * Extends GuardMsg with an integer guard count field.
 */
package tv.panda.live.xy.guard.room;

public class GuardCountMsg extends GuardMsg {
    public int count;//房间在线守护数
}
