/*
 * Main-thread runnable for a failed stream-address request: when it runs, it reads the presenter's
 * weakly held PrepareCallback and calls onRtmpResult with false, null address, path and room id,
 * plus the failure code and message.
 */
package tv.panda.live.panda.prepare;

final class RtmpFailureTask implements Runnable {
    private final RtmpAddressCallback callback;
    private final String code;
    private final String msg;

    private RtmpFailureTask(RtmpAddressCallback callback, String code, String msg) {
        this.callback = callback;
        this.code = code;
        this.msg = msg;
    }

    public static Runnable create(final RtmpAddressCallback callback, final String code, final String msg) {
        return new RtmpFailureTask(callback, code, msg);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // Nothing is delivered if the callback has been cleared in the meantime.
        if (callbackPub != null) {
            callbackPub.onRtmpResult(false, null, null, null, code, msg);
        }
    }
}
