/*
 * Detects the soft keyboard appearing or disappearing on each global layout pass. It compares the
 * window's visible frame height with the screen height, and tells the listener only about changes
 * between shown and hidden. keyboardShowing starts false, so the first pass with the keyboard up
 * reports a show.
 */
package tv.panda.live.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private Activity activity;

	private KeyboardShowListener keyboardShowListener;

	private boolean keyboardShowing;

	public void setKeyboardShowListener(KeyboardShowListener keyboardShowListener) {
		this.keyboardShowListener = keyboardShowListener;
	}

	/**
	 * With a null or finishing activity, activity stays null and every later onGlobalLayout does
	 * nothing.
	 */
	public KeyboardVisibilityListener(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			this.activity = activity;
			this.screenHeight = DisplayUtil.getScreenHeight(activity.getApplicationContext());
			this.statusBarHeight = DisplayUtil.getStatusBarHeight(activity.getApplicationContext());
		}
	}

	private int screenHeight;

	private int statusBarHeight;

	@Override
	public void onGlobalLayout() {
		if (activity != null && !activity.isFinishing()) {
		Rect visibleFrameRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrameRect);
		int visibleFrameHeight = visibleFrameRect.bottom - visibleFrameRect.top;
		int distance = screenHeight - visibleFrameHeight;
		// The keyboard counts as shown when more than a third of the screen is covered. For
		// example, with screen 1920 the threshold is 640; a visible frame of 1000 gives distance
		// 920, so it is shown.
		int keyboardToolbarHeight = screenHeight / 3;
			boolean isShow = false;
			if (distance > keyboardToolbarHeight) {
				isShow = true;
			}
			// Fires only on a state change, since layout passes repeat while the keyboard stays
			// put.
			if ((keyboardShowing && !isShow) || (!keyboardShowing && isShow)) {
				keyboardShowing = isShow;
				// Removes the status bar from the covered height; with distance 920 and status bar
				// 60 the reported height is 860.
				int keyboardHeight = distance - statusBarHeight;
				if (keyboardShowing) {
					if (keyboardShowListener != null) {
						keyboardShowListener.onKeyboardShow(keyboardHeight);
					}

				} else {
					if (keyboardShowListener != null) {
						keyboardShowListener.onKeyboardHide();
					}
				}
			}
		}
	}

	public interface KeyboardShowListener {
		public void onKeyboardShow(int keyboardHeight);
		public void onKeyboardHide();
	}
}
