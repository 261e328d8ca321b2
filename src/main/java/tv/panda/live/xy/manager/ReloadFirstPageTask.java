/*
 * Delayed runnable posted by loadData that fetches page 1. Unlike ResetLoadTask, it does not call
 * reset on the scroll listener.
 */
package tv.panda.live.xy.manager;

final class ReloadFirstPageTask implements Runnable {
    private final RoomManagerDialog owner;

    private ReloadFirstPageTask(RoomManagerDialog owner) {
        this.owner = owner;
    }

    public static Runnable create(RoomManagerDialog owner) {
        return new ReloadFirstPageTask(owner);
    }

    @Override
    public void run() {
        this.owner.loadPage(1);
    }
}
