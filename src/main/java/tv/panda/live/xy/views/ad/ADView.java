/*
 * A banner carousel that fills an auto-scrolling pager from a list of SimpleUser items, shows a
 * circle indicator when there is more than one item, and passes item taps to an outside listener.
 * init creates an empty adapter and inflates the layout, and bindViews then attaches the pager and
 * indicator. setData later swaps in a new adapter built from the list. The scroll interval comes
 * from the first item's userLevel, in seconds. showAd and hideAd post their visibility changes to
 * the view's message queue, and auto-scroll stops on detach.
 */
package tv.panda.live.xy.views.ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.user.SimpleUser;
import tv.panda.live.xy.R;
import tv.panda.live.xy.xyAdView.AdPagerAdapter;
import tv.panda.live.xy.xyAdView.AutoScrollViewPager;
import tv.panda.live.xy.xyAdView.CircleIndicator;

public class ADView extends FrameLayout implements AdPagerAdapter.OnItemListener {
	private Context context;
	private AutoScrollViewPager viewPager;
	private CircleIndicator indicator;
	private AdPagerAdapter adapter;
	private List<SimpleUser> items;

	public ADView(Context context) {
		super(context);
		init(context);
	}

	public ADView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Only a GONE view is made visible; INVISIBLE is left as it is.
	 */
	public void showAd() {
		post(new Runnable() {
			@Override
			public void run() {
				if (getVisibility() == View.GONE) {
					setVisibility(View.VISIBLE);
				}
			}
		});


	}

	public void hideAd() {

		post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.GONE);
			}
		});
	}

	public interface OnItemListener {
		void onItemClick(int position, String linkUrl, String name);
	}

	/**
	 * Taps reach this listener only after setData has registered this view on its adapter.
	 */
	public void setAdOnItemListener(OnItemListener onItemListener) {
		this.onItemListener = onItemListener;
	}

	public OnItemListener onItemListener;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ADView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		if (!isInEditMode()) {
			this.context = context;
			items = new ArrayList<>();
			adapter = new AdPagerAdapter(this.context, items);
			LayoutInflater.from(this.context).inflate(R.layout.pl_libxy_auto_scroll_view_pager_layourt, this, true);
			bindViews();
		}
	}

	/**
	 * 设置图片列表数据
	 */
	public void setData(List<SimpleUser> list) {
		// A null or empty list is ignored, and the view keeps its old adapter and visibility.
		if (list != null && list.size() != 0) {
			setVisibility(View.VISIBLE);
			items = list;
			// userLevel of the first item is used as the interval in seconds, with 0 meaning 2,
			// e.g. 5 gives 5000 ms and 0 gives 2000 ms.
			int delayTime_2S = items.get(0).userLevel;

			adapter = new AdPagerAdapter(context, items);
			viewPager.setAdapter(adapter.setInfiniteLoop(false));
			delayTime_2S = (delayTime_2S == 0? 2 : delayTime_2S) * 1000;
			viewPager.setInterval(delayTime_2S);
			viewPager.setStopScrollWhenTouch(true);
			viewPager.setSlideBorderMode(0);
			viewPager.setBorderAnimation(true);
			// With one item there is no auto-scroll and the indicator is hidden.
			if(items.size() <= 1) {
				indicator.setVisibility(View.GONE);
			} else {
				viewPager.startAutoScroll();
				indicator.setVisibility(View.VISIBLE);
				indicator.setIndicatorBackground(ContextCompat.getColor(context, R.color.pl_libutil_white));
				indicator.setIndicatorSelectedBackground(ContextCompat.getColor(context, R.color.pl_libutil_red_color));
				indicator.setViewPager(viewPager);
			}
			// Only the adapter built here gets a listener; the one from init has none.
			adapter.setOnItemListener(this);
		}
	}
	/**
	 * Must run after the layout is inflated, since it looks up views inside it.
	 */
	private void bindViews() {
		viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(adapter.setInfiniteLoop(false));
		indicator = (CircleIndicator) findViewById(R.id.circle_indicator);
		indicator.setViewPager(viewPager);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// viewPager is null in edit mode, because init skips binding there.
		if(viewPager != null) {
			viewPager.stopAutoScroll();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onItemClick(int position, String linkUrl, String name) {
		if(onItemListener != null) {
			onItemListener.onItemClick(position, linkUrl, name);
		}
	}
}
