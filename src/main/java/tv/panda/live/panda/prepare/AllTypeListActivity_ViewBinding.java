/*
 * Binds the required RecyclerView of AllTypeListActivity from its content view, throwing
 * IllegalStateException if the id is missing or is not a RecyclerView.
 */
package tv.panda.live.panda.prepare;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import tv.panda.live.panda.R;

public class AllTypeListActivity_ViewBinding implements Unbinder {
    private AllTypeListActivity target;

    @UiThread
    public AllTypeListActivity_ViewBinding(AllTypeListActivity target, View source) {
        this.target = target;
        target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv_all_type_list, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // Only the binding's reference is cleared; the activity's mRecyclerView keeps its value.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
