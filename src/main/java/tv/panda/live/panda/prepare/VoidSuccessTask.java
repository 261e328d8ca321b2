/*
 * Main-thread runnable that tells the presenter's current PrepareCallback that gift images loaded,
 * by calling onVoidResult with true and empty code and message.
 */
package tv.panda.live.panda.prepare;

final class VoidSuccessTask implements Runnable {

    private final VoidCallback callback;

    private VoidSuccessTask(VoidCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(final VoidCallback callback) {
        return new VoidSuccessTask(callback);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // Skipped when the weak callback reference has been cleared.
        if (callbackPub != null) {
            callbackPub.onVoidResult(true, "", "");
        }
    }
}
