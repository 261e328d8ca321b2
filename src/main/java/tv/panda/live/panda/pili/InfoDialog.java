/*
 * A notice dialog with an OK button that dismisses it. showMessage both replaces the text and
 * shows the dialog if it is hidden, so one instance serves every later notice.
 */
package tv.panda.live.panda.pili;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import tv.panda.live.panda.R;

/** A notice for the anchor from the room's chat (types "20" and "22"); a new notice replaces the text. */
public class InfoDialog extends Dialog {
    private String message;
    private TextView text;

    public InfoDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libpanda_dialog_info);
        text = findViewById(R.id.tv_info_message);
        text.setText(message);
        findViewById(R.id.btn_info_ok).setOnClickListener(v -> dismiss());
    }

    /**
     * text stays null until onCreate runs on the first show, so before then only the stored
     * message changes, and onCreate displays it.
     */
    public void showMessage(String message) {
        this.message = message;
        if (text != null) {
            text.setText(message);
        }
        if (!isShowing()) {
            show();
        }
    }
}
