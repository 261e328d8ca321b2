/*
 * Main-thread runnable that carries the three strings from a successful stream-address request to
 * the presenter's current PrepareCallback through onRtmpResult, with empty code and message
 * strings marking success.
 */
package tv.panda.live.panda.prepare;

final class RtmpSuccessTask implements Runnable {

    private final RtmpAddressCallback callback;
    private final String rtmpAddress;
    private final String rtmpPath;
    /**
     * Holds the room id from the stream-address response, as passed to
     * RtmpAddressCallback.onSuccess.
     */
    private final String roomId;

    private RtmpSuccessTask(RtmpAddressCallback callback, String rtmpAddress, String rtmpPath, String roomId) {
        this.callback = callback;
        this.rtmpAddress = rtmpAddress;
        this.rtmpPath = rtmpPath;
        this.roomId = roomId;
    }

    public static Runnable create(final RtmpAddressCallback callback, final String rtmpAddress, final String rtmpPath, final String pRoomId) {
        return new RtmpSuccessTask(callback, rtmpAddress, rtmpPath, pRoomId);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // Delivery is skipped when the weak reference no longer holds a callback, so the address
        // is simply discarded.
        if (callbackPub != null) {
            callbackPub.onRtmpResult(true, rtmpAddress, rtmpPath, roomId, "", "");
        }
    }
}
