/*
 * Swipe-to-refresh handler. The pull gesture already shows the spinner, so this only schedules
 * ResetLoadTask on the dialog's handler 1.5 seconds later to start again from page 1.
 */
package tv.panda.live.xy.manager;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshHandler implements SwipeRefreshLayout.OnRefreshListener {
    private final RoomManagerDialog owner;

    private RefreshHandler(RoomManagerDialog owner) {
        this.owner = owner;
    }


    public static SwipeRefreshLayout.OnRefreshListener create(RoomManagerDialog owner) {
        return new RefreshHandler(owner);
    }

    @Override
    public void onRefresh() {
        owner.handler.postDelayed(ResetLoadTask.create(this.owner), 1500);
    }
}
