/*
 * Main-thread runnable that passes a NewAnchorTaskListModel to the presenter's current
 * PrepareCallback through onTaskListResult, with empty code and message strings marking success.
 */
package tv.panda.live.panda.prepare;

import tv.panda.live.biz2.model.newanchor.NewAnchorTaskListModel;

final class TaskListSuccessTask implements Runnable {
    private final TaskListCallback callback;
    private final NewAnchorTaskListModel model;

    private TaskListSuccessTask(TaskListCallback callback, NewAnchorTaskListModel model) {
        this.callback = callback;
        this.model = model;
    }

    public static Runnable create(final TaskListCallback callback, final NewAnchorTaskListModel model) {
        return new TaskListSuccessTask(callback, model);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // The callback is looked up when the task runs, so one collected while the task waited in
        // the queue receives nothing.
        if (callbackPub != null) {
            callbackPub.onTaskListResult(true, model, "", "");
        }
    }
}
