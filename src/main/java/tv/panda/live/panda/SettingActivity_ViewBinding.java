/*
 * Connects SettingActivity's annotated fields and click handler to the inflated layout. The
 * constructor looks up each required view, assigns it to the matching field on the target, and
 * gives the five clickable rows a debouncing listener that forwards to target.onClick. It keeps
 * those rows in its own fields so unbind can detach their listeners. unbind then releases every
 * reference it set.
 */
package tv.panda.live.panda;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind. Setting it to null there is what makes repeated unbind
     * calls harmless.
     */
    private SettingActivity target;
    /**
     * These five views are kept only so unbind can clear their click listeners. The spinners and
     * the switch have no listener set here, so they are not kept.
     */
    private View loginOutView;
    private View aboutUsView;
    private View feedbackView;
    private View managerView;
    private View qqGroupView;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target, View view) {
        this.target = target;
        // findRequiredViewAsType fails with an exception naming the field if the id is missing
        // from the layout or has the wrong type, so layout mismatches surface at bind time.
        target.mSpinnerBitrate = Utils.findRequiredViewAsType(view, R.id.spinner_videobitrate, "field 'mSpinnerBitrate'", Spinner.class);
        target.mSpinnerSize = Utils.findRequiredViewAsType(view, R.id.spinner_videosize, "field 'mSpinnerSize'", Spinner.class);
        target.mSpinnerFps = Utils.findRequiredViewAsType(view, R.id.spinner_videofps, "field 'mSpinnerFps'", Spinner.class);
        // The row is found as a plain View first, because the listener is attached to that view.
        // It is then cast for the typed field.
        View clickView = Utils.findRequiredView(view, R.id.rl_login_out_layout, "field 'mRlLoginOut'");
        target.mRlLoginOut = Utils.castView(clickView, R.id.rl_login_out_layout, "field 'mRlLoginOut'", RelativeLayout.class);
        this.loginOutView = clickView;
        // DebouncingOnClickListener drops clicks that follow another too quickly, and then calls
        // target.onClick with the clicked view. That view is the same object stored in the field,
        // which onClick relies on.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The other four clickable rows repeat the same find, cast, remember and listen steps,
        // each with its own id.
        clickView = Utils.findRequiredView(view, R.id.rl_about_us_layout, "field 'mRlAboutAuLayout'");
        target.mRlAboutAuLayout = Utils.castView(clickView, R.id.rl_about_us_layout, "field 'mRlAboutAuLayout'", RelativeLayout.class);
        this.aboutUsView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        clickView = Utils.findRequiredView(view, R.id.rl_feedback, "field 'mRlFeedback'");
        target.mRlFeedback = Utils.castView(clickView, R.id.rl_feedback, "field 'mRlFeedback'", RelativeLayout.class);
        this.feedbackView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        clickView = Utils.findRequiredView(view, R.id.rl_manager_layout, "field 'mRlManagerLayout'");
        target.mRlManagerLayout = Utils.castView(clickView, R.id.rl_manager_layout, "field 'mRlManagerLayout'", RelativeLayout.class);
        this.managerView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        clickView = Utils.findRequiredView(view, R.id.rl_qq_group_layout, "field 'mRlQQGroupLayout'");
        target.mRlQQGroupLayout = Utils.castView(clickView, R.id.rl_qq_group_layout, "field 'mRlQQGroupLayout'", RelativeLayout.class);
        this.qqGroupView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The switch gets only a field assignment. Its change listener is set later by the
        // activity in initSettings.
        target.mSwitchMirror = Utils.findRequiredViewAsType(view, R.id.switch_mirror, "field 'mSwitchMirror'", Switch.class);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // A second unbind finds target already null and returns at once, so the listener fields
        // below are never dereferenced twice.
        if (target == null) {
            return;
        }
        // Clearing the binding's own reference first keeps a failure later in this method from
        // leaving it half released and then retried.
        this.target = null;
        target.mSpinnerBitrate = null;
        target.mSpinnerSize = null;
        target.mSpinnerFps = null;
        target.mRlLoginOut = null;
        target.mRlAboutAuLayout = null;
        target.mRlFeedback = null;
        target.mRlManagerLayout = null;
        target.mRlQQGroupLayout = null;
        target.mSwitchMirror = null;

        // Removing the listeners breaks their link back to the activity through the captured
        // target, and the views are then released.
        loginOutView.setOnClickListener(null);
        loginOutView = null;
        aboutUsView.setOnClickListener(null);
        aboutUsView = null;
        feedbackView.setOnClickListener(null);
        feedbackView = null;
        managerView.setOnClickListener(null);
        managerView = null;
        qqGroupView.setOnClickListener(null);
        qqGroupView = null;
    }
}
