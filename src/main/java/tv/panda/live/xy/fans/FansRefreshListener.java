/*
 * Reacts to a pull on the swipe layout: after 1.5 seconds on the dialog's handler, it resets the
 * endless-scroll listener and fetches page 1.
 */
package tv.panda.live.xy.fans;

import android.support.v4.widget.SwipeRefreshLayout;

final class FansRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final FansDialog dialog;
    private FansRefreshListener(FansDialog dialog) {
        this.dialog = dialog;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(FansDialog dialog) {
        return new FansRefreshListener(dialog);
    }

    @Override
    public void onRefresh() {
        dialog.handler.postDelayed(ResetLoadRunnable.create(dialog), 1500);
    }
}
