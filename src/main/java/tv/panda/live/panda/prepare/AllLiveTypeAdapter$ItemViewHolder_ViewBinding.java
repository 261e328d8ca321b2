/*
 * Fills the name text, checkbox and root layout fields of an AllLiveTypeAdapter row holder from
 * the inflated item view, throwing IllegalStateException if any id is missing or has another type.
 */
package tv.panda.live.panda.prepare;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import tv.panda.live.panda.R;

public class AllLiveTypeAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private AllLiveTypeAdapter.ItemViewHolder target;

    @UiThread
    public AllLiveTypeAdapter$ItemViewHolder_ViewBinding(AllLiveTypeAdapter.ItemViewHolder target, View source) {
        this.target = target;
        target.tvName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_all_type_title_item, "field 'tvName'", AppCompatTextView.class);
        target.checkBox = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.checkbox_all_type_item, "field 'checkBox'", AppCompatCheckBox.class);
        target.llRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_root_all_type_item, "field 'llRoot'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // unbind here only forgets the holder: the holder's view fields keep their values and no
        // listeners are cleared. A second call still throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
