/*
 * Focuses the title field of a PrepareStreamView and shows its keyboard when run;
 * focusTitleDelayed posts it after 500 ms.
 */
package tv.panda.live.xy.views.PrepareStream;

final class FocusTitleRunnable implements Runnable {

    private final PrepareStreamView view;

    private FocusTitleRunnable(PrepareStreamView view) {
        this.view = view;
    }

    public static Runnable create(PrepareStreamView view) {
        return new FocusTitleRunnable(view);
    }

    @Override
    public void run() {
        view.focusEditText(view.titleEdit);
    }
}
