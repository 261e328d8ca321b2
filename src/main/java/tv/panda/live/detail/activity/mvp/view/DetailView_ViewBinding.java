/*
 * Connects a DetailView to the views of its inflated layout. The constructor looks up fifteen
 * display views by id and writes them into the target's fields. It then looks up six clickable
 * layouts, stores them the same way, and gives each one a debounced click listener that forwards
 * to the target's onClick. unbind reverses all of this: it nulls every field it set on the target
 * and removes the six listeners. It may run only once after the constructor, and a second call
 * throws.
 */
package tv.panda.live.detail.activity.mvp.view;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.detail.R;
import tv.panda.live.detail.activity.view.HostLevelExpandLayout;

public class DetailView_ViewBinding implements Unbinder {
  /**
   * The bound target, or null once unbind has run; unbind uses it both to reach the fields and as
   * its single-use guard.
   */
  private DetailView detailView;

  /**
   * Each clickable view is also kept here, as an uncast View, so that unbind can detach its
   * listener without going through the target, whose fields it has already cleared.
   */
  private View infoView;

  private View contributorView;

  private View announcementView;

  private View earnDetailView;

  private View personalLetterView;

  private View anchorLevelView;

  @UiThread
  public DetailView_ViewBinding(final DetailView target, View source) {
    this.detailView = target;

    // Each required lookup throws, naming the field, when source lacks the id or the view found is
    // not of the given class, so a layout mismatch fails here rather than as a later null.
    target.avator = Utils.findRequiredViewAsType(source, R.id.sdv_avator, "field 'avator'", SimpleDraweeView.class);
    target.anchorName = Utils.findRequiredViewAsType(source, R.id.tv_anchor_name, "field 'anchorName'", AppCompatTextView.class);
    target.anchorInfoLeverIcon = Utils.findRequiredViewAsType(source, R.id.iv_my_info_anchor_level_icon, "field 'anchorInfoLeverIcon'", SimpleDraweeView.class);
    target.anchorInfoUserLeverIcon = Utils.findRequiredViewAsType(source, R.id.iv_my_info_user_level_icon, "field 'anchorInfoUserLeverIcon'", SimpleDraweeView.class);
    target.maobi = Utils.findRequiredViewAsType(source, R.id.tv_maobo_numeric, "field 'maobi'", AppCompatTextView.class);
    target.bamboo = Utils.findRequiredViewAsType(source, R.id.tv_banboo_numeric, "field 'bamboo'", AppCompatTextView.class);
    target.contributor1 = Utils.findRequiredViewAsType(source, R.id.sdv_contribution_top1, "field 'contributor1'", SimpleDraweeView.class);
    target.contributor2 = Utils.findRequiredViewAsType(source, R.id.sdv_contribution_top2, "field 'contributor2'", SimpleDraweeView.class);
    target.contributor3 = Utils.findRequiredViewAsType(source, R.id.sdv_contribution_top3, "field 'contributor3'", SimpleDraweeView.class);
    target.fans = Utils.findRequiredViewAsType(source, R.id.tv_fans_num, "field 'fans'", AppCompatTextView.class);
    target.height = Utils.findRequiredViewAsType(source, R.id.tv_banboo_height_num, "field 'height'", AppCompatTextView.class);
    target.anchorLeverIcon = Utils.findRequiredViewAsType(source, R.id.iv_anchor_level_icon, "field 'anchorLeverIcon'", SimpleDraweeView.class);
    target.anchorLeverNumeric = Utils.findRequiredViewAsType(source, R.id.hlel_anchor_level_layout, "field 'anchorLeverNumeric'", HostLevelExpandLayout.class);
    target.userLeverIcon = Utils.findRequiredViewAsType(source, R.id.iv_user_level_icon, "field 'userLeverIcon'", SimpleDraweeView.class);
    target.userLeverNumeric = Utils.findRequiredViewAsType(source, R.id.hlel_user_level_layout, "field 'userLeverNumeric'", HostLevelExpandLayout.class);
    // For clickable views the lookup and the cast are split so the uncast View can be kept in this
    // binder's own field for unbind.
    View view;
    view = Utils.findRequiredView(source, R.id.rl_my_info, "field 'info'");
    target.info = Utils.castView(view, R.id.rl_my_info, "field 'info'", RelativeLayout.class);
    infoView = view;
    // ButterKnife's debouncing listener ignores further clicks on any debounced view until the
    // main thread has run the re-enable it posts after the first, so a double tap reaches onClick
    // once.
    infoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        // All six listeners call the same onClick with the clicked view, so the target must tell
        // them apart by that view.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_contribution_top, "field 'contributor'");
    target.contributor = Utils.castView(view, R.id.rl_contribution_top, "field 'contributor'", RelativeLayout.class);
    contributorView = view;
    contributorView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_living_announcement, "field 'announcement'");
    target.announcement = Utils.castView(view, R.id.rl_living_announcement, "field 'announcement'", RelativeLayout.class);
    announcementView = view;
    announcementView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_earn_detail, "field 'earnDetail'");
    target.earnDetail = Utils.castView(view, R.id.rl_earn_detail, "field 'earnDetail'", RelativeLayout.class);
    earnDetailView = view;
    earnDetailView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_personal_letter, "field 'personalLetter'");
    target.personalLetter = Utils.castView(view, R.id.rl_personal_letter, "field 'personalLetter'", RelativeLayout.class);
    personalLetterView = view;
    personalLetterView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_anchor_level, "field 'anchorLevel'");
    target.anchorLevel = Utils.castView(view, R.id.ll_anchor_level, "field 'anchorLevel'", LinearLayout.class);
    anchorLevelView = view;
    anchorLevelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DetailView target = this.detailView;
    // A second unbind finds the field already null and throws instead of nulling twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field before the target's fields makes the binder single-use even if a later
    // step throws.
    detailView = null;

    // Nulling the target's fields stops it from holding the views after its layout is gone.
    target.avator = null;
    target.anchorName = null;
    target.anchorInfoLeverIcon = null;
    target.anchorInfoUserLeverIcon = null;
    target.maobi = null;
    target.bamboo = null;
    target.contributor1 = null;
    target.contributor2 = null;
    target.contributor3 = null;
    target.fans = null;
    target.height = null;
    target.anchorLeverIcon = null;
    target.anchorLeverNumeric = null;
    target.userLeverIcon = null;
    target.userLeverNumeric = null;
    target.info = null;
    target.contributor = null;
    target.announcement = null;
    target.earnDetail = null;
    target.personalLetter = null;
    target.anchorLevel = null;

    // Each listener is an anonymous class holding target, so detaching it removes the reference
    // from the view back to the target; the stored view is then dropped too.
    infoView.setOnClickListener(null);
    infoView = null;
    contributorView.setOnClickListener(null);
    contributorView = null;
    announcementView.setOnClickListener(null);
    announcementView = null;
    earnDetailView.setOnClickListener(null);
    earnDetailView = null;
    personalLetterView.setOnClickListener(null);
    personalLetterView = null;
    anchorLevelView.setOnClickListener(null);
    anchorLevelView = null;
  }
}
