package tv.panda.live.panda.gamepk.listener;

/** The answers to a random match and to a cancel. */
public interface GamePKAutoCommandListener {
    void randomPkResult(boolean success, String msg, boolean matched);

    void cancelPkResult(boolean success, String msg, boolean cancelled);
}
