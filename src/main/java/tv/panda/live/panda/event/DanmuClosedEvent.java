package tv.panda.live.panda.event;

/** The room's danmu connection is given up. */
public class DanmuClosedEvent {
}
