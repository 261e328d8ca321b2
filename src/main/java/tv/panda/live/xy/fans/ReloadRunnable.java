/*
 * Fetches page 1 when run, without resetting the scroll listener; loadData posts it 1.5 seconds
 * after showing the spinner.
 */
package tv.panda.live.xy.fans;

final class ReloadRunnable implements Runnable {
    private final FansDialog dialog;

    private ReloadRunnable(FansDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(FansDialog dialog) {
        return new ReloadRunnable(dialog);
    }

    @Override
    public void run() {
        dialog.loadFans(1);
    }
}
