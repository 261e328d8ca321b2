package tv.panda.live.panda.event;

/** A state code of the screen publisher (2000 starting ... 2005 network error). */
public class DanmuNetEvent {
    public final int what;

    public DanmuNetEvent(int what) {
        this.what = what;
    }
}
