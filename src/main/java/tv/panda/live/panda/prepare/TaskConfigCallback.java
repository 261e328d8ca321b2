/*
 * Listens for the new-anchor task-config response: success is cast to NewAnchorTaskConfigModel and
 * failure keeps its code and message, and each is posted as a TaskConfigSuccessTask or
 * TaskConfigFailureTask to the presenter's main-looper handler.
 */
package tv.panda.live.panda.prepare;

import tv.panda.live.biz2.model.newanchor.NewAnchorTaskConfigModel;
import tv.panda.live.net2.RequestListener;
import tv.panda.live.net2.ResponseModel;

class TaskConfigCallback implements RequestListener {
    final LivePreparePresenter presenter;

    TaskConfigCallback(LivePreparePresenter preparePresenter) {
        this.presenter = preparePresenter;
    }

    @Override
    public void onSuccess(String api, ResponseModel res) {
        // Any ResponseModel that is not a NewAnchorTaskConfigModel throws ClassCastException here,
        // before anything is posted.
        deliverTaskConfig(api, (NewAnchorTaskConfigModel) res);
    }

    /**
     * The api name is not used; only the model is posted.
     */
    public void deliverTaskConfig(String api, final NewAnchorTaskConfigModel taskConfigModel) {
        presenter.handler.post(TaskConfigSuccessTask.create(this, taskConfigModel));
    }

    @Override
    public void onFailure(String api, final String errCode, final String msg) {
        presenter.handler.post(TaskConfigFailureTask.create(this, errCode, msg));
    }
}
