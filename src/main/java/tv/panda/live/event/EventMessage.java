package tv.panda.live.event;

/**
 * The outcome of a share, posted on the default EventBus: type is the share's request code (the
 * "come type" the share panel stored), shared whether a share was made at all, success whether it
 * went through.
 */
public class EventMessage {
    public final int type;
    public final boolean shared;
    public final boolean success;

    public EventMessage(int type, boolean shared, boolean success) {
        this.type = type;
        this.shared = shared;
        this.success = success;
    }
}
