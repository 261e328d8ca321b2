package tv.panda.live.xy.activity;

/**
 * Runnable that calls handleExitRequest() on the given StreamActivity. create returns a new instance
 * each time, so keep it to cancel later.
 */
final class StreamDelayTask implements Runnable {

    private final StreamActivity activity;

    private StreamDelayTask(StreamActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(StreamActivity activity) {
        return new StreamDelayTask(activity);
    }

    @Override
    public void run() {
        activity.handleExitRequest();
    }
}
