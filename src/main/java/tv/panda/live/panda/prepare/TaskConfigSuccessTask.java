/*
 * Main-thread runnable that passes a NewAnchorTaskConfigModel to the presenter's current
 * PrepareCallback through onTaskConfigResult, with empty code and message strings marking success.
 */
package tv.panda.live.panda.prepare;

import tv.panda.live.biz2.model.newanchor.NewAnchorTaskConfigModel;

final class TaskConfigSuccessTask implements Runnable {
    private final TaskConfigCallback callback;
    private final NewAnchorTaskConfigModel model;

    private TaskConfigSuccessTask(TaskConfigCallback callback, NewAnchorTaskConfigModel model) {
        this.callback = callback;
        this.model = model;
    }

    public static Runnable create(final TaskConfigCallback callback, final NewAnchorTaskConfigModel model) {
        return new TaskConfigSuccessTask(callback, model);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // The weak reference is read at run time, so a callback collected while the task was
        // queued receives nothing.
        if (callbackPub != null) {
            callbackPub.onTaskConfigResult(true, model, "", "");
        }
    }
}
