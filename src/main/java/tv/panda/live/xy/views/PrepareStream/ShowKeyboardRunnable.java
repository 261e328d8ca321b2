/*
 * Shows the soft keyboard for one EditText when run; focusEditText posts it after that field has
 * been given focus, with an optional delay. The input method service comes from the field's own
 * context, and any error from the call is caught and printed.
 */
package tv.panda.live.xy.views.PrepareStream;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardRunnable implements Runnable {

    private final EditText editText;

    private ShowKeyboardRunnable(EditText editText) {
        this.editText = editText;
    }

    public static Runnable create(EditText editText) {
        return new ShowKeyboardRunnable(editText);
    }

    @Override
    public void run() {
        // Show keyboard
        try {
            InputMethodManager inputMgr = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.showSoftInput(editText, 0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
