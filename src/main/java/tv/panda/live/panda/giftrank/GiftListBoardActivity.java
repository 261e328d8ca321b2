/*
 * Full-screen host for the gift ranking. On create it makes the status bar translucent on KitKat
 * and later, reads the logged-in user's rid, hands it to a new GiftRankFullScreenFragment before
 * adding that fragment, and closes when the back button is tapped.
 */
package tv.panda.live.panda.giftrank;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import tv.panda.live.panda.R;
import tv.panda.session.AppSession;

public class GiftListBoardActivity extends FragmentActivity implements View.OnClickListener {

	private GiftRankFullScreenFragment mGiftRankFragment;
	private FragmentManager mFragmentManager;
	private ImageButton mButton;
	private String mRid;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_list_board_activity_layout);

		// FLAG_TRANSLUCENT_STATUS lets content draw under the status bar, so the dummy view is
		// shown to keep the layout below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏,显示占位view
			findViewById(R.id.ll_gift_board_status_bar_dummy).setVisibility(View.VISIBLE);
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags|=bits;
			window.setAttributes(winParams);
		}

		mRid = getUserRid();
		mButton = (ImageButton)findViewById(R.id.ib_gift_list_full_screen_back);
		mButton.setOnClickListener(this);

		mFragmentManager = getSupportFragmentManager();
		if (mGiftRankFragment == null) {
			mGiftRankFragment = new GiftRankFullScreenFragment();
			// The rid must be set before the fragment's pager builds its pages, because each page
			// reads it when it is created.
			mGiftRankFragment.updateRoomState(mRid);
		}

		// Using replace means a recreated activity swaps out any fragment already in the container
		// instead of stacking a second one.
		mFragmentManager.beginTransaction().replace(R.id.fl_gift_board_list_layout, mGiftRankFragment).commitAllowingStateLoss();

	}

	/**
	 * Returns an empty string when nobody is logged in, so the ranking pages get "" rather than
	 * null.
	 */
	private String getUserRid() {
		String rid = "";
		if (AppSession.getInstance().isLoggedIn()) { // 检查是否登陆
			rid = AppSession.getInstance().getUserInfo().rid;
		}
		return rid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_gift_list_full_screen_back:
				finish();
				break;
		}
	}
}
