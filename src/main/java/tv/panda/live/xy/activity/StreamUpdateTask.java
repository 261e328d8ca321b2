/*
 * Runnable that calls update() on the given StreamActivity; create makes a new instance per call,
 * so keep the returned one to cancel it.
 */
package tv.panda.live.xy.activity;

final class StreamUpdateTask implements Runnable {

    private final StreamActivity activity;

    private StreamUpdateTask(StreamActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(StreamActivity activity) {
        return new StreamUpdateTask(activity);
    }

    @Override
    public void run() {
        activity.update();
    }
}
