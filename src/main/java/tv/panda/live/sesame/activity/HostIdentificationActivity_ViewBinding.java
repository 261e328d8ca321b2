/*
 * Binds the views of HostIdentificationActivity: a submit button, two edit texts, a category text
 * and a category layout. The submit button and the category layout also send clicks through a
 * DebouncingOnClickListener to the activity's shared onClick. Both clickable views are kept
 * privately so unbind can remove their listeners. unbind nulls the target first, then the five
 * fields, then the listeners; a second call throws IllegalStateException.
 */
package tv.panda.live.sesame.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.panda.live.sesame.R;

public class HostIdentificationActivity_ViewBinding implements Unbinder {
    private HostIdentificationActivity target;

    /**
     * Only the two clickable views are held here; the other bound views have no listener to
     * detach.
     */
    private View submitView;
    private View categoryLayoutView;

    @UiThread
    public HostIdentificationActivity_ViewBinding(HostIdentificationActivity target, View source) {
        this.target = target;

        View view;
        // The required lookup makes a missing submit button fail at bind time, with the field name
        // in the error.
        view = Utils.findRequiredView(source, R.id.btn_auth_input_submit, "field 'mBtnSubmit'");
        target.mBtnSubmit = Utils.castView(view, R.id.btn_auth_input_submit, "field 'mBtnSubmit'", AppCompatButton.class);
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The edit texts and category text are bound only as typed fields, with no click handling.
        target.mEdCardId = Utils.findRequiredViewAsType(source, R.id.ed_auth_input_card_id, "field 'mEdCardId'", AppCompatEditText.class);
        target.mEdName = Utils.findRequiredViewAsType(source, R.id.ed_auth_input_name, "field 'mEdName'", AppCompatEditText.class);
        target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category_text_content, "field 'mTvCategory'", AppCompatTextView.class);
        // The category layout is both a typed field and a click source routed to the same onClick
        // as the submit button.
        view = Utils.findRequiredView(source, R.id.rl_auth_category_layout, "field 'mRlCategoryLayout'");
        target.mRlCategoryLayout = Utils.castView(view, R.id.rl_auth_category_layout, "field 'mRlCategoryLayout'", RelativeLayout.class);
        categoryLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        HostIdentificationActivity target = this.target;
        // A repeated unbind stops here, because the target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnSubmit = null;
        target.mEdCardId = null;
        target.mEdName = null;
        target.mTvCategory = null;
        target.mRlCategoryLayout = null;

        submitView.setOnClickListener(null);
        submitView = null;
        categoryLayoutView.setOnClickListener(null);
        categoryLayoutView = null;
    }
}
