/*
 * Receives the host-info result from SearchApi and re-posts it, as a BeanSuccessTask or
 * BeanFailureTask, onto the presenter's main-looper handler, so onBeanResult always runs on the
 * main thread whatever thread the request finishes on.
 */
package tv.panda.live.panda.prepare;

import tv.panda.live.biz.bean.BeanModel;
import tv.panda.live.biz.search.SearchApi;

class BeanCallback implements SearchApi.ResultCallback {
    final LivePreparePresenter presenter;

    BeanCallback(LivePreparePresenter preparePresenter) {
        this.presenter = preparePresenter;
    }

    @Override
    public void onSuccess(final BeanModel beanModel) {
        presenter.handler.post(BeanSuccessTask.create(this, beanModel));
    }

    @Override
    public void onFailure(final String code, final String message) {
        presenter.handler.post(BeanFailureTask.create(this, code, message));
    }


}
