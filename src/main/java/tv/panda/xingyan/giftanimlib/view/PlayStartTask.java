/*
 * Starts a layout's play view, with the layout as finish callback and the host and player picks as
 * asset folder names.
 */
package tv.panda.xingyan.giftanimlib.view;

import tv.panda.xingyan.giftanimlib.model.FingerGuessingBeginMsg;

final class PlayStartTask implements Runnable {
    private final FingerGuessingBeginLayout layout;
    private final FingerGuessingBeginMsg msg;

    private PlayStartTask(FingerGuessingBeginLayout layout, FingerGuessingBeginMsg msg) {
        this.layout = layout;
        this.msg = msg;
    }

    public static Runnable create(FingerGuessingBeginLayout layout, FingerGuessingBeginMsg msg) {
        return new PlayStartTask(layout, msg);
    }

    public void run() {
        // The host and player are non-null here because showBegin returns before posting
        // otherwise.
        this.layout.playView.startPlay(this.layout, msg.host.pick, msg.player.pick);
    }
}
