package tv.panda.live.panda.event;

/** The screen recording started (enabled) or stopped. */
public class RecordToggleEvent {
    public final boolean enabled;

    public RecordToggleEvent(boolean enabled, boolean audioEnabled, boolean stoppedByUser) {
        this.enabled = enabled;
    }
}
