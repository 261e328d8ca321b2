package tv.panda.live.panda.event;

/** The upload speed of the last second, in KB/s. */
public class SpeedEvent {
    public final long speed;

    public SpeedEvent(long speed) {
        this.speed = speed;
    }
}
