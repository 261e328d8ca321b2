package tv.panda.live.util.event;

/** Start the broadcast (after a share), at once or a moment later (delayed). */
public class StartLiveEvent {
    public final boolean start;
    public final boolean delayed;

    public StartLiveEvent(boolean start, boolean delayed) {
        this.start = start;
        this.delayed = delayed;
    }
}
