/*
 * Built only through the static create factory, which hides the private constructor and returns a
 * plain Runnable to post or run later, its activity fixed at creation.
 */
package tv.panda.live.xy.activity;

/**
 * Runnable that calls StreamActivity.onStreamErrorMain for the activity captured at creation.
 */
final class StreamCallbackRunnable implements Runnable {
    private final StreamActivity activity;

    private StreamCallbackRunnable(StreamActivity streamActivity) {
        this.activity = streamActivity;
    }

    public static Runnable create(StreamActivity streamActivity) {
        return new StreamCallbackRunnable(streamActivity);
    }

    @Override
    public void run() {
        StreamActivity.onStreamErrorMain(this.activity);
    }
}
