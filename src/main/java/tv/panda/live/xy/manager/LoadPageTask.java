/*
 * Deferred runnable that PageScrollListener posts on the dialog's handler; when it runs, it asks
 * the dialog to fetch the given page of managers.
 */
package tv.panda.live.xy.manager;

final class LoadPageTask implements Runnable {
    private final PageScrollListener listener;
    private final int page;

    private LoadPageTask(PageScrollListener listener, int page) {
        this.listener = listener;
        this.page = page;
    }


    public static Runnable create(PageScrollListener listener, int page) {
        return new LoadPageTask(listener, page);
    }

    @Override
    public void run() {
        this.listener.dialog.loadPage(this.page);
    }
}
