/*
 * Adapts the RTMP address callback of StreamApi: a successful address, path and room id, or a
 * failure code and message, is wrapped in an RtmpSuccessTask or RtmpFailureTask and posted to the
 * presenter's main-looper handler.
 */
package tv.panda.live.panda.prepare;

import tv.panda.live.biz.stream.StreamApi;

class RtmpAddressCallback implements StreamApi.AddressCallback {
    final LivePreparePresenter presenter;

    RtmpAddressCallback(LivePreparePresenter preparePresenter) {
        this.presenter = preparePresenter;
    }

    @Override
    public void onSuccess(final String rtmpAddress, final String rtmpPath, final String pRoomId) {
        presenter.handler.post(RtmpSuccessTask.create(this, rtmpAddress, rtmpPath, pRoomId));
    }

    @Override
    public void onFailure(final String code, String message) {
        presenter.handler.post(RtmpFailureTask.create(this, code, message));
    }
}
