/*
 * Main-thread runnable for a failed task-config request: when it runs, it reads the presenter's
 * weakly held PrepareCallback and calls onTaskConfigResult with false, a null model, and the error
 * code and message from the listener.
 */
package tv.panda.live.panda.prepare;

final class TaskConfigFailureTask implements Runnable {
    private final TaskConfigCallback callback;
    private final String code;
    private final String msg;

    private TaskConfigFailureTask(TaskConfigCallback callback, String code, String msg) {
        this.callback = callback;
        this.code = code;
        this.msg = msg;
    }

    public static Runnable create(final TaskConfigCallback callback, final String code, final String msg) {
        return new TaskConfigFailureTask(callback, code, msg);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // The failure is dropped if the callback has been collected since the request started.
        if (callbackPub != null) {
            callbackPub.onTaskConfigResult(false, null, code, msg);
        }
    }
}
