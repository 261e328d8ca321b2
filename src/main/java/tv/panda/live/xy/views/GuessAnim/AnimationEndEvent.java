/*
 * Event GuessAnimView posts on EventBus after its guessing layout hides.
 */
package tv.panda.live.xy.views.GuessAnim;

public class AnimationEndEvent {

    public boolean animationEnd;

    public AnimationEndEvent(boolean animationEnd) {
        this.animationEnd = animationEnd;
    }
}
