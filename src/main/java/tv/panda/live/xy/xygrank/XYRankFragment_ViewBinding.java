/*
 * Binds XYRankFragment's two ViewStubs and its RecyclerView by id in the constructor, and nulls
 * them in unbind(). No listeners are installed, so no views are kept here.
 */
package tv.panda.live.xy.xygrank;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.panda.live.xy.R;

public class XYRankFragment_ViewBinding implements Unbinder {
  private XYRankFragment target;

  @UiThread
  public XYRankFragment_ViewBinding(XYRankFragment target, View source) {
    this.target = target;

    target.mStubError = Utils.findRequiredViewAsType(source, R.id.left_view_rank_stub_error, "field 'mStubError'", ViewStub.class);
    target.mStubEmpty = Utils.findRequiredViewAsType(source, R.id.left_view_rank_stub_empty, "field 'mStubEmpty'", ViewStub.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.left_view_rank_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    XYRankFragment target = this.target;
    // Clearing target first makes a repeated unbind() throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStubError = null;
    target.mStubEmpty = null;
    target.mRecyclerView = null;
  }
}
