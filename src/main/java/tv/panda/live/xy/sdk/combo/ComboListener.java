/*
 * Callback that StarBurstEmitter uses to tell a combo item its star burst has finished.
 */
package tv.panda.live.xy.sdk.combo;

/**
 * Function : 涟涟礼物结束时回调
 */

public interface ComboListener {
    void onComboEnded(ComboGiftItem item);

}
