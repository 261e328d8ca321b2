/*
 * Shows the confirm-or-cancel layout and records the anchor's answer in result, which the caller
 * reads after the dialog closes.
 */
package tv.panda.live.panda.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import tv.panda.live.panda.R;

/** Asks whether to end the co-host's window; result is 1 when the anchor confirms, else 0. */
public class RemoteCloseDialog extends Dialog {
    /**
     * Stays 0 when the dialog is closed in any way other than the OK button, such as cancel, back
     * or a touch outside.
     */
    public int result = 0;

    public RemoteCloseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libpanda_dialog_remote_close);
        findViewById(R.id.btn_remote_close_ok).setOnClickListener(v -> {
            result = 1;
            dismiss();
        });
        findViewById(R.id.btn_remote_close_cancel).setOnClickListener(v -> dismiss());
    }
}
