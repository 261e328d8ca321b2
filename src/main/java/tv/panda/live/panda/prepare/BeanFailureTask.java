/*
 * Main-thread runnable that reports a failed host-info lookup: when it runs, it reads the
 * presenter's weakly held PrepareCallback and calls onBeanResult with false, a null model, and the
 * code and message from the failing request.
 */
package tv.panda.live.panda.prepare;

final class BeanFailureTask implements Runnable {
    private final BeanCallback callback;
    private final String code;
    private final String msg;

    private BeanFailureTask(BeanCallback callback, String code, String msg) {
        this.callback = callback;
        this.code = code;
        this.msg = msg;
    }

    public static Runnable create(final BeanCallback callback, final String code, final String msg) {
        return new BeanFailureTask(callback, code, msg);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // The callback can be collected between the request and this delivery; in that case the
        // failure is dropped without notice.
        if (callbackPub != null) {
            callbackPub.onBeanResult(false, null, code, msg);
        }
    }
}
