/*
 * Binds the single check box of an ApplyLiveTypeAdapter row into its view holder. unbind clears
 * the holder reference and the field, and throws IllegalStateException if the binding was already
 * cleared.
 */
package tv.panda.live.sesame.adpter;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.panda.live.sesame.R;

public class ApplyLiveTypeAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private ApplyLiveTypeAdapter.ItemViewHolder target;

    @UiThread
    public ApplyLiveTypeAdapter$ItemViewHolder_ViewBinding(ApplyLiveTypeAdapter.ItemViewHolder target, View source) {
        this.target = target;

        // A missing or differently typed check box fails when the holder is created, with the
        // field name in the error.
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox_apply_live_type_item, "field 'checkBox'", AppCompatCheckBox.class);
    }

    @Override
    public void unbind() {
        ApplyLiveTypeAdapter.ItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkBox = null;
    }
}
