/*
 * Shows a two-tab gift ranking panel, weekly and total, inside a camera activity. The hosting
 * CameraActivity3 or CameraActivity2 static flag decides between the vertical and horizontal
 * layout. A ViewPager with RankPagerAdapter holds one RankFragment per tab, both built from the
 * rid given to updateRoomState, which must be called before the pages are created. Tab clicks and
 * page swipes both end in selectWeek or selectTotal, and a tap on the root area asks the host to
 * hide the panel. onAttach must run before styling because mActivity supplies the colours.
 */
package tv.panda.live.panda.giftrank;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.panda.live.panda.R;
import tv.panda.live.panda.activity.CameraActivity2;
import tv.panda.live.panda.pili.CameraActivity3;

public class GiftRankFragment extends Fragment implements View.OnClickListener{

	/**
	 * Pager positions; they must match the order RankPagerAdapter builds pages in and the cases in
	 * onPageSelected.
	 */
	public static final int INDEX_WEEK = 0;
	public static final int INDEX_TOTAL = 1;

	private String mRid;
	private Activity mActivity;

	RelativeLayout mRootView;
	RelativeLayout mWindow;
	private RelativeLayout mGiftRankBtnWeek;
	private RelativeLayout mGiftRankBtnTotal;
	private TextView mGiftRankTextWeek;
	private TextView mGiftRankTextTotal;
	private View mViewGiftWeekBottomLine;
	private View mViewGiftTotalBottomLine;
	private ViewPager mPager;
	// 横竖屏
	private boolean isVertical = true;

	public void updateRoomState(String rid) {
		this.mRid = rid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onAttach has already run by now, so mActivity is the host and can be checked here.
		if (mActivity instanceof CameraActivity3) {
			isVertical = CameraActivity3.verticalMode;
		} else if (mActivity instanceof CameraActivity2) {
			isVertical = CameraActivity2.isVertical;
		}
		View v = inflater.inflate(isVertical ? R.layout.fragment_gift_rank : R.layout.fragment_gift_rank_horizontal, container, false);
		initViews(v);
		initListener();
		return v;
	}

	/**
	 * 关闭礼物排行
	 */
	private void closeWindow(){
		// Only the two camera activities can hide the panel; with any other host a tap on the root
		// does nothing.
		if (mActivity instanceof CameraActivity3) {
			((CameraActivity3) mActivity).showGiftRank(false);
		} else if (mActivity instanceof CameraActivity2) {
			((CameraActivity2) mActivity).showGiftRank(false);
		}
	}



	private void initViews(View view) {

		mRootView = (RelativeLayout) view.findViewById(R.id.rl_fragment_gift_rank_root);
		mWindow = (RelativeLayout) view.findViewById(R.id.rl_fragment_gift_rank_window);
		mGiftRankBtnWeek = (RelativeLayout) view.findViewById(R.id.gift_rank_btn_week);
		mGiftRankBtnTotal = (RelativeLayout) view.findViewById(R.id.gift_rank_btn_total);
		mGiftRankTextWeek = (TextView) view.findViewById(R.id.gift_rank_text_week);
		mGiftRankTextTotal = (TextView) view.findViewById(R.id.gift_rank_text_total);
		mViewGiftWeekBottomLine = (View) view.findViewById(R.id.view_gift_rank_week_bottom_line);
		mViewGiftTotalBottomLine = (View) view.findViewById(R.id.view_gift_rank_total_bottom_line);

		mPager = (ViewPager) view.findViewById(R.id.pager);
		// The child fragment manager ties the page fragments to this fragment rather than to the
		// activity.
		RankPagerAdapter mAdapter = new RankPagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mAdapter);

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Restyles the tabs after a swipe; only positions 0 and 1 exist since getCount
				// returns 2.
				switch (position) {
					case 0:
						selectWeek();
						break;
					case 1:
						selectTotal();
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	private void initListener() {
		mGiftRankBtnWeek.setOnClickListener(this);
		mGiftRankBtnTotal.setOnClickListener(this);
		mRootView.setOnClickListener(this);
		// onClick has no case for the window's id, so a click on it does nothing; registering a
		// listener only makes the view clickable.
		mWindow.setOnClickListener(this);
	}

	/**
	 * selectWeek and selectTotal set the same six properties in mirror image, so each fully
	 * overwrites the other's styling.
	 */
	private void selectWeek() {
		mGiftRankTextWeek.setTextColor(ContextCompat.getColor(mActivity, R.color.tabs_item_text_selected_color));
		mGiftRankTextTotal.setTextColor(ContextCompat.getColor(mActivity, R.color.tabs_item_text_unselected_color));
		mGiftRankTextWeek.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_list_seven_pressed, 0, 0, 0);
		mGiftRankTextTotal.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_list_all_normal, 0, 0, 0);
		mViewGiftWeekBottomLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.tabs_item_text_selected_color));
		mViewGiftTotalBottomLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent_color));
	}

	private void selectTotal() {
		mGiftRankTextWeek.setTextColor(ContextCompat.getColor(mActivity, R.color.tabs_item_text_unselected_color));
		mGiftRankTextTotal.setTextColor(ContextCompat.getColor(mActivity, R.color.tabs_item_text_selected_color));
		mGiftRankTextWeek.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ranking_list_seven_normal, 0, 0, 0);
		mGiftRankTextTotal.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_list_all_pressed, 0, 0, 0);
		mViewGiftWeekBottomLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent_color));
		mViewGiftTotalBottomLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.tabs_item_text_selected_color));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mActivity = (Activity) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_fragment_gift_rank_root:
				// 关闭礼物列表面板
				closeWindow();
				break;
			case R.id.gift_rank_btn_week:
				// ViewPager skips onPageSelected when the page is already current, so the direct
				// restyle call covers that case; otherwise the styling runs twice, which is
				// harmless.
				mPager.setCurrentItem(INDEX_WEEK);
				selectWeek();
				break;
			case R.id.gift_rank_btn_total:
				mPager.setCurrentItem(INDEX_TOTAL);
				selectTotal();
				break;
		}
	}


	public class RankPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Only the array's length is used, giving two pages.
		 */
		public final int[] tabs = {R.string.gift_rank_week, R.string.gift_rank_total};

		public RankPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The rid is read when the pager first asks for a page; FragmentPagerAdapter keeps
			// pages it already made, so a later updateRoomState does not reach them.
			String rid = mRid;
			// Any position other than INDEX_WEEK yields the total page.
			return position == INDEX_WEEK ? RankFragment.newInstance(INDEX_WEEK, rid) : RankFragment.newInstance(INDEX_TOTAL, rid);
		}

		@Override
		public int getCount() {
			return tabs.length;
		}
	}

}
