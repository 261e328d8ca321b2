/*
 * Main-thread runnable that passes fetched share text to the presenter's current PrepareCallback
 * through onContentResult, using empty code and message strings to mark success.
 */
package tv.panda.live.panda.prepare;

final class ContentSuccessTask implements Runnable {

    private final ContentCallback callback;
    private final String content;

    private ContentSuccessTask(ContentCallback callback, String content) {
        this.callback = callback;
        this.content = content;
    }

    public static Runnable create(final ContentCallback callback, final String content) {
        return new ContentSuccessTask(callback, content);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // Delivery is skipped when the weak reference no longer holds a callback.
        if (callbackPub != null) {
            callbackPub.onContentResult(true, content, "", "");
        }
    }
}
