/*
 * Shows one message in a dialog with a single button that dismisses it. The text is fixed at
 * construction and written when the dialog is created.
 */
package tv.panda.live.xy.xylove;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import tv.panda.live.xy.R;

public class XYLoveNotifyDialog extends Dialog {
    String message = "";

    public XYLoveNotifyDialog(@NonNull Context context, String msg) {
        super(context);
        message = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, because its lookups search this layout.
        setContentView(R.layout.pl_libxy_xy_love_notify_dialog);
        initViews();
    }

    private void initViews(){
        TextView textView = (TextView) this.findViewById(R.id.dialog_text);
        textView.setText(message);
        TextView button = (TextView) this.findViewById(R.id.button_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XYLoveNotifyDialog.this.dismiss();
            }
        });
    }
}
