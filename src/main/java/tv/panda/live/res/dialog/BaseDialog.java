package tv.panda.live.res.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Base of the small choosers: a subclass gives the dialog's style and its content view, which are
 * shown in a dialog on the given context.
 */
public abstract class BaseDialog {
    protected Context context;
    private Dialog dialog;

    protected BaseDialog(Context context) {
        this.context = context;
    }

    protected abstract int getStyleRes();

    protected abstract View createContentView();

    public void show() {
        dialog = new Dialog(context, getStyleRes());
        dialog.setContentView(createContentView());
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
