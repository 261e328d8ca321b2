/*
 * Event that makes GuessAnimView show itself and start its layout with message.
 */
package tv.panda.live.xy.views.GuessAnim;

public class GuessStartEvent {
    public String message;

    public GuessStartEvent(String message) {
        this.message = message;
    }
}
