/*
 * Main-thread runnable for a failed room-info request: when it runs, it reads the presenter's
 * weakly held PrepareCallback and calls onRoomInfoResult with false, null room info, and the code
 * and message it captured at creation.
 */
package tv.panda.live.panda.prepare;

final class RoomInfoFailureTask implements Runnable {

    private final EnterRoomCallback callback;
    private final String code;
    private final String msg;

    private RoomInfoFailureTask(EnterRoomCallback callback, String code, String msg) {
        this.callback = callback;
        this.code = code;
        this.msg = msg;
    }

    public static Runnable create(final EnterRoomCallback callback, final String code, final String msg) {
        return new RoomInfoFailureTask(callback, code, msg);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // If the callback has been collected since the request was made, the failure is dropped
        // without notice.
        if (callbackPub != null) {
            callbackPub.onRoomInfoResult(false, null, code, msg);
        }
    }

}
