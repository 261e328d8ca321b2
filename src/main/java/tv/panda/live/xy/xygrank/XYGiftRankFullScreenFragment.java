/*
 * Full-screen gift ranking with three tabs, daily, weekly and overall, each an XYRankFragment for
 * the room id passed to newInstance. The tab headers and a ViewPager are linked both ways. Tapping
 * a header moves the pager, styles that header and asks its page to reload, and onPageSelected
 * restyles the headers when the page changes. RankPagerAdapter creates the pages and stores them
 * in dayFragment, weekFragment and wholeFragment for onClick. Hiding, showing or resuming the
 * fragment returns the pager to the daily page.
 */
package tv.panda.live.xy.xygrank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.panda.live.view.BaseFragment;
import tv.panda.live.xy.R;
import tv.panda.live.xy.view.NoScrollViewPager;

public class XYGiftRankFullScreenFragment extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener{

    /**
     * Assigned in initViews from the inflated layout, and null before onCreateView runs.
     */
    TextView dayText;
    NoScrollViewPager viewPager;
    TextView weekText;
    TextView allText;
    LinearLayout dayLayout;
    LinearLayout weekLayout;
    LinearLayout wholeLayout;
    TextView tvDay;
    NoScrollViewPager mViewPager;
    TextView tvWeek;
    TextView tvAll;
    LinearLayout llXyGiftRankDay;
    LinearLayout llXyGiftRankWeek;
    LinearLayout llXyGiftRankWhole;

    /**
     * Room id read from the "rid" argument in onCreate and given to each ranking page.
     */
    private String rid;
    private FullScreenListener listener;
    private XYRankFragment dayFragment;
    private XYRankFragment weekFragment;
    private XYRankFragment wholeFragment;

    /**
     * Declares no methods; the listener given to setListener is only stored.
     */
    public interface FullScreenListener {
    }
    public void setListener(FullScreenListener listener) {
        this.listener = listener;
    }
    public static XYGiftRankFullScreenFragment newInstance(String rid) {
        XYGiftRankFullScreenFragment fragment = new XYGiftRankFullScreenFragment();
        Bundle args = new Bundle();
        args.putString("rid", rid);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rid = getArguments().getString("rid");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pl_libxy_xy_fragment_gift_rank_full_screen_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Wires header clicks and page changes to this fragment and calls setNoScroll(true) on the
     * pager. It uses the child fragment manager, so this fragment owns the ranking pages.
     */
    private void initViews(View rootView) {
        dayText = (TextView) rootView.findViewById(R.id.tv_xy_gift_rank_day_text);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.vp_xy_rank_day_whole_view_pager);
        weekText = (TextView) rootView.findViewById(R.id.tv_xy_gift_rank_week_text);
        allText = (TextView) rootView.findViewById(R.id.tv_xy_gift_rank_all_text);
        dayLayout = (LinearLayout) rootView.findViewById(R.id.ll_xy_gift_rank_day);
        weekLayout = (LinearLayout) rootView.findViewById(R.id.ll_xy_gift_rank_week);
        wholeLayout = (LinearLayout) rootView.findViewById(R.id.ll_xy_gift_rank_whole);
        dayLayout.setOnClickListener(this);
        weekLayout.setOnClickListener(this);
        wholeLayout.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        RankPagerAdapter rankPagerAdapter = new RankPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(rankPagerAdapter);
        viewPager.setNoScroll(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions match the adapter: 0 is daily, 1 weekly and 2 overall; any other value changes
        // nothing.
        switch (position) {
            case 0:
                selectDayTab();
                break;
            case 1:
                selectWeekTab();
                break;
            case 2:
                selectWholeTab();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The day, week and whole fields are assigned in instantiateItem, which FragmentPagerAdapter
     * calls for both new and restored pages. Until then they are null.
     */
    private class RankPagerAdapter extends FragmentPagerAdapter {
        private RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * FragmentPagerAdapter calls this only when no fragment for that position is already in
         * the FragmentManager. The position is passed to XYRankFragment.newInstance with rid, and
         * positions outside 0 to 2 return null.
         */
        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            String rid = XYGiftRankFullScreenFragment.this.rid;
            Fragment fragment = null;
            if(position == 0){
                dayFragment = XYRankFragment.newInstance(0,rid);
                fragment = dayFragment;
            }else if(position == 1){
                weekFragment = XYRankFragment.newInstance(1,rid);
                fragment = weekFragment;
            }else if(position == 2){
                wholeFragment = XYRankFragment.newInstance(2,rid);
                fragment = wholeFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the positions handled in getItem, onPageSelected and onClick.
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either reuses a fragment from the FragmentManager or calls getItem;
            // reassigning here keeps the fields pointing at restored pages after recreation.
            Object item = super.instantiateItem(container, position);
            if(position == 0){
                dayFragment = (XYRankFragment) item;
            }else if(position == 1){
                weekFragment = (XYRankFragment) item;
            }else if(position == 2){
                wholeFragment = (XYRankFragment) item;
            }
            return item;
        }
    }

    /**
     * Each select method gives one header bold text, the selected color and the selected
     * background, and resets the other two to the default color and a transparent background.
     */
    private void selectDayTab() {
        dayText.getPaint().setFakeBoldText(true);
        weekText.getPaint().setFakeBoldText(false);
        allText.getPaint().setFakeBoldText(false);
        dayText.setTextColor(ContextCompat.getColor(mActivity,R.color.pl_libxy_left_view_title_selected_color));
        weekText.setTextColor(ContextCompat.getColor(mActivity,R.color.pl_libxy_left_view_title_default_color));
        allText.setTextColor(ContextCompat.getColor(mActivity,R.color.pl_libxy_left_view_title_default_color));
        dayText.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.pl_libxy_left_view_top_ran_selected_bg));
        weekText.setBackground(ContextCompat.getDrawable(mActivity, android.R.color.transparent));
        allText.setBackground(ContextCompat.getDrawable(mActivity, android.R.color.transparent));
    }
    private void selectWeekTab() {
        dayText.getPaint().setFakeBoldText(false);
        weekText.getPaint().setFakeBoldText(true);
        allText.getPaint().setFakeBoldText(false);
        weekText.setTextColor(ContextCompat.getColor(mActivity,R.color.pl_libxy_left_view_title_selected_color));
        dayText.setTextColor(ContextCompat.getColor(mActivity,R.color.pl_libxy_left_view_title_default_color));
        allText.setTextColor(ContextCompat.getColor(mActivity,R.color.pl_libxy_left_view_title_default_color));
        weekText.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.pl_libxy_left_view_top_ran_selected_bg));
        dayText.setBackground(ContextCompat.getDrawable(mActivity, android.R.color.transparent));
        allText.setBackground(ContextCompat.getDrawable(mActivity, android.R.color.transparent));
    }
    private void selectWholeTab() {
        dayText.getPaint().setFakeBoldText(false);
        weekText.getPaint().setFakeBoldText(false);
        allText.getPaint().setFakeBoldText(true);
        allText.setTextColor(ContextCompat.getColor(mActivity,R.color.pl_libxy_left_view_title_selected_color));
        dayText.setTextColor(ContextCompat.getColor(mActivity,R.color.pl_libxy_left_view_title_default_color));
        weekText.setTextColor(ContextCompat.getColor(mActivity,R.color.pl_libxy_left_view_title_default_color));
        allText.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.pl_libxy_left_view_top_ran_selected_bg));
        dayText.setBackground(ContextCompat.getDrawable(mActivity, android.R.color.transparent));
        weekText.setBackground(ContextCompat.getDrawable(mActivity, android.R.color.transparent));
    }

    @Override
    public void onClick(View v) {
        if(v != null){
            // Moves the pager, styles the header, then calls loadData on every tap, even on the
            // tab already shown.
            if(v == dayLayout){//每日
                viewPager.setCurrentItem(0);
                selectDayTab();
                dayFragment.loadData();
            }else if(v == weekLayout){//每周
                viewPager.setCurrentItem(1);
                selectWeekTab();
                weekFragment.loadData();
            }else if(v == wholeLayout){//总榜
                viewPager.setCurrentItem(2);
                selectWholeTab();
                wholeFragment.loadData();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on both hide and show, so the pager and headers return to the daily tab either way.
        super.onHiddenChanged(hidden);
        viewPager.setCurrentItem(0);
        selectDayTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the pager is reset here; the headers are restyled through onPageSelected, which
        // ViewPager calls only when the page actually changes.
        viewPager.setCurrentItem(0);
    }
}
