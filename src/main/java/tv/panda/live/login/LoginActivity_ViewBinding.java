/*
 * Connects a LoginActivity to its login layout. Twelve required views are looked up by id and
 * written into the activity's fields, and ten of them also get a debounced click listener that
 * forwards to the activity's onClick. One optional settings view gets a listener only if the
 * layout contains it, and it is never stored in the activity. unbind clears the twelve fields and
 * detaches every listener that was attached. It may run only once; a second call throws.
 */
package tv.panda.live.login;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity, or null after unbind; its null check is what rejects a second unbind.
   */
  private LoginActivity target;

  /**
   * Each clickable view is also kept in this binder so unbind can detach its listener.
   * simpleSettingView stays null when the optional view is absent.
   */
  private View selectCountryView;

  private View loginLayoutView;

  private View pwdEditView;

  private View nameEditView;

  private View forgetPwdView;

  private View applyAnchorView;

  private View openAppView;

  private View clearNameView;

  private View clearPwdView;

  private View backgroundView;

  private View simpleSettingView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_select_country, "field 'mTvSelectedCountry'");
    target.mTvSelectedCountry = Utils.castView(view, R.id.tv_select_country, "field 'mTvSelectedCountry'", AppCompatTextView.class);
    selectCountryView = view;
    // The debouncing listener ignores further clicks on any debounced view until the main thread
    // has run the re-enable posted after the first click.
    selectCountryView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        // All eleven listeners call this same onClick with the clicked view, so the activity must
        // tell them apart by that view.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_login_activity_login, "field 'mLoginLayout'");
    target.mLoginLayout = Utils.castView(view, R.id.rl_login_activity_login, "field 'mLoginLayout'", RelativeLayout.class);
    loginLayoutView = view;
    loginLayoutView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The login text and the progress bar are display-only, so they get neither a listener nor a
    // binder field.
    target.mTvLoginText = Utils.findRequiredViewAsType(source, R.id.tv_login_btn_text, "field 'mTvLoginText'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.login_user_psd_text, "field 'mEditPwd'");
    target.mEditPwd = Utils.castView(view, R.id.login_user_psd_text, "field 'mEditPwd'", AppCompatEditText.class);
    pwdEditView = view;
    // The password and name boxes also get click listeners, so taps on them reach onClick as well.
    pwdEditView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_user_name_text, "field 'mEditName'");
    target.mEditName = Utils.castView(view, R.id.login_user_name_text, "field 'mEditName'", AppCompatEditText.class);
    nameEditView = view;
    nameEditView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "field 'mTvForgetPwd'");
    target.mTvForgetPwd = Utils.castView(view, R.id.tv_forget_password, "field 'mTvForgetPwd'", AppCompatTextView.class);
    forgetPwdView = view;
    forgetPwdView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_login_activity_anchor, "field 'mBtnApplyAnchor'");
    target.mBtnApplyAnchor = Utils.castView(view, R.id.button_login_activity_anchor, "field 'mBtnApplyAnchor'", AppCompatButton.class);
    applyAnchorView = view;
    applyAnchorView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_open_panda_app, "field 'mTvOpenPandaTvApp'");
    target.mTvOpenPandaTvApp = Utils.castView(view, R.id.tv_open_panda_app, "field 'mTvOpenPandaTvApp'", AppCompatTextView.class);
    openAppView = view;
    openAppView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear_name, "field 'mIvClearName'");
    target.mIvClearName = Utils.castView(view, R.id.iv_clear_name, "field 'mIvClearName'", SimpleDraweeView.class);
    clearNameView = view;
    clearNameView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear_pwd, "field 'mIvClearPwd'");
    target.mIvClearPwd = Utils.castView(view, R.id.iv_clear_pwd, "field 'mIvClearPwd'", SimpleDraweeView.class);
    clearPwdView = view;
    clearPwdView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_login_background, "field 'mViewBackGround'");
    // The background is kept as a plain View, so it needs no cast.
    target.mViewBackGround = view;
    backgroundView = view;
    backgroundView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_login_tip, "field 'mProgressBar'", ProgressBar.class);
    // optional view, may be absent from the layout
    view = source.findViewById(R.id.ll_simple_setting);
    // Unlike the required lookups, this lookup returns null instead of throwing when the view is
    // absent. The view then gets no listener, and the binder field stays null.
    if (view != null) {
      simpleSettingView = view;
      simpleSettingView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public final void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind finds the field already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields stops it from holding the views after its layout is gone.
    target.mTvSelectedCountry = null;
    target.mLoginLayout = null;
    target.mTvLoginText = null;
    target.mEditPwd = null;
    target.mEditName = null;
    target.mTvForgetPwd = null;
    target.mBtnApplyAnchor = null;
    target.mTvOpenPandaTvApp = null;
    target.mIvClearName = null;
    target.mIvClearPwd = null;
    target.mViewBackGround = null;
    target.mProgressBar = null;

    // Each listener is an anonymous class holding the activity, so removing it drops the reference
    // from the view back to the activity.
    selectCountryView.setOnClickListener(null);
    selectCountryView = null;
    loginLayoutView.setOnClickListener(null);
    loginLayoutView = null;
    pwdEditView.setOnClickListener(null);
    pwdEditView = null;
    nameEditView.setOnClickListener(null);
    nameEditView = null;
    forgetPwdView.setOnClickListener(null);
    forgetPwdView = null;
    applyAnchorView.setOnClickListener(null);
    applyAnchorView = null;
    openAppView.setOnClickListener(null);
    openAppView = null;
    clearNameView.setOnClickListener(null);
    clearNameView = null;
    clearPwdView.setOnClickListener(null);
    clearPwdView = null;
    backgroundView.setOnClickListener(null);
    backgroundView = null;
    // This matches the optional lookup: when the settings view was absent, no listener was
    // attached and there is nothing to remove.
    if (simpleSettingView != null) {
      simpleSettingView.setOnClickListener(null);
      simpleSettingView = null;
    }
  }
}
