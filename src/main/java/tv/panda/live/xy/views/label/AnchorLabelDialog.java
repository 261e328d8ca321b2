/*
 * A cancelable dialog at the bottom of the screen that hosts a WebViewWrapper and closes when the
 * page asks to close. onCreate builds the views and sets this dialog as the page listener, so
 * loadUrl has an effect only after the dialog has been created, for example after showDialog().
 * The other page callbacks are empty.
 */
package tv.panda.live.xy.views.label;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import tv.panda.live.webview.WebViewWrapper;
import tv.panda.live.xy.R;

public class AnchorLabelDialog extends Dialog implements WebViewWrapper.Listener {
	private WebViewWrapper webView;

	public AnchorLabelDialog(@NonNull Context context) {
		this(context, R.style.pl_libxy_dialog_corner_style);
	}

	public AnchorLabelDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	private void setupViews() {
		View convertView = getLayoutInflater().inflate(R.layout.pl_libxy_xy_dialog_anchor_label_,
				null);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(convertView);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// Pins the dialog to the bottom edge, centred horizontally.
		getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		webView = (WebViewWrapper) findViewById(R.id.xy_anchror_label_webView);
		webView.setListener(this);
	}

	public void loadUrl(String url){
		// Before onCreate the web view is null, so the call does nothing; an empty URL is also
		// ignored.
		if(webView != null && !TextUtils.isEmpty(url)) {
			webView.loadPage(url);
		}
	}

	public void showDialog() {
		show();
	}

	@Override
	public void onClose() {
		dismiss();
	}

	@Override
	public void onNicknameReceived(String nickname) {

	}

	@Override
	public void onUrlReceived(String url) {

	}

	@Override
	public void onTitleReceived(String title) {

	}

	@Override
	public void onUrlChanged(String url) {

	}
}
