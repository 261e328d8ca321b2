/*
 * Listens for the new-anchor task-list response: success is cast to NewAnchorTaskListModel and
 * failure keeps its error code and message, and each is posted as a TaskListSuccessTask or
 * TaskListFailureTask to the presenter's main-looper handler.
 */
package tv.panda.live.panda.prepare;

import tv.panda.live.biz2.model.newanchor.NewAnchorTaskListModel;
import tv.panda.live.net2.RequestListener;
import tv.panda.live.net2.ResponseModel;

class TaskListCallback implements RequestListener {

    final LivePreparePresenter presenter;

    TaskListCallback(LivePreparePresenter preparePresenter) {
        this.presenter = preparePresenter;
    }

    @Override
    public void onSuccess(String api, ResponseModel res) {
        // Any ResponseModel that is not a NewAnchorTaskListModel throws ClassCastException here,
        // before anything is posted.
        deliverTaskList(api, (NewAnchorTaskListModel) res);
    }

    /**
     * The api name is not used; only the model reaches the main thread.
     */
    public void deliverTaskList(String api, final NewAnchorTaskListModel taskListModel) {
        presenter.handler.post(TaskListSuccessTask.create(this, taskListModel));
    }


    @Override
    public void onFailure(String api, final String errCode, final String msg) {
        presenter.handler.post(TaskListFailureTask.create(this, errCode, msg));
    }
}
