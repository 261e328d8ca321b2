/*
 * Binds an AnchorDetailRenameRoomActivity to its room-name layout. It fills the input and clear
 * fields from views found by id under the source root, and it routes clicks on the clear icon to
 * the activity's onClick. unbind drops both field references and detaches that listener through
 * the clearView kept here.
 */
package tv.panda.live.detail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.panda.live.detail.R;

public class AnchorDetailRenameRoomActivity_ViewBinding implements Unbinder {
    private AnchorDetailRenameRoomActivity target;

    /**
     * Holds the clear icon apart from the activity's field, so unbind can still detach the
     * listener after target.clear has been nulled.
     */
    private View clearView;

    @UiThread
    public AnchorDetailRenameRoomActivity_ViewBinding(final AnchorDetailRenameRoomActivity target, View source) {
        this.target = target;

        target.input = Utils.findRequiredViewAsType(source, R.id.et_room_name, "field 'input'", AppCompatEditText.class);
        View view = Utils.findRequiredView(source, R.id.iv_clear, "field 'clear'");
        target.clear = Utils.castView(view, R.id.iv_clear, "field 'clear'", AppCompatImageView.class);
        clearView = view;
        // Forwards each click to target.onClick. ButterKnife's debouncing suppresses a second
        // click that arrives before the first one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AnchorDetailRenameRoomActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.input = null;
        target.clear = null;

        clearView.setOnClickListener(null);
        clearView = null;
    }
}
