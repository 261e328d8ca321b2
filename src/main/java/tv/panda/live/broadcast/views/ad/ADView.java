/*
 * Shows a swipeable ad carousel: an AutoScrollViewPager fed by an AdPagerAdapter, with a
 * CircleIndicator. setData installs a new adapter for the given list and sets up timing and the
 * indicator. Ad taps come back through onItemClick and are passed to itemListener. showAd and
 * hideAd post their visibility change to the UI thread, and auto-scroll stops when the view leaves
 * the window.
 */
package tv.panda.live.broadcast.views.ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.xyAdView.AdItem;
import tv.panda.live.broadcast.xyAdView.AdPagerAdapter;
import tv.panda.live.broadcast.xyAdView.AutoScrollViewPager;
import tv.panda.live.broadcast.xyAdView.CircleIndicator;

public class ADView extends FrameLayout implements AdPagerAdapter.AdClickListener {

    private AutoScrollViewPager viewPager;
    private CircleIndicator indicator;
    private AdPagerAdapter adapter;
    private List<AdItem> items;
    private Context hostContext;
    public AdItemListener itemListener;

    public ADView(Context context) {
        super(context);
        initView(context);
    }

    public ADView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void showAd() {
        post(new Runnable() {
            @Override
            public void run() {
                // Only a GONE view is made visible; an INVISIBLE one stays hidden.
                if (getVisibility() == GONE) {
                    setVisibility(VISIBLE);
                }
            }
        });
    }

    public void hideAd() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }

    public ADView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setAdOnItemListener(AdItemListener listener) {
        this.itemListener = listener;
    }

    @TargetApi(21)
    public ADView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        if (!isInEditMode()) {
            hostContext = context;
            items = new ArrayList<>();
            // Starts with an empty adapter so the pager and indicator can be bound before any data
            // arrives. This first adapter gets no click listener.
            adapter = new AdPagerAdapter(hostContext, items);
            LayoutInflater.from(hostContext).inflate(R.layout.auto_scroll_view_pager_layourt, this, true);
            bindViews();
        }
    }

    public void setData(java.util.List<AdItem> adList) {
        // Null or empty input leaves the current ads in place.
        if (adList == null || adList.size() == 0)
            return;

        // The caller's list is held by reference.
        this.items = adList;
        // The first item's duration sets the interval for every slide. It is scaled by 1000, and 0
        // falls back to 2, so 5 gives 5000 and 0 gives 2000.
        int adTime = this.items.get(0).duration;

        adapter = new AdPagerAdapter(hostContext, items);
        viewPager.setAdapter(adapter.setLooping(false));
        adTime = adTime == 0 ? 2 : adTime;
        viewPager.setInterval(adTime * 1000);
        viewPager.setStopScrollWhenTouch(true);
        viewPager.setSlideBorderMode(0);
        viewPager.setBorderAnimation(true);

        // A single ad neither auto-scrolls nor shows the indicator. With two or more, scrolling
        // starts and the indicator is rebound to the pager carrying the new adapter.
        if (items.size() == 1) {
            indicator.setVisibility(GONE);
        } else {
            viewPager.startAutoScroll();
            indicator.setVisibility(VISIBLE);
            indicator.setIndicatorBackground(ContextCompat.getColor(hostContext, R.color.white));
            indicator.setIndicatorSelectedBackground(ContextCompat.getColor(hostContext, R.color.red_color));
            indicator.setViewPager(viewPager);
        }
        // Only adapters built in setData report clicks back to this view.
        adapter.setOnAdClickListener(this);
    }

    private void bindViews() {
         viewPager= (AutoScrollViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter.setLooping(false));
        indicator = (CircleIndicator) findViewById(R.id.circle_indicator);
        indicator.setViewPager(viewPager);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops auto-scroll once the view leaves the window.
        if (viewPager != null)
            viewPager.stopAutoScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public interface AdItemListener {
        void onItemClick(int type, String url, String text);
    }

    @Override
    public void onItemClick(int type, String url, String text) {
        // Clicks are dropped while no listener is set.
        if (itemListener != null) {
            itemListener.onItemClick(type,url,text);
        }
    }
}
