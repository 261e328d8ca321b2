/*
 * Reacts to the GPS prompt dialog closing. It reads the choice the dialog stored in its result
 * field, then either resets the prompt state and opens the system location settings, or marks the
 * prompt as skipped and shows a toast. ensureGpsEnabled attaches this listener before showing the
 * dialog.
 */
package tv.panda.live.panda.prepare;

import android.app.Activity;
import android.content.DialogInterface;

import tv.panda.live.panda.dialog.GpsDialog;
import tv.panda.live.panda.utils.GpsUtils;
import tv.panda.live.util.ToastUtil;

final class DismissListener implements DialogInterface.OnDismissListener {

    /**
     * Held so that onDismiss reads result from the dialog this listener was created for, not from
     * the DialogInterface argument.
     */
    private final GpsDialog dialog;
    private final Activity activity;

    private DismissListener(GpsDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    public static DialogInterface.OnDismissListener create(final GpsDialog dialog, final Activity activity) {
        return new DismissListener(dialog, activity);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // A result of 0 means the user declined to open the location settings
        if (dialog.result != 0) {
            GpsUtils.resetGpsPrompt();
            GpsUtils.openGpsSettings(activity.getApplicationContext());
        } else {
            GpsUtils.skipGpsPrompt();
            ToastUtil.show(activity.getApplicationContext(), "可在设置中再次开启定位");
        }
    }
}
