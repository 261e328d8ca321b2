/*
 * Runnable posted by RefreshHandler. It calls reset on the dialog's scroll listener and only then
 * fetches page 1, so the reset is done before the new data arrives.
 */
package tv.panda.live.xy.manager;

final class ResetLoadTask implements Runnable {
    private final RoomManagerDialog owner;

    private ResetLoadTask(RoomManagerDialog owner) {
        this.owner = owner;
    }



    public static Runnable create(RoomManagerDialog owner) {
        return new ResetLoadTask(owner);
    }

    @Override
    public void run() {
        this.owner.scrollListener.reset();
        this.owner.loadPage(1);
    }
}
