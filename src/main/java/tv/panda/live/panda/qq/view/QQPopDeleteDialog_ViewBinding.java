/*
 * ButterKnife binding for QQPopDeleteDialog: the constructor finds the delete view, stores it on
 * the dialog and routes its clicks to onClick, and unbind reverses this.
 */
package tv.panda.live.panda.qq.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.panda.live.panda.R;

public class QQPopDeleteDialog_ViewBinding implements Unbinder {
  private QQPopDeleteDialog target;

  private View viewTvDelete;

  @UiThread
  public QQPopDeleteDialog_ViewBinding(final QQPopDeleteDialog target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming this field and method if the layout lacks the id.
    view = Utils.findRequiredView(source, R.id.tv_qq_pop_delete, "field 'mTvDelete' and method 'onClick'");
    target.mTvDelete = Utils.castView(view, R.id.tv_qq_pop_delete, "field 'mTvDelete'", TextView.class);
    viewTvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QQPopDeleteDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of running twice.
    this.target = null;

    target.mTvDelete = null;

    // Detaching the listener drops the view's reference to the dialog.
    viewTvDelete.setOnClickListener(null);
    viewTvDelete = null;
  }
}
