/*
 * Endless-scroll hook. While fewer managers are loaded than the dialog's totalCount, it shows the
 * spinner and loads the requested page one second later through LoadPageTask.
 */
package tv.panda.live.xy.manager;

import tv.panda.live.util.EndlessScrollListener;

class PageScrollListener extends EndlessScrollListener {
    final RoomManagerDialog dialog;

    PageScrollListener(RoomManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLoadMore(int page) {
        if (dialog.loadedCount < dialog.totalCount) {
            dialog.startRefreshing();
            dialog.handler.postDelayed(LoadPageTask.create(this, page), 1000);
        }
    }
}
