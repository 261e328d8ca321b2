/*
 * Main-thread runnable for a failed share-config request: when it runs, it looks up the
 * presenter's weakly held PrepareCallback and calls onContentResult with false, null content, and
 * the code and message it was created with.
 */
package tv.panda.live.panda.prepare;

final class ContentFailureTask implements Runnable {

    private final ContentCallback callback;
    private final String code;
    private final String msg;

    private ContentFailureTask(ContentCallback callback, String code, String msg) {
        this.callback = callback;
        this.code = code;
        this.msg = msg;
    }

    public static Runnable create(final ContentCallback callback, final String code, final String msg) {
        return new ContentFailureTask(callback, code, msg);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // The result is dropped if the screen's callback has been collected in the meantime.
        if (callbackPub != null) {
            callbackPub.onContentResult(false, null, code, msg);
        }
    }
}
