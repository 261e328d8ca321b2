/*
 * Runs the pull-to-refresh reload: it resets the dialog's scroll listener, then calls
 * loadGuardList to fetch the guards again.
 */
package tv.panda.live.xy.guard.guardlist;

final class ReloadRunnable implements Runnable {
    private final GuardListDialog dialog;

    private ReloadRunnable(GuardListDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(GuardListDialog dialog) {
        return new ReloadRunnable(dialog);
    }

    @Override
    public void run() {
        dialog.scrollListener.reset();
        dialog.loadGuardList();
    }
}
