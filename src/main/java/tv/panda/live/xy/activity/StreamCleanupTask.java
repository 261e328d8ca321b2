package tv.panda.live.xy.activity;

/**
 * It holds no state, so one shared instance is reused. It calls the static disconnectPush and keeps no
 * activity reference.
 */
final class StreamCleanupTask implements Runnable {

    private static final StreamCleanupTask INSTANCE = new StreamCleanupTask();

    private StreamCleanupTask() {
    }

    public static Runnable get() {
        return INSTANCE;
    }

    @Override
    public void run() {
        StreamActivity.disconnectPush();
    }
}
