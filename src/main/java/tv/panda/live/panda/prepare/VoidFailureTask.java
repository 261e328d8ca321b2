/*
 * Main-thread runnable for a failed gift-image request: when it runs, it reads the presenter's
 * weakly held PrepareCallback and calls onVoidResult with false and the code and message it
 * captured at creation.
 */
package tv.panda.live.panda.prepare;

final class VoidFailureTask implements Runnable {

    private final VoidCallback callback;
    private final String code;
    private final String msg;

    private VoidFailureTask(VoidCallback callback, String code, String msg) {
        this.callback = callback;
        this.code = code;
        this.msg = msg;
    }

    public static Runnable create(final VoidCallback callback, final String code, final String msg) {
        return new VoidFailureTask(callback, code, msg);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // Nothing is delivered if the callback has been cleared in the meantime.
        if (callbackPub != null) {
            callbackPub.onVoidResult(false, code, msg);
        }
    }
}
