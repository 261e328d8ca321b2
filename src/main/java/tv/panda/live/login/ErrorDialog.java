package tv.panda.live.login;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a server's refusal of this app version: the message, with the platform and version it was
 * sent from, so the user can report them.
 */
public class ErrorDialog extends AlertDialog {

    public ErrorDialog(Context context, String message, String platform, String version) {
        super(context);
        setMessage(message + "\n(" + platform + " " + version + ")");
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }
}
