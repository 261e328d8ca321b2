/*
 * A dialog with no title bar that asks for a yes-or-no answer: OK sets result to 1, cancel sets it
 * to 0, and either button then dismisses the dialog.
 */
package tv.panda.live.xy.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import tv.panda.live.xy.R;

public class HelpDialog extends Dialog {
    /**
     * The field starts at 0. Closing the dialog any way other than the two buttons leaves whatever
     * value it last held.
     */
    public int result = 0;

    public HelpDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView. Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pl_libxy_dialog_help);
        bindButtons();
    }

    private void bindButtons() {
        Button ok = (Button) findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpDialog.this.result = 1;
                HelpDialog.this.dismiss();
            }
        });

        Button cancel = (Button) findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpDialog.this.result = 0;
                HelpDialog.this.dismiss();
            }
        });
    }
}
