/*
 * Holds an owner and a UiError so that PrepareStreamView$7.access$3400 runs with them later,
 * whenever this Runnable is run.
 */
package tv.panda.live.xy.views.PrepareStream;

import com.tencent.tauth.UiError;

final class PrepareStreamErrorRunnable implements Runnable {
    private final PrepareStreamView$7 owner;
    private final UiError error;

    private PrepareStreamErrorRunnable(PrepareStreamView$7 owner, UiError error) {
        this.owner = owner;
        this.error = error;
    }

    public static Runnable create(PrepareStreamView$7 owner, UiError error) {
        return new PrepareStreamErrorRunnable(owner, error);
    }

    @Override
    public void run() {
        // The stored owner and error are passed through unchanged.
        PrepareStreamView$7.access$3400(owner, error);
    }
}
