/*
 * Binds the two required orientation options of PrepareOritationDialog and sends their clicks
 * through a debouncing listener to the dialog's onClick. The raw views are kept in private fields
 * so unbind can detach the listeners after the dialog's fields are cleared. unbind may run once
 * only.
 */
package tv.panda.live.panda.dialog;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;

import tv.panda.live.panda.R;

public class PrepareOritationDialog_ViewBinding implements Unbinder {
    private PrepareOritationDialog target;
    private View viewHorizontal;
    private View viewVertical;

    @UiThread
    public PrepareOritationDialog_ViewBinding(final PrepareOritationDialog target, View source) {
        this.target = target;
        // The description names both the field and the click method, so a missing id reports what
        // depends on it; castView then fails with IllegalStateException if the view is not an
        // AppCompatTextView.
        View view = butterknife.internal.Utils.findRequiredView(source, R.id.pl_libpanda_horizontal, "field 'tvHorizontal' and method 'onClick'");
        target.tvHorizontal = butterknife.internal.Utils.castView(view, R.id.pl_libpanda_horizontal, "field 'tvHorizontal'", AppCompatTextView.class);
        viewHorizontal = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.pl_libpanda_vertical, "field 'tvVertical' and method 'onClick'");
        target.tvVertical = butterknife.internal.Utils.castView(view, R.id.pl_libpanda_vertical, "field 'tvVertical'", AppCompatTextView.class);
        viewVertical = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        PrepareOritationDialog target = this.target;
        // target is read and nulled before anything else, so a second unbind throws
        // IllegalStateException instead of calling setOnClickListener on already-nulled views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvHorizontal = null;
        target.tvVertical = null;
        viewHorizontal.setOnClickListener(null);
        viewHorizontal = null;
        viewVertical.setOnClickListener(null);
        viewVertical = null;
    }
}
