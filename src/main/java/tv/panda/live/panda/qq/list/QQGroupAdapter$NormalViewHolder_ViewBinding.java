/*
 * Fills the three view fields of a QQGroupAdapter.NormalViewHolder from a row view.
 * ButterKnife.bind in the holder's constructor runs it for each created row. Every lookup is
 * required, so a row layout missing one of these ids fails while the holder is being built.
 */
package tv.panda.live.panda.qq.list;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.panda.live.panda.R;

public class QQGroupAdapter$NormalViewHolder_ViewBinding implements Unbinder {
    private QQGroupAdapter.NormalViewHolder target;

    @UiThread
    public QQGroupAdapter$NormalViewHolder_ViewBinding(QQGroupAdapter.NormalViewHolder target, View source) {
        // unbind later clears only this reference; the row's views stay assigned on the holder.
        this.target = target;
        target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_qq_g_number, "field 'tvNumber'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_qq_g_name, "field 'tvName'", TextView.class);
        target.rlRootLayout = Utils.findRequiredViewAsType(source, R.id.rl_qq_item_root_layout, "field 'rlRootLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
