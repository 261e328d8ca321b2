/*
 * Calls startLive on a PrepareStreamView when run; onEventMainThread posts it 100 ms after a
 * successful share.
 */
package tv.panda.live.xy.views.PrepareStream;

final class StartLiveRunnable implements Runnable {

    private final PrepareStreamView view;

    private StartLiveRunnable(PrepareStreamView view) {
        this.view = view;
    }

    public static Runnable create(PrepareStreamView view) {
        return new StartLiveRunnable(view);
    }

    @Override
    public void run() {
        view.startLive();
    }
}
