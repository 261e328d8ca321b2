/*
 * Posted by GuardListDialog.showRefreshing; when run, it switches the dialog's refresh spinner on
 * before a guard list request.
 */
package tv.panda.live.xy.guard.guardlist;

final class ShowRefreshRunnable implements Runnable {
    private final GuardListDialog dialog;

    private ShowRefreshRunnable(GuardListDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(GuardListDialog dialog) {
        return new ShowRefreshRunnable(dialog);
    }

    @Override
    public void run() {
        dialog.refreshLayout.setRefreshing(true);
    }
}
