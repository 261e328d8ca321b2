/*
 * Wraps a call to hideEnd on the given layout, so it can be posted to a handler and run later.
 */
package tv.panda.xingyan.giftanimlib.view;

final class EndHideTask implements Runnable {
    private final FingerGuessingBeginLayout layout;

    private EndHideTask(FingerGuessingBeginLayout layout) {
        this.layout = layout;
    }

    public static Runnable create(FingerGuessingBeginLayout layout) {
        return new EndHideTask(layout);
    }

    public void run() {
        this.layout.hideEnd();
    }
}
