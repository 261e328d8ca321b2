/*
 * Shows a dialog without a title bar, with OK and cancel buttons, and records the choice in the
 * public result field, which callers read after dismissal. setDialogTitle must be called before
 * the dialog is first shown, because the title is copied into the view only in onCreate.
 */
package tv.panda.live.res.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import tv.panda.live.res.R;

public class ConfirmDialog extends Dialog {

	private TextView titleView;
	private String title;
    // 1 when confirmed, 0 when cancelled
    public int result = 0;

	public ConfirmDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.pl_libres_dialog_close);

		initViews();

	}

	public void setDialogTitle(String title) {
		this.title = title;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reset on every show so a result from an earlier showing does not carry over.
		result = 0;
	}

	private void initViews() {

		titleView = (TextView) this.findViewById(R.id.dialog_title);

		// An empty or null title keeps the layout's default text.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}

		Button btnOk = (Button) this.findViewById(R.id.button_ok);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Only this button sets 1. Closing the dialog any other way leaves result
				// at 0, as it is reset each time the dialog is shown.
				result = 1;
				dismiss();

			}

		});

		Button btnCancel = (Button) this.findViewById(R.id.button_cancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				result = 0;
				dismiss();

			}

		});

	}

}
