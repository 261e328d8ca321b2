package tv.panda.live.broadcast.Danmaku;

/**
 * Taps on the danmaku view.
 */
public interface IDanmakuViewWrapCallback {
    void onClickDanmakuView();

    void onDoubleClickDanmakuView();
}
