/*
 * Turns a SwipeRefreshLayout pull into a delayed reload. onRefresh posts a ReloadRunnable on the
 * dialog's handler 1200 ms later, and the swipe spinner keeps running meanwhile.
 */
package tv.panda.live.xy.guard.guardlist;

import android.support.v4.widget.SwipeRefreshLayout;

final class GuardListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final GuardListDialog dialog;

    private GuardListRefreshListener(GuardListDialog dialog) {
        this.dialog = dialog;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(GuardListDialog dialog) {
        return new GuardListRefreshListener(dialog);
    }

    @Override
    public void onRefresh() {
        dialog.handler.postDelayed(ReloadRunnable.create(dialog), 1200L);
    }
}
