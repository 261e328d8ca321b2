package tv.panda.live.panda.pk.callback;

/** The answers to stopping and ending a PK. */
public interface PkInviteCallback {
    void onStopPkResult(boolean success, String msg);

    void onEndPkResult(boolean success, String msg);
}
