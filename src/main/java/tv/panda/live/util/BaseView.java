package tv.panda.live.util;

/** A view that is handed its presenter. */
public interface BaseView<P> {
    void setPresenter(P presenter);
}
