/*
 * A plain confirm dialog whose caller reads result after it closes; both buttons dismiss it, but
 * only the confirm button changes result.
 */
package tv.panda.live.res.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import tv.panda.live.res.R;

/** Asks whether to end the broadcast; result is 1 when the anchor confirms, else 0. */
public class CloseLiveDialog extends Dialog {
    /**
     * Stays 0 when the dialog closes by cancel or any other way.
     */
    public int result = 0;

    public CloseLiveDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libres_dialog_close_live);
        findViewById(R.id.btn_close_live_ok).setOnClickListener(v -> {
            // Set before dismiss, so code that runs on dismissal already sees 1.
            result = 1;
            dismiss();
        });
        findViewById(R.id.btn_close_live_cancel).setOnClickListener(v -> dismiss());
    }
}
