package tv.panda.live.panda.event;

/** The screen broadcast has ended. */
public class LiveClosedEvent {
}
