/*
 * Dialog dismiss listener that captures a StreamActivity and a ConfirmDialog at creation and, on
 * dismissal, passes both to the static StreamActivity.onExitDialogDismissed; instances come only
 * from the create factory, since the constructor is private.
 */
package tv.panda.live.xy.activity;

import android.content.DialogInterface;

import tv.panda.live.res.view.ConfirmDialog;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final StreamActivity activity;
    private final ConfirmDialog dialogView;

    private DialogDismissListener(StreamActivity streamActivity, ConfirmDialog view) {
        this.activity = streamActivity;
        this.dialogView = view;
    }

    public static DialogInterface.OnDismissListener create(StreamActivity streamActivity, ConfirmDialog view) {
        return new DialogDismissListener(streamActivity, view);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        StreamActivity.onExitDialogDismissed(this.activity, this.dialogView);
    }
}
