/*
 * Runnable that holds a StreamActivity captured by the create factory and, when run, passes it to
 * the static StreamActivity.refreshStream.
 */
package tv.panda.live.xy.activity;

final class StreamRefreshRunnable implements Runnable {
    private final StreamActivity activity;

    private StreamRefreshRunnable(StreamActivity streamActivity) {
        this.activity = streamActivity;
    }

    public static Runnable create(StreamActivity streamActivity) {
        return new StreamRefreshRunnable(streamActivity);
    }

    @Override
    public void run() {
        StreamActivity.refreshStream(this.activity);
    }
}
