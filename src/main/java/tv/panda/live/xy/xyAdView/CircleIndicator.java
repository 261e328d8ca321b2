/*
 * Keeps dot views in step with a ViewPager: setViewPager builds one dot per page and registers a
 * page listener, and each page selection or colour change repaints every dot with a fresh oval
 * drawable. The dot count is read once, so pages added later need another setViewPager call.
 */
package tv.panda.live.xy.xyAdView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of round dots, one per page of its ViewPager; the dot of the page shown takes the selected
 * colour.
 */
public class CircleIndicator extends LinearLayout {
    private ViewPager viewPager;
    private int indicatorColor = Color.WHITE;
    private int selectedColor = Color.DKGRAY;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            paintDots(position);
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorBackground(int color) {
        indicatorColor = color;
        repaint();
    }

    public void setIndicatorSelectedBackground(int color) {
        selectedColor = color;
        repaint();
    }

    /** Makes one dot for each page the pager's adapter has now, and follows its page changes. */
    public void setViewPager(ViewPager pager) {
        // Unhooked from the previous pager so its page changes no longer repaint these dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        // Dots are 6 dp square; at density 2 that is 12 px, with a 6 px margin on each side.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), params);
        }
        repaint();
    }

    private void repaint() {
        // Without a pager the colours are only stored; setViewPager paints them.
        if (viewPager != null) {
            paintDots(viewPager.getCurrentItem());
        }
    }

    private void paintDots(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Only the dot at the selected index differs; an index outside the dot range leaves
            // all dots in the plain colour.
            dot.setColor(i == selected ? selectedColor : indicatorColor);
            getChildAt(i).setBackground(dot);
        }
    }
}
