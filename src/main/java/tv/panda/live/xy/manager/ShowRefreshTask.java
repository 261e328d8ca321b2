/*
 * Runnable that startRefreshing posts to the refresh layout to turn its spinner on; each load
 * callback turns the spinner off again if it is still spinning.
 */
package tv.panda.live.xy.manager;

final class ShowRefreshTask implements Runnable {
    private final RoomManagerDialog owner;

    private ShowRefreshTask(RoomManagerDialog owner) {
        this.owner = owner;
    }


    public static Runnable create(RoomManagerDialog owner) {
        return new ShowRefreshTask(owner);
    }

    @Override
    public void run() { owner.refreshLayout.setRefreshing(true);
    }
}
