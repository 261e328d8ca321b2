/*
 * Connects a LoginNoteVerifyActivity to its verification layout. The phone text, the resend text
 * and the code input box are looked up by id into the activity's fields. Only the resend text gets
 * a debounced click listener, which forwards to onClick. unbind clears the three fields and that
 * listener, and throws if called a second time.
 */
package tv.panda.live.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.panda.live.res.view.InputBoxView;

public class LoginNoteVerifyActivity_ViewBinding implements Unbinder {
  private LoginNoteVerifyActivity target;

  private View regainView;

  @UiThread
  public LoginNoteVerifyActivity_ViewBinding(final LoginNoteVerifyActivity target, View source) {
    this.target = target;

    View view;
    target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.tv_verify_phone, "field 'mPhoneTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_verify_regain, "field 'mRegainTv'");
    target.mRegainTv = Utils.castView(view, R.id.tv_verify_regain, "field 'mRegainTv'", TextView.class);
    // The resend view is also kept in this binder so unbind can remove its listener after the
    // activity's field is cleared.
    regainView = view;
    regainView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The code input is a custom InputBoxView; it is only stored and gets no listener here.
    target.mVerifyCodeEdt = Utils.findRequiredViewAsType(source, R.id.etv_verify_code, "field 'mVerifyCodeEdt'", InputBoxView.class);
  }

  @Override
  public void unbind() {
    LoginNoteVerifyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneTv = null;
    target.mRegainTv = null;
    target.mVerifyCodeEdt = null;

    // The listener holds the activity, so removing it drops the reference from the view back to
    // the activity.
    regainView.setOnClickListener(null);
    regainView = null;
  }
}
