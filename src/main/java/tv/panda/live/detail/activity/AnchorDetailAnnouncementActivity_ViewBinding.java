/*
 * Wires an AnchorDetailAnnouncementActivity to its layout. The constructor finds the announcement
 * text field and the clear icon by id under the source root and stores them in the activity's
 * input and clear fields. unbind nulls both again; a lookup throws if a view is missing or has
 * another type.
 */
package tv.panda.live.detail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.panda.live.detail.R;

public class AnchorDetailAnnouncementActivity_ViewBinding implements Unbinder {
    private AnchorDetailAnnouncementActivity target;

    @UiThread
    public AnchorDetailAnnouncementActivity_ViewBinding(AnchorDetailAnnouncementActivity target, View source) {
        this.target = target;

        target.input = Utils.findRequiredViewAsType(source, R.id.et_announcement, "field 'input'", AppCompatEditText.class);
        target.clear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'clear'", AppCompatImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AnchorDetailAnnouncementActivity target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.input = null;
        target.clear = null;
    }
}
