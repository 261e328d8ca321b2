package tv.panda.live.xy.activity;

/**
 * Runnable that calls startStreaming() on the given StreamActivity. create returns a new instance
 * each time, so keep it to cancel later.
 */
final class StreamStartTask implements Runnable {

    private final StreamActivity activity;

    private StreamStartTask(StreamActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(StreamActivity activity) {
        return new StreamStartTask(activity);
    }

    @Override
    public void run() {
        activity.startStreaming();
    }
}
