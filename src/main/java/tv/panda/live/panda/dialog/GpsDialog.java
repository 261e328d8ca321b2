/*
 * An AlertDialog with a location message and two buttons. Their clicks only set the public result
 * field, which callers read to learn the choice.
 */
package tv.panda.live.panda.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import tv.panda.live.panda.R;

/** Asks whether to turn location on; result is 1 when the user accepts, 0 otherwise. */
public class GpsDialog extends AlertDialog {
    /**
     * Stays 0 when the dialog is dismissed without a button, the same as a cancel.
     */
    public int result;

    public GpsDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.pl_libpanda_gps_dialog_message));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.pl_libpanda_gps_dialog_open), (dialog, which) -> result = 1);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.pl_libpanda_gps_dialog_cancel), (dialog, which) -> result = 0);
    }
}
