/*
 * Resets the dialog's endless-scroll listener, then fetches page 1; it is posted after a
 * pull-to-refresh. The reset must come before the fetch.
 */
package tv.panda.live.xy.fans;

final class ResetLoadRunnable implements Runnable {
    private final FansDialog dialog;

    private ResetLoadRunnable(FansDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(FansDialog dialog) {
        return new ResetLoadRunnable(dialog);
    }

    @Override
    public void run() {
        dialog.loadMoreListener.reset();
        dialog.loadFans(1);
    }
}
