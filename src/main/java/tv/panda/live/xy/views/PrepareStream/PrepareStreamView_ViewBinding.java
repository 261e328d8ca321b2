/*
 * Binds the prepare-stream screen's views into a PrepareStreamView. The constructor looks up each
 * view by id in source and stores it in a field of the target. For eleven of those views it also
 * installs a debouncing click listener that sends every tap to the target's single onClick(View).
 * Views that get a listener are also kept in this object's own fields, so unbind() can detach
 * those same listeners later. The constructor must run on the UI thread. unbind() nulls the
 * target's sixteen view fields and the eleven listeners, and may be called only once.
 */
package tv.panda.live.xy.views.PrepareStream;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.xy.R;

public class PrepareStreamView_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind() sets it to null and uses that to detect a repeated call.
   */
  private PrepareStreamView target;

  /**
   * Each View field below holds a view that got a click listener, kept only so unbind() can detach
   * that listener. Views bound without listeners get no field here.
   */
  private View startButtonView;

  private View loveTaskButtonView;

  private View coverView;

  private View titleView;

  private View signView;

  private View noEditTextView;

  private View settingView;

  private View gpsSwitchView;

  private View switchAccountView;

  private View backView;

  private View cameraView;

  @UiThread
  public PrepareStreamView_ViewBinding(final PrepareStreamView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when source has no view with this id, and castView throws when the
    // view is not a Button. The quoted text only names the field in that error message.
    view = Utils.findRequiredView(source, R.id.btn_start_record_xy_prepare, "field 'mStartButton'");
    target.startRecordButton = Utils.castView(view, R.id.btn_start_record_xy_prepare, "field 'mStartButton'", Button.class);
    startButtonView = view;
    // The anonymous listener captures target, so the view references the target until unbind()
    // clears the listener. The debouncing base class filters rapid repeat taps before doClick
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_start_lovetask, "field 'mStartLoveTaskButton'");
    target.loveTaskButton = Utils.castView(view, R.id.btn_start_lovetask, "field 'mStartLoveTaskButton'", Button.class);
    loveTaskButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound by type with no listener, so unbind() only has to null the target field.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_prepare_view_layout, "field 'mRootLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_live_cover, "field 'mIvCover'");
    target.coverImage = Utils.castView(view, R.id.iv_live_cover, "field 'mIvCover'", SimpleDraweeView.class);
    coverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ed_title_xy_prepare, "field 'mEditTitle'");
    target.titleEdit = Utils.castView(view, R.id.ed_title_xy_prepare, "field 'mEditTitle'", EditText.class);
    titleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ed_sign_xy_prepare, "field 'mEditSign'");
    target.signEdit = Utils.castView(view, R.id.ed_sign_xy_prepare, "field 'mEditSign'", EditText.class);
    signView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.no_ed_, "field 'mNoEditText'");
    target.focusSinkEdit = Utils.castView(view, R.id.no_ed_, "field 'mNoEditText'", EditText.class);
    noEditTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_prepare_setting, "field 'mIvSetting'");
    target.settingIcon = Utils.castView(view, R.id.iv_prepare_setting, "field 'mIvSetting'", SimpleDraweeView.class);
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.gpsText = Utils.findRequiredViewAsType(source, R.id.tv_gps, "field 'mTvGPS'", TextView.class);
    view = Utils.findRequiredView(source, R.id.gps_switch, "field 'mGPSWitch'");
    target.gpsSwitch = Utils.castView(view, R.id.gps_switch, "field 'mGPSWitch'", CheckBox.class);
    gpsSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_switch_account, "field 'mTvSwitchAccount'");
    target.switchAccountText = Utils.castView(view, R.id.tv_switch_account, "field 'mTvSwitchAccount'", TextView.class);
    switchAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_prepare_back_layout, "field 'mViewBack'");
    // Stored as a plain View with no cast, so a view of any type with this id is accepted.
    target.backLayout = view;
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These three are bound by type only and get no listener, so no view fields are kept for them.
    target.coverReviewIcon = Utils.findRequiredViewAsType(source, R.id.iv_cover_review_status, "field 'mIvCoverReviewFlag'", SimpleDraweeView.class);
    target.coverReviewText = Utils.findRequiredViewAsType(source, R.id.tv_cover_review, "field 'mTvCoverReviewStatus'", TextView.class);
    target.coverPhotoIcon = Utils.findRequiredViewAsType(source, R.id.iv_cover_photo_icon, "field 'mIvCoverPhotoIcon'", SimpleDraweeView.class);
    // The camera view gets the same listener as the others, so every clickable view here reaches
    // one onClick(View) and is told apart only by the view it passes.
    view = Utils.findRequiredView(source, R.id.iv_prepare_camera, "field 'mIvPrepareCamera'");
    target.cameraIcon = Utils.castView(view, R.id.iv_prepare_camera, "field 'mIvPrepareCamera'", SimpleDraweeView.class);
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PrepareStreamView target = this.target;
    // A second call finds target already null and throws, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Works on the local copy, because this.target is already null at this point.
    target.startRecordButton = null;
    target.loveTaskButton = null;
    target.rootLayout = null;
    target.coverImage = null;
    target.titleEdit = null;
    target.signEdit = null;
    target.focusSinkEdit = null;
    target.settingIcon = null;
    target.gpsText = null;
    target.gpsSwitch = null;
    target.switchAccountText = null;
    target.backLayout = null;
    target.coverReviewIcon = null;
    target.coverReviewText = null;
    target.coverPhotoIcon = null;
    target.cameraIcon = null;

    // Clearing each listener removes the view's reference to target through the captured variable.
    // Every kept field is non-null here because the constructor assigned all of them.
    startButtonView.setOnClickListener(null);
    startButtonView = null;
    loveTaskButtonView.setOnClickListener(null);
    loveTaskButtonView = null;
    coverView.setOnClickListener(null);
    coverView = null;
    titleView.setOnClickListener(null);
    titleView = null;
    signView.setOnClickListener(null);
    signView = null;
    noEditTextView.setOnClickListener(null);
    noEditTextView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    gpsSwitchView.setOnClickListener(null);
    gpsSwitchView = null;
    switchAccountView.setOnClickListener(null);
    switchAccountView = null;
    backView.setOnClickListener(null);
    backView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
  }
}
