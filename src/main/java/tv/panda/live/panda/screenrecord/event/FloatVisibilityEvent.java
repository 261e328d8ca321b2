package tv.panda.live.panda.screenrecord.event;

/** Shows or hides the floating danmu window. */
public class FloatVisibilityEvent {
    public final boolean visible;

    public FloatVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
