/*
 * Runnable that fixes a StreamActivity and a boolean at creation and, when run, passes both to the
 * static StreamActivity.onUnreadChangedMain; the create factory is the only way to build one.
 */
package tv.panda.live.xy.activity;

final class StreamFlagRunnable implements Runnable {
    private final StreamActivity activity;
    private final boolean flag;

    private StreamFlagRunnable(StreamActivity streamActivity, boolean flag) {
        this.activity = streamActivity;
        this.flag = flag;
    }

    public static Runnable create(StreamActivity streamActivity, boolean flag) {
        return new StreamFlagRunnable(streamActivity, flag);
    }

    @Override
    public void run() {
        StreamActivity.onUnreadChangedMain(this.activity, this.flag);
    }
}
