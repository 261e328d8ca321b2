/*
 * Turns on the dialog's refresh spinner when run. showRefreshing posts it to the swipe layout, and
 * the layout is read only when it runs.
 */
package tv.panda.live.xy.fans;

final class ShowRefreshingRunnable implements Runnable {

    private final FansDialog dialog;

    private ShowRefreshingRunnable(FansDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(FansDialog dialog) {
        return new ShowRefreshingRunnable(dialog);
    }

    @Override
    public void run() {
        dialog.refreshLayout.setRefreshing(true);
    }
}
