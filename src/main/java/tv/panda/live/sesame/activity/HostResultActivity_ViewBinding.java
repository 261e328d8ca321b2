/*
 * Binds HostResultActivity's result image, submit button, result text, loading page and result
 * layout into its fields. Only the button gets a click handler, a DebouncingOnClickListener
 * forwarding to the activity's onClick. The button is also kept privately so unbind can detach
 * that handler. A second unbind throws IllegalStateException.
 */
package tv.panda.live.sesame.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.sesame.R;

public class HostResultActivity_ViewBinding implements Unbinder {
    private HostResultActivity target;

    private View submitView;

    @UiThread
    public HostResultActivity_ViewBinding(HostResultActivity target, View source) {
        this.target = target;

        View view;
        // The result image is cast to the Fresco SimpleDraweeView type, so a layout with a
        // different view type fails at bind time.
        target.mIvResult = Utils.findRequiredViewAsType(source, R.id.iv_sesame_auth_result, "field 'mIvResult'", SimpleDraweeView.class);
        view = Utils.findRequiredView(source, R.id.btn_sesame_auth_result, "field 'mBtnSubmit'");
        target.mBtnSubmit = Utils.castView(view, R.id.btn_sesame_auth_result, "field 'mBtnSubmit'", AppCompatButton.class);
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mTvSesameAuthResult = Utils.findRequiredViewAsType(source, R.id.tv_sesame_auth_result, "field 'mTvSesameAuthResult'", AppCompatTextView.class);
        // The loading page and result layout are kept as plain View, with no type check.
        target.mLoadingPage = Utils.findRequiredView(source, R.id.layout_sesame_submit_loading, "field 'mLoadingPage'");
        target.mLayoutResult = Utils.findRequiredView(source, R.id.layout_sesame_submit_result, "field 'mLayoutResult'");
    }

    @Override
    public void unbind() {
        HostResultActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvResult = null;
        target.mBtnSubmit = null;
        target.mTvSesameAuthResult = null;
        target.mLoadingPage = null;
        target.mLayoutResult = null;

        submitView.setOnClickListener(null);
        submitView = null;
    }
}
