/*
 * Adapts the share-config callback of LiveInfoBiz: each share text or failure is wrapped in a
 * ContentSuccessTask or ContentFailureTask and posted to the presenter's main-looper handler, so
 * delivery happens on the main thread.
 */
package tv.panda.live.panda.prepare;

import tv.panda.live.biz.liveinfo.LiveInfoBiz;

class ContentCallback implements LiveInfoBiz.ShareConfigCallback {
    final LivePreparePresenter presenter;

    ContentCallback(LivePreparePresenter preparePresenter) {
        this.presenter = preparePresenter;
    }

    @Override
    public void onShareConfig(final String content) {
        presenter.handler.post(ContentSuccessTask.create(this, content));
    }

    @Override
    public void onFailure(final String code, final String message) {
        presenter.handler.post(ContentFailureTask.create(this, code, message));
    }

}
