/*
 * Extends GuardMsg with a text field for the displayed message.
 */
package tv.panda.live.xy.guard.room;

public class GuardTextMsg extends GuardMsg {
    public String text;//守护进入、购买的文本内容
}
