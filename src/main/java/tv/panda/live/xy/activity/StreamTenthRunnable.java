/*
 * Runnable that holds a StreamType captured by the create factory and, when run, passes it to the
 * static StreamType.runPendingTask.
 */
package tv.panda.live.xy.activity;

final class StreamTenthRunnable implements Runnable {
    private final StreamType streamType;

    private StreamTenthRunnable(StreamType streamType) {
        this.streamType = streamType;
    }

    public static Runnable create(StreamType streamType) {
        return new StreamTenthRunnable(streamType);
    }

    @Override
    public void run() {
        StreamType.runPendingTask(this.streamType);
    }
}
