/*
 * Adapts the room-info callback of LiveInfoBiz: the fetched EnterRoomInfo or failure is wrapped in
 * a RoomInfoSuccessTask or RoomInfoFailureTask and posted to the presenter's main-looper handler,
 * so onRoomInfoResult runs on the main thread.
 */
package tv.panda.live.panda.prepare;

import tv.panda.live.biz.bean.EnterRoomInfo;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;

class EnterRoomCallback implements LiveInfoBiz.RoomInfoCallback {

    final LivePreparePresenter presenter;

    EnterRoomCallback(LivePreparePresenter preparePresenter) {
        this.presenter = preparePresenter;
    }

    @Override
    public void onRoomInfo(final EnterRoomInfo enterRoomInfo) {
        presenter.handler.post(RoomInfoSuccessTask.create(this, enterRoomInfo));
    }

    @Override
    public void onFailure(final String code, final String message) {
        presenter.handler.post(RoomInfoFailureTask.create(this, code, message));
    }
}
