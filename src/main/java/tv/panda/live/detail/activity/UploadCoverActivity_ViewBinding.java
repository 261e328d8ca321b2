/*
 * Connects an UploadCoverActivity to its cover-upload layout. The constructor pulls eight views
 * from the source root by id into the activity's fields. For the select, reselect and confirm
 * buttons it also installs a click listener that forwards to the activity's single onClick, so
 * that method must tell the buttons apart by the view it receives. unbind nulls all eight fields
 * and then removes the three listeners through the views saved in this object.
 */
package tv.panda.live.detail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.detail.R;

public class UploadCoverActivity_ViewBinding implements Unbinder {
    private UploadCoverActivity target;

    /**
     * These copies of the three clickable buttons are kept here because the activity's fields are
     * cleared before unbind removes the listeners.
     */
    private View btnSelectorView;
    private View btnReelectView;
    private View btnConfirmView;

    @UiThread
    public UploadCoverActivity_ViewBinding(final UploadCoverActivity target, View source) {
        this.target = target;

        target.mRootRl = Utils.findRequiredViewAsType(source, R.id.rl_upload_cover_root, "field 'mRootRl'", RelativeLayout.class);
        target.mSdvCover = Utils.findRequiredViewAsType(source, R.id.sdv_cover, "field 'mSdvCover'", SimpleDraweeView.class);
        // The description names both the field and the onClick method, so a failed lookup reports
        // what depended on this id. The same local variable is reused for the next two buttons.
        View view = Utils.findRequiredView(source, R.id.btn_cover_selector_picture, "field 'mBtnSelector' and method 'onClick'");
        target.mBtnSelector = Utils.castView(view, R.id.btn_cover_selector_picture, "field 'mBtnSelector'", Button.class);
        btnSelectorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        // Reselect uses the same find, cast, store and listen sequence as the select button.
        // Because it forwards to the same onClick, the activity distinguishes the two by view
        // identity.
        view = Utils.findRequiredView(source, R.id.btn_cover_reelect_picture, "field 'mBtnReelect' and method 'onClick'");
        target.mBtnReelect = Utils.castView(view, R.id.btn_cover_reelect_picture, "field 'mBtnReelect'", Button.class);
        btnReelectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cover_confirm, "field 'mBtnConfirm' and method 'onClick'");
        target.mBtnConfirm = Utils.castView(view, R.id.btn_cover_confirm, "field 'mBtnConfirm'", Button.class);
        btnConfirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        // The audit button, the translucent overlay and the audit result text get no listener;
        // they are only exposed to the activity as fields.
        target.mBtnAudit = Utils.findRequiredViewAsType(source, R.id.btn_cover_audit, "field 'mBtnAudit'", Button.class);
        target.mIvTranslucent = Utils.findRequiredViewAsType(source, R.id.iv_cover_translucent, "field 'mIvTranslucent'", ImageView.class);
        target.mTvAuditResult = Utils.findRequiredViewAsType(source, R.id.tv_cover_audit_result, "field 'mTvAuditResult'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UploadCoverActivity target = this.target;
        // Clearing target right after this check makes any later unbind throw instead of touching
        // views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootRl = null;
        target.mSdvCover = null;
        target.mBtnSelector = null;
        target.mBtnReelect = null;
        target.mBtnConfirm = null;
        target.mBtnAudit = null;
        target.mIvTranslucent = null;
        target.mTvAuditResult = null;

        // Passing null removes the forwarding listener, so the released views no longer hold a
        // reference to the activity through it.
        btnSelectorView.setOnClickListener(null);
        btnSelectorView = null;
        btnReelectView.setOnClickListener(null);
        btnReelectView = null;
        btnConfirmView.setOnClickListener(null);
        btnConfirmView = null;
    }
}
