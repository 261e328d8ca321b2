/*
 * Wraps a call to hideBegin on the given layout, so it can be posted to a handler and run later.
 */
package tv.panda.xingyan.giftanimlib.view;

final class BeginHideTask implements Runnable {
    private final FingerGuessingBeginLayout layout;

    private BeginHideTask(FingerGuessingBeginLayout layout) {
        this.layout = layout;
    }

    public static Runnable create(FingerGuessingBeginLayout layout) {
        return new BeginHideTask(layout);
    }

    public void run() {
        this.layout.hideBegin();
    }
}
