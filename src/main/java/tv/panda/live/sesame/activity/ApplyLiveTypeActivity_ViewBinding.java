/*
 * Binds three required views of ApplyLiveTypeActivity into its fields: a loading view, an error
 * view and the RecyclerView. None of them gets a click listener. unbind clears the target and
 * those fields, and throws IllegalStateException on a second call.
 */
package tv.panda.live.sesame.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.panda.live.sesame.R;

public class ApplyLiveTypeActivity_ViewBinding implements Unbinder {
    private ApplyLiveTypeActivity target;

    @UiThread
    public ApplyLiveTypeActivity_ViewBinding(ApplyLiveTypeActivity target, View source) {
        this.target = target;

        // The loading and error views are stored as plain View, so only the recycler view is
        // checked against a type.
        target.mLoadingView = Utils.findRequiredView(source, R.id.apply_live_type_layout_loading, "field 'mLoadingView'");
        target.mLoadErrorView = Utils.findRequiredView(source, R.id.apply_live_type_layout_error, "field 'mLoadErrorView'");
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_apply_live_type, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ApplyLiveTypeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLoadingView = null;
        target.mLoadErrorView = null;
        target.mRecyclerView = null;
    }
}
