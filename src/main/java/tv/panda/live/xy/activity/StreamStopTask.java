package tv.panda.live.xy.activity;

/**
 * Runnable that calls stopStreaming() on the given StreamActivity. create returns a new instance each
 * time, so keep it to cancel later.
 */
final class StreamStopTask implements Runnable {

    private final StreamActivity activity;

    private StreamStopTask(StreamActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(StreamActivity activity) {
        return new StreamStopTask(activity);
    }

    @Override
    public void run() {
        activity.stopStreaming();
    }
}
