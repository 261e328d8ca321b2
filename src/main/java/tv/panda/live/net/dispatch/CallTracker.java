/*
 * Keeps the set of in-flight PrioritizedCall objects so they can be cancelled in bulk. Callers add
 * a call when it starts and remove it when it is done. cancelAll cancels, through cancelByFilter,
 * each tracked call whose tag is the very object given. All access to the set synchronises on the
 * set itself, so registration and cancellation from different threads do not interleave.
 */
package tv.panda.live.net.dispatch;

import java.util.HashSet;
import java.util.Set;

public class CallTracker {

    /**
     * PrioritizedCall does not override equals or hashCode, so the set tracks each call object by
     * identity.
     */
    private final Set<PrioritizedCall<?>> calls = new HashSet<>();

    void cancelByFilter(RequestFilter filter) {
        synchronized (calls) {
            for (PrioritizedCall<?> request : calls) {
                if (filter.matches(request)) {
                    request.cancel();
                }
            }
        }
    }

    void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }

        cancelByFilter(new RequestFilter() {
            @Override
            public boolean matches(PrioritizedCall<?> request) {
                // Matching uses identity, not equals, so two equal but distinct tag objects do not
                // match.
                return request.getTag() == tag;
            }
        });
    }

    public <T> void remove(PrioritizedCall<T> call) {
        synchronized (calls) {
            calls.remove(call);
        }
    }

    public <T> void add(PrioritizedCall<T> call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    /**
     * A simple predicate interface for {@link PrioritizedCall}s.
     */
    public interface RequestFilter {

        /**
         * 通过filter来取消对应的request
         */
        boolean matches(PrioritizedCall<?> request);
    }
}
