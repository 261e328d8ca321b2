package tv.panda.live.util;

/** A presenter its view starts. */
public interface BasePresenter {
    void start();
}
