/*
 * Groups the streaming types: a mutable options holder, two interfaces made only of inherited
 * members, and a source interface that exposes a name and options.
 */
package tv.panda;

import tv.panda.event.StreamControlEvents;
import tv.panda.event.StreamErrorEvents;
import tv.panda.event.StreamEventListener;
import tv.panda.event.StreamStateEvents;
import tv.panda.event.StreamStatsEvents;
import tv.panda.listener.StreamListeners;

public interface StreamApi {

    /**
     * Plain public fields with no checks; unset fields keep Java defaults (null, 0, false).
     */
    public static class StreamOptions {
        public String url;
        public int bitrate;
        public boolean enabled;
        public boolean flag;
        public boolean muted;
        public boolean mirrored;
        public boolean stabilized;
        public int width;
    }

    public interface StreamView2 extends StreamListeners {
    }

    /**
     * Sticker declares nothing of its own and combines the five event interfaces into one type.
     */
    public interface Sticker extends StreamEventListener, StreamStateEvents, StreamErrorEvents, StreamStatsEvents, StreamControlEvents {
    }

    public interface StreamSource {
        String getName();

        StreamOptions getOptions();
    }

}
