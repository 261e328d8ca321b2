package tv.panda.live.login;

/**
 * What a page asks of the screen that shows it, through the JS bridge (JsCallbackResult). Each
 * screen takes the requests it serves; the others do nothing there.
 */
public interface JsBridgeListener {
    /** The page logged in (loginSucc): the account as JSON. */
    default void onLoginSuccess(String info) {
    }

    /** The page registered an account (registerSucc): the account as JSON. */
    default void onUserInfoReceived(String userInfo) {
    }

    /** The page asks for the login screen (intoLoginView). */
    default void onLoginRequired() {
    }

    /** The page asks for the register screen (intoRegisterView). */
    default void onMobileRegister() {
    }

    /** The page opens a link in a new web screen (newWebView). */
    default void onOpenLink(String link) {
    }

    default void onClose() {
    }

    default void onIntoLiveHouseView(String rid) {
    }

    default void onIntoLiveClassifyView(String aid, String name) {
    }

    default void onIntoMyInfoMationView() {
    }

    default void onIntoMyTaskView() {
    }

    default void onIntoScanQRcodeView() {
    }

    default void onIntoChargeView() {
    }

    default void onUpdateBamboo() {
    }

    default void onUpdateMaobi() {
    }
}
