/*
 * Connects the settings screen's views to SettingActivity fields and sends clicks from ten rows to
 * the activity's single onClick handler. The constructor runs on the UI thread against the
 * inflated content view. For each id it finds the view in source and stores the typed view on the
 * target. For clickable rows it also keeps the raw view in a private field, so unbind can detach
 * the listener later. Eight clickable rows are required, and two (logout and customer-service
 * contact) are optional; unbind reverses the work once, and a second call throws.
 */
package tv.panda.live.panda.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;

import tv.panda.live.panda.R;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Activity that receives the views; unbind sets it to null, which is how a repeated unbind is
     * detected.
     */
    private SettingActivity target;

    /**
     * Click-bound views are held here, apart from the target's fields, so unbind can still clear
     * their listeners after the target's references are nulled.
     */
    private View viewAboutUs;

    private View viewFeedback;

    private View viewNetworkCheck;

    private View viewManager;

    private View viewBadgeSetting;

    private View viewQqGroup;

    private View viewVersionUpdate;

    private View viewCover;

    /**
     * The logout and contact fields stay null when the layout lacks those ids, so unbind checks
     * them before use.
     */
    private View viewLogout;

    private View viewContactCustomerServer;

    @UiThread
    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException naming the field when the id is
        // missing or the view has another type, so a layout without any of these ids aborts
        // binding.
        target.mSpinnerBitrate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.spinner_videobitrate, "field 'mSpinnerBitrate'", Spinner.class);
        target.mSpinnerSize = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.spinner_videosize, "field 'mSpinnerSize'", Spinner.class);
        target.mSpinnerFps = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.spinner_videofps, "field 'mSpinnerFps'", Spinner.class);
        // The logout layout is bound as a field only; no click listener is attached to it here, so
        // taps on it do not reach onClick through this binding.
        target.mRlLoginOut = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_login_out_layout, "field 'mRlLoginOut'", RelativeLayout.class);
        // Clickable rows use findRequiredView and then castView instead of one call, because the
        // untyped view is also needed for the listener field; the same local variable is reused
        // for every later row.
        View view = butterknife.internal.Utils.findRequiredView(source, R.id.rl_about_us_layout, "field 'mRlAboutAuLayout'");
        target.mRlAboutAuLayout = butterknife.internal.Utils.castView(view, R.id.rl_about_us_layout, "field 'mRlAboutAuLayout'", RelativeLayout.class);
        viewAboutUs = view;
        // DebouncingOnClickListener drops a second click that arrives before the first has been
        // handled on the main thread. Every row passes the clicked view to the same
        // target.onClick, which can only tell rows apart through v.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.rl_feedback, "field 'mRlFeedback'");
        target.mRlFeedback = butterknife.internal.Utils.castView(view, R.id.rl_feedback, "field 'mRlFeedback'", RelativeLayout.class);
        viewFeedback = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.pl_libpanda_network_check, "field 'mRlNetworkCheck'");
        target.mRlNetworkCheck = butterknife.internal.Utils.castView(view, R.id.pl_libpanda_network_check, "field 'mRlNetworkCheck'", RelativeLayout.class);
        viewNetworkCheck = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.rl_manager_layout, "field 'mRlManagerLayout'");
        target.mRlManagerLayout = butterknife.internal.Utils.castView(view, R.id.rl_manager_layout, "field 'mRlManagerLayout'", RelativeLayout.class);
        viewManager = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.rl_badge_setting_layout, "field 'mRlBadgeSettingLayout'");
        target.mRlBadgeSettingLayout = butterknife.internal.Utils.castView(view, R.id.rl_badge_setting_layout, "field 'mRlBadgeSettingLayout'", RelativeLayout.class);
        viewBadgeSetting = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTvAnchorBadgeStatus = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_anchor_badge_status, "field 'mTvAnchorBadgeStatus'", TextView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.rl_qq_group_layout, "field 'mRlQQGroupLayout'");
        target.mRlQQGroupLayout = butterknife.internal.Utils.castView(view, R.id.rl_qq_group_layout, "field 'mRlQQGroupLayout'", RelativeLayout.class);
        viewQqGroup = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        // The three switches are stored as fields only; this binding attaches no listener to them.
        target.mSwitchSticker = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.switch_sticker, "field 'mSwitchSticker'", Switch.class);
        target.mSwitchFloat = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.switch_float, "field 'mSwitchFloat'", Switch.class);
        target.mSwitchGPS = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.switch_gps, "field 'mSwitchGPS'", Switch.class);
        // The version-update row is stored as a plain View, so no cast is done and any view type
        // with this id is accepted.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.pl_libpanda_version_update, "field 'mVersionUpdate'");
        target.mVersionUpdate = view;
        viewVersionUpdate = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTvVersionUpdateTip = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_setting_version_udpate_tip, "field 'mTvVersionUpdateTip'", TextView.class);
        target.mIvVersionUpdateAllow = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_setting_version_update_arrow, "field 'mIvVersionUpdateAllow'", ImageView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.rl_cover_layout, "field 'mRlCoverLayout'");
        target.mRlCoverLayout = butterknife.internal.Utils.castView(view, R.id.rl_cover_layout, "field 'mRlCoverLayout'", RelativeLayout.class);
        viewCover = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTvConverState = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_cover_state, "field 'mTvConverState'", TextView.class);
        // Optional views: only present in some layouts
        view = source.findViewById(R.id.tv_setting_logout);
        if (view != null) {
            viewLogout = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public final void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.rl_setting_contact_customer_server);
        if (view != null) {
            viewContactCustomerServer = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public final void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
    }

    @Override
    public void unbind() {
        // Reading target into a local and nulling the field first makes a second unbind fail fast
        // with IllegalStateException instead of touching already-cleared views.
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields drops its references to the view hierarchy; activity code
        // that runs after unbind sees null in all of them.
        target.mSpinnerBitrate = null;
        target.mSpinnerSize = null;
        target.mSpinnerFps = null;
        target.mRlLoginOut = null;
        target.mRlAboutAuLayout = null;
        target.mRlFeedback = null;
        target.mRlNetworkCheck = null;
        target.mRlManagerLayout = null;
        target.mRlBadgeSettingLayout = null;
        target.mTvAnchorBadgeStatus = null;
        target.mRlQQGroupLayout = null;
        target.mSwitchSticker = null;
        target.mSwitchFloat = null;
        target.mSwitchGPS = null;
        target.mVersionUpdate = null;
        target.mTvVersionUpdateTip = null;
        target.mIvVersionUpdateAllow = null;
        target.mRlCoverLayout = null;
        target.mTvConverState = null;

        // These eight fields are non-null after the constructor succeeds, so they are cleared
        // without checks; only the two optional rows below need a null guard.
        viewAboutUs.setOnClickListener(null);
        viewAboutUs = null;
        viewFeedback.setOnClickListener(null);
        viewFeedback = null;
        viewNetworkCheck.setOnClickListener(null);
        viewNetworkCheck = null;
        viewManager.setOnClickListener(null);
        viewManager = null;
        viewBadgeSetting.setOnClickListener(null);
        viewBadgeSetting = null;
        viewQqGroup.setOnClickListener(null);
        viewQqGroup = null;
        viewVersionUpdate.setOnClickListener(null);
        viewVersionUpdate = null;
        viewCover.setOnClickListener(null);
        viewCover = null;
        if (viewLogout != null) {
            viewLogout.setOnClickListener(null);
            viewLogout = null;
        }
        if (viewContactCustomerServer != null) {
            viewContactCustomerServer.setOnClickListener(null);
            viewContactCustomerServer = null;
        }
    }

}
