/*
 * Adapts the gift-image callback of LiveInfoBiz, which has no payload: completion or failure is
 * wrapped in a VoidSuccessTask or VoidFailureTask and posted to the presenter's main-looper
 * handler.
 */
package tv.panda.live.panda.prepare;

import tv.panda.live.biz.liveinfo.LiveInfoBiz;

class VoidCallback implements LiveInfoBiz.GiftImgCallback {

    final LivePreparePresenter presenter;

    VoidCallback(LivePreparePresenter preparePresenter) {
        this.presenter = preparePresenter;
    }

    @Override
    public void onGiftImgLoaded() {
        presenter.handler.post(VoidSuccessTask.create(this));
    }

    @Override
    public void onFailure(final String code, final String message) {
        presenter.handler.post(VoidFailureTask.create(this, code, message));
    }
}
