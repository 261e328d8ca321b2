/*
 * Binds views for ApplyHostActivity in the ButterKnife style. The constructor finds three required
 * text views in the source view, casts them into the activity's fields, and sends each one's
 * clicks through a DebouncingOnClickListener to the activity's single onClick. The clicked views
 * are also kept in private fields so that unbind can detach their listeners. Only one unbind
 * works: it clears the target first, then the activity's fields and the listeners, and a second
 * call throws IllegalStateException.
 */
package tv.panda.live.sesame.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.panda.live.sesame.R;

public class ApplyHostActivity_ViewBinding implements Unbinder {
    private ApplyHostActivity target;

    /**
     * Held only so unbind can remove the click listener without going through the activity's
     * fields.
     */
    private View newAuthView;
    private View oldAuthView;
    private View readDocView;

    @UiThread
    public ApplyHostActivity_ViewBinding(ApplyHostActivity target, View source) {
        this.target = target;

        View view;
        // The quoted description names the field in the error ButterKnife raises when the id is
        // absent or the view has another type.
        view = Utils.findRequiredView(source, R.id.tv_new_authenticate, "field 'mTvNewAuth'");
        target.mTvNewAuth = Utils.castView(view, R.id.tv_new_authenticate, "field 'mTvNewAuth'", AppCompatTextView.class);
        newAuthView = view;
        // All three views share the activity's onClick, which has to tell them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_old_authenticate, "field 'mTvOldAuth'");
        target.mTvOldAuth = Utils.castView(view, R.id.tv_old_authenticate, "field 'mTvOldAuth'", AppCompatTextView.class);
        oldAuthView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_read_document, "field 'mTvReadDoc'");
        target.mTvReadDoc = Utils.castView(view, R.id.tv_read_document, "field 'mTvReadDoc'", AppCompatTextView.class);
        readDocView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ApplyHostActivity target = this.target;
        // The target is cleared before anything else, so a repeated unbind fails here instead of
        // touching nulled fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvNewAuth = null;
        target.mTvOldAuth = null;
        target.mTvReadDoc = null;

        newAuthView.setOnClickListener(null);
        newAuthView = null;
        oldAuthView.setOnClickListener(null);
        oldAuthView = null;
        readDocView.setOnClickListener(null);
        readDocView = null;
    }
}
