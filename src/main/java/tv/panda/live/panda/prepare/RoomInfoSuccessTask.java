/*
 * Main-thread runnable that passes fetched EnterRoomInfo to the presenter's current
 * PrepareCallback through onRoomInfoResult, with empty code and message strings marking success.
 */
package tv.panda.live.panda.prepare;

import tv.panda.live.biz.bean.EnterRoomInfo;

final class RoomInfoSuccessTask implements Runnable {

    private final EnterRoomCallback callback;
    private final EnterRoomInfo roomInfo;

    private RoomInfoSuccessTask(EnterRoomCallback callback, EnterRoomInfo roomInfo) {
        this.callback = callback;
        this.roomInfo = roomInfo;
    }

    public static Runnable create(final EnterRoomCallback callback, final EnterRoomInfo roomInfo) {
        return new RoomInfoSuccessTask(callback, roomInfo);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // The weak reference is read at run time, not at creation, so a callback collected while
        // the task waited in the queue receives nothing.
        if (callbackPub != null) {
            callbackPub.onRoomInfoResult(true, roomInfo, "", "");
        }
    }

}
