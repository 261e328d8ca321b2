/*
 * Full-screen variant of the two-tab gift ranking, weekly and total, using a single fixed layout
 * with no orientation switch and no close action. A ViewPager backed by RankPagerAdapter holds one
 * RankFragment per tab, both built from the rid set through updateRoomState, which must be called
 * before the pages are created. Tab clicks and page swipes both end in selectWeek or selectTotal,
 * which restyle both tabs together. mActivity, set in onAttach, supplies the colours, so styling
 * only works while attached.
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

public class GiftRankFullScreenFragment extends Fragment {

    /**
     * Pager positions; they must match the page order in RankPagerAdapter and the cases in
     * onPageSelected.
     */
    public static final int INDEX_WEEK = 0;
    public static final int INDEX_TOTAL = 1;
    /**
     * Null until updateRoomState runs; GiftListBoardActivity passes "" for a logged-out user.
     */
    private String mRid;
    private Activity mActivity;
    private RelativeLayout mGiftRankBtnWeek;
    private RelativeLayout mGiftRankBtnTotal;
    private TextView mGiftRankTextWeek;
    private TextView mGiftRankTextTotal;
    private View mViewGiftWeekBottomLine;
    private View mViewGiftTotalBottomLine;
    private ViewPager mPager;

    public void updateRoomState(String rid) {
        this.mRid = rid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gift_rank_full_screen_layout, container, false);
        initViews(v);
        return v;
    }

    // 初始化view
    private void initViews(View view) {

        mGiftRankBtnWeek = (RelativeLayout) view.findViewById(R.id.gift_rank_btn_week);
        mGiftRankBtnTotal = (RelativeLayout) view.findViewById(R.id.gift_rank_btn_total);
        mGiftRankTextWeek = (TextView) view.findViewById(R.id.gift_rank_text_week);
        mGiftRankTextTotal = (TextView) view.findViewById(R.id.gift_rank_text_total);
        mViewGiftWeekBottomLine = (View) view.findViewById(R.id.view_gift_rank_week_bottom_line);
        mViewGiftTotalBottomLine = (View) view.findViewById(R.id.view_gift_rank_total_bottom_line);

        mPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle, so they
        // go away with it.
        RankPagerAdapter mAdapter = new RankPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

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
            public void onPageScrollStateChanged(int state) {
            }
        });

        mGiftRankBtnWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager skips onPageSelected when the page is already current, so the direct
                // call keeps the styling right in that case.
                mPager.setCurrentItem(INDEX_WEEK);
                selectWeek();
            }
        });

        mGiftRankBtnTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(INDEX_TOTAL);
                selectTotal();
            }
        });
    }

    // 选择本周按钮响应
    private void selectWeek() {
        // Each method sets the same six properties as its mirror, so neither depends on the
        // previous tab state.
        mGiftRankTextWeek.setTextColor(ContextCompat.getColor(mActivity, R.color.tabs_item_text_selected_color));
        mGiftRankTextTotal.setTextColor(ContextCompat.getColor(mActivity, R.color.tabs_item_text_unselected_color));
        mGiftRankTextWeek.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_list_seven_pressed, 0, 0, 0);
        mGiftRankTextTotal.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_list_all_normal, 0, 0, 0);
        mViewGiftWeekBottomLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.tabs_item_text_selected_color));
        mViewGiftTotalBottomLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent_color));
    }

    // 选择总榜按钮响应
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
        // Stores the host for ContextCompat colour lookups; any Context passed here must be an
        // Activity or the cast fails.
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
            // The rid is read when the pager first asks for a page; pages already made keep the
            // rid they were built with.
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
