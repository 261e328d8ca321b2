/*
 * Main-thread runnable for a failed task-list request: when it runs, it reads the presenter's
 * weakly held PrepareCallback and calls onTaskListResult with false, a null model, and the error
 * code and message it captured.
 */
package tv.panda.live.panda.prepare;

final class TaskListFailureTask implements Runnable {
    private final TaskListCallback callback;
    private final String code;
    private final String msg;

    private TaskListFailureTask(TaskListCallback callback, String code, String msg) {
        this.callback = callback;
        this.code = code;
        this.msg = msg;
    }

    public static Runnable create(final TaskListCallback callback, final String code, final String msg) {
        return new TaskListFailureTask(callback, code, msg);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // If the callback has been collected, the failure is dropped without notice.
        if (callbackPub != null) {
            callbackPub.onTaskListResult(false, null, code, msg);
        }
    }
}
