/*
 * Binds the type list screen's RecyclerView, pull-to-refresh layout, selected-type name text and
 * selected-type container to TypeListActivity fields. Every id is required, and a missing one
 * throws IllegalStateException; no click listeners are attached.
 */
package tv.panda.live.panda.prepare;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import tv.panda.live.panda.R;

public class TypeListActivity_ViewBinding implements Unbinder {
    private TypeListActivity target;

    @UiThread
    public TypeListActivity_ViewBinding(TypeListActivity target, View source) {
        this.target = target;
        target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv_type_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.swipe_type_list_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mTvSelectedTypeName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_selected_type_name, "field 'mTvSelectedTypeName'", TextView.class);
        // The container is taken with findRequiredView and no cast, so it is held as a plain View
        // and any view with this id is accepted.
        target.mLLSelectedLayout = butterknife.internal.Utils.findRequiredView(source, R.id.ll_selected_layout, "field 'mLLSelectedLayout'");
    }

    @Override
    public void unbind() {
        // unbind only drops the binding's reference; the activity's four fields are not nulled,
        // and a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
