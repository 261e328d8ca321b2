/*
 * ButterKnife binding for ScreenRecordActivity: it fills six view fields from the source view and
 * sends clicks on the start button and the two guidance links to the activity's single onClick.
 * The three clickable views are also kept here so that unbind can detach their listeners after
 * clearing the fields, and unbind may run only once.
 */
package tv.panda.live.panda.screenrecord.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.panda.live.panda.R;

public class ScreenRecordActivity_ViewBinding implements Unbinder {
  private ScreenRecordActivity target;

  /**
   * Kept only so that unbind can remove the click listener set on it.
   */
  private View viewBtnStart;

  private View viewTvAnchorRecruit;

  private View viewTvAnchorHandBook;

  @UiThread
  public ScreenRecordActivity_ViewBinding(final ScreenRecordActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_start_record_screen_record, "field 'mBtnStart'");
    target.mBtnStart = Utils.castView(view, R.id.btn_start_record_screen_record, "field 'mBtnStart'", Button.class);
    viewBtnStart = view;
    // Debounced listener: repeated taps in quick succession are dropped, and the activity's
    // onClick must tell the start button apart from the links by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Lookup and cast happen in one call, and this view gets no click listener.
    target.mCheckBoxFloatView = Utils.findRequiredViewAsType(source, R.id.cb_screen_record_float_view, "field 'mCheckBoxFloatView'", CheckBox.class);
    target.mLLAnchorGuidance = Utils.findRequiredViewAsType(source, R.id.ll_screen_anchor_guidance, "field 'mLLAnchorGuidance'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_screen_anchor_recruit, "field 'mTvAnchorRecruit'");
    target.mTvAnchorRecruit = Utils.castView(view, R.id.tv_screen_anchor_recruit, "field 'mTvAnchorRecruit'", TextView.class);
    viewTvAnchorRecruit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_screen_anchor_handbook, "field 'mTvAnchorHandBook'");
    target.mTvAnchorHandBook = Utils.castView(view, R.id.tv_screen_anchor_handbook, "field 'mTvAnchorHandBook'", TextView.class);
    viewTvAnchorHandBook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Kept as a plain View, so no cast is done.
    target.mViewDivider = Utils.findRequiredView(source, R.id.view_screen_anchor_guidance_divider, "field 'mViewDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ScreenRecordActivity target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnStart = null;
    target.mCheckBoxFloatView = null;
    target.mLLAnchorGuidance = null;
    target.mTvAnchorRecruit = null;
    target.mTvAnchorHandBook = null;
    target.mViewDivider = null;

    // Listeners are detached after the fields are cleared, and each stored view is then released.
    viewBtnStart.setOnClickListener(null);
    viewBtnStart = null;
    viewTvAnchorRecruit.setOnClickListener(null);
    viewTvAnchorRecruit = null;
    viewTvAnchorHandBook.setOnClickListener(null);
    viewTvAnchorHandBook = null;
  }
}
