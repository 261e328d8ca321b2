/*
 * Event carrying an int status; both quiz dialogs close on 2.
 */
package tv.panda.live.xy.prepare;

public class XueBaEvent {
    public int status;

    public XueBaEvent(int status) {
        this.status = status;
    }
}
