package tv.panda.live.panda;

/** A state code of the stream publisher (2000 starting ... 2005 network error). */
public interface EventCallback {
    void onEventCallback(int type, String message);
}
