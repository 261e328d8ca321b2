/*
 * Runnable that finishes the given StreamActivity when run; create makes a new instance per call,
 * so keep the returned one to cancel it.
 */
package tv.panda.live.xy.activity;

final class StreamFinishTask implements Runnable {

    private final StreamActivity activity;

    private StreamFinishTask(StreamActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(StreamActivity activity) {
        return new StreamFinishTask(activity);
    }

    @Override
    public void run() {
        activity.finish();
    }
}
