/*
 * Wraps a call to showEnd on the given layout, so it can be posted to a handler and run later.
 */
package tv.panda.xingyan.giftanimlib.view;

final class EndShowTask implements Runnable {
    private final FingerGuessingBeginLayout layout;

    private EndShowTask(FingerGuessingBeginLayout layout) {
        this.layout = layout;
    }

    public static Runnable create(FingerGuessingBeginLayout layout) {
        return new EndShowTask(layout);
    }

    public void run() {
        this.layout.showEnd();
    }
}
