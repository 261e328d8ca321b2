/*
 * Connects views from the add-QQ-group layout to fields of AddQQGroupActivity, and sends clicks
 * from five of those views to the activity's single onClick(View). The activity must tell the
 * clicks apart by the view it receives. The constructor finds each view under source by id and
 * fails if a required view is missing or has the wrong type. It also keeps the clickable views in
 * its own fields. unbind only drops the activity reference.
 */
package tv.panda.live.panda.qq.add;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.panda.R;

public class AddQQGroupActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; unbind uses null here to detect a repeated
     * call.
     */
    private AddQQGroupActivity target;
    /**
     * This field and the four below hold the same view objects as the matching activity fields,
     * stored as plain View.
     */
    private View rlEdQqGNameView;
    private View rlEdQqGNumberView;
    private View rlEdQqGLinkView;
    private View tvEdQqGAddTipView;
    private View btnQqAddSaveView;

    @UiThread
    public AddQQGroupActivity_ViewBinding(AddQQGroupActivity target, View source) {
        this.target = target;
        // These three text views are only assigned; they get no listener.
        target.tvQQName = Utils.findRequiredViewAsType(source, R.id.tv_ed_qq_g_name, "field 'tvQQName'", TextView.class);
        target.tvQQNumber = Utils.findRequiredViewAsType(source, R.id.tv_ed_qq_g_number, "field 'tvQQNumber'", TextView.class);
        target.tvQQLink = Utils.findRequiredViewAsType(source, R.id.tv_ed_qq_g_link, "field 'tvQQLink'", TextView.class);
        // The lookup and the cast are separate steps so that the untyped view can also receive a
        // listener and be stored in rlEdQqGNameView. A missing id fails at the lookup step, and a
        // wrong widget type fails at the cast step.
        View view = Utils.findRequiredView(source, R.id.rl_ed_qq_g_name, "field 'rlEdQqGName'");
        target.rlEdQqGName = Utils.castView(view, R.id.rl_ed_qq_g_name, "field 'rlEdQqGName'", RelativeLayout.class);
        rlEdQqGNameView = view;
        // A debouncing listener drops a repeat click that arrives before the previous click has
        // finished being handled. This keeps a fast double tap from reaching onClick twice.
        rlEdQqGNameView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_ed_qq_g_number, "field 'rlEdQqGNumber'");
        target.rlEdQqGNumber = Utils.castView(view, R.id.rl_ed_qq_g_number, "field 'rlEdQqGNumber'", RelativeLayout.class);
        rlEdQqGNumberView = view;
        rlEdQqGNumberView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_ed_qq_g_link, "field 'rlEdQqGLink'");
        target.rlEdQqGLink = Utils.castView(view, R.id.rl_ed_qq_g_link, "field 'rlEdQqGLink'", RelativeLayout.class);
        rlEdQqGLinkView = view;
        rlEdQqGLinkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_ed_qq_g_add_tip, "field 'tvEdQqGAddTip'");
        target.tvEdQqGAddTip = Utils.castView(view, R.id.tv_ed_qq_g_add_tip, "field 'tvEdQqGAddTip'", TextView.class);
        tvEdQqGAddTipView = view;
        tvEdQqGAddTipView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_qq_add_save, "field 'btnQqAddSave'");
        target.btnQqAddSave = Utils.castView(view, R.id.btn_qq_add_save, "field 'btnQqAddSave'", Button.class);
        btnQqAddSaveView = view;
        btnQqAddSaveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        // The image is only assigned and gets no click listener.
        target.mIvQQRight = Utils.findRequiredViewAsType(source, R.id.iv_ed_qq_g_number, "field 'mIvQQRight'", SimpleDraweeView.class);
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first call has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
