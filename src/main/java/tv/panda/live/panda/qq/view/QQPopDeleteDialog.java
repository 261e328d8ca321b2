/*
 * Dialog with a single delete label whose tap is forwarded to an optional OnDeleteListener;
 * ButterKnife wires the view field and click handler once onCreate has set the layout.
 */
package tv.panda.live.panda.qq.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import tv.panda.live.panda.R;

public class QQPopDeleteDialog extends Dialog {

	@BindView(R.id.tv_qq_pop_delete)
	TextView mTvDelete;

	public OnDeleteListener listener;

	public QQPopDeleteDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pl_libpanda_dialog_qq_delet_layout);
		// Binding must follow setContentView, since it looks up the delete view in the content
		// just set.
		ButterKnife.bind(this);
	}

	@OnClick(R.id.tv_qq_pop_delete)
	public void onClick(View v) {
		if (v == null) return;
		if (v == mTvDelete && null != listener) {
			listener.onDelete();
		}
	}


	public interface OnDeleteListener {
		void onDelete();
	}

}
