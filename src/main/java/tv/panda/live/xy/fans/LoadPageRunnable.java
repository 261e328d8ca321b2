/*
 * Carries a page number to a later run, where it calls loadFans with that page; the dialog's
 * scroll listener posts it with a one-second delay.
 */
package tv.panda.live.xy.fans;

final class LoadPageRunnable implements Runnable {

    private final FansDialog listener;
    private final int page;

    private LoadPageRunnable(FansDialog listener, int page) {
        this.listener = listener;
        this.page = page;
    }

    public static Runnable create(FansDialog listener, int page) {
        return new LoadPageRunnable(listener, page);
    }

    @Override
    public void run() {
        listener.loadFans(page);
    }
}
