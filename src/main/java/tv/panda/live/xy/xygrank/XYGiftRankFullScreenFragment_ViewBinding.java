/*
 * Binds the gift-rank fragment's views. The constructor looks up three labels, a pager and three
 * tab layouts by id. It forwards page selections from the pager to the fragment's
 * onPageSelected(int) and sends taps on each tab layout to its onClick(View). The pager listener
 * and the clicked views are kept here so unbind() can remove exactly what was added, after nulling
 * the fragment's seven view fields.
 */
package tv.panda.live.xy.xygrank;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.panda.live.xy.R;
import tv.panda.live.xy.view.NoScrollViewPager;

public class XYGiftRankFullScreenFragment_ViewBinding implements Unbinder {
  private XYGiftRankFullScreenFragment target;

  private View viewPagerView;

  /**
   * Held so that removeOnPageChangeListener receives the very instance that was added. A newly
   * created listener would match nothing and the original would stay registered.
   */
  private ViewPager.OnPageChangeListener pageChangeListener;

  private View dayView;

  private View weekView;

  private View wholeView;

  @UiThread
  public XYGiftRankFullScreenFragment_ViewBinding(final XYGiftRankFullScreenFragment target,
      View source) {
    this.target = target;

    View view;
    target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_xy_gift_rank_day_text, "field 'tvDay'", TextView.class);
    view = Utils.findRequiredView(source, R.id.vp_xy_rank_day_whole_view_pager, "field 'mViewPager'");
    // The field is typed NoScrollViewPager, while the listener is added through a ViewPager cast
    // of the same view.
    target.mViewPager = Utils.castView(view, R.id.vp_xy_rank_day_whole_view_pager, "field 'mViewPager'", NoScrollViewPager.class);
    viewPagerView = view;
    // Only page selection is forwarded. Scroll progress and scroll-state changes are received and
    // ignored.
    pageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int p0) {
        target.onPageSelected(p0);
      }

      @Override
      public void onPageScrolled(int p0, float p1, int p2) {
      }

      @Override
      public void onPageScrollStateChanged(int p0) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(pageChangeListener);
    target.tvWeek = Utils.findRequiredViewAsType(source, R.id.tv_xy_gift_rank_week_text, "field 'tvWeek'", TextView.class);
    target.tvAll = Utils.findRequiredViewAsType(source, R.id.tv_xy_gift_rank_all_text, "field 'tvAll'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_xy_gift_rank_day, "field 'llXyGiftRankDay'");
    target.llXyGiftRankDay = Utils.castView(view, R.id.ll_xy_gift_rank_day, "field 'llXyGiftRankDay'", LinearLayout.class);
    dayView = view;
    // All three tab layouts call the same onClick(View), passing the clicked layout as the
    // argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_xy_gift_rank_week, "field 'llXyGiftRankWeek'");
    target.llXyGiftRankWeek = Utils.castView(view, R.id.ll_xy_gift_rank_week, "field 'llXyGiftRankWeek'", LinearLayout.class);
    weekView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_xy_gift_rank_whole, "field 'llXyGiftRankWhole'");
    target.llXyGiftRankWhole = Utils.castView(view, R.id.ll_xy_gift_rank_whole, "field 'llXyGiftRankWhole'", LinearLayout.class);
    wholeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    XYGiftRankFullScreenFragment target = this.target;
    // Throws on a second call, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDay = null;
    target.mViewPager = null;
    target.tvWeek = null;
    target.tvAll = null;
    target.llXyGiftRankDay = null;
    target.llXyGiftRankWeek = null;
    target.llXyGiftRankWhole = null;

    ((ViewPager) viewPagerView).removeOnPageChangeListener(pageChangeListener);
    // Nulled only after removal, since removal needs both the pager and the same listener
    // instance.
    pageChangeListener = null;
    viewPagerView = null;
    dayView.setOnClickListener(null);
    dayView = null;
    weekView.setOnClickListener(null);
    weekView = null;
    wholeView.setOnClickListener(null);
    wholeView = null;
  }
}
