package tv.panda.event;

/**
 * One of the event kinds a {@link tv.panda.StreamApi.Sticker} takes from the stream view.
 */
public interface StreamEventListener {
}
