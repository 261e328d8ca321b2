/*
 * Binds the prepare screen's views to fields on a LivePrepareActivity and routes their clicks to
 * it. The constructor looks up each view by id under the given root, casts it to the field's type
 * and assigns it on the target. Clickable views also get a debounced listener that calls
 * target.onClick with the clicked view, and each is kept in a field of this class. Bindings
 * without a listener are assigned only. unbind only clears the stored target and fails if the
 * bindings were already cleared.
 */
package tv.panda.live.panda.prepare;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.panda.R;

public class LivePrepareActivity_ViewBinding implements Unbinder {
    private LivePrepareActivity target;

    /**
     * One field per view that received a click listener, each set once in the constructor. Views
     * bound without a listener are not kept here.
     */
    private View viewIvFirstHead;
    private View viewTvFirstSetting;
    private View viewEdFirstRoomTitle;
    private View viewRlFirstLuPingHide;
    private View viewRlFirstLuPingShow;
    private View viewBtnFirstCameraHide;
    private View viewBtnFirstCameraShow;
    private View viewRlFirstXingYanHide;
    private View viewRlFirstXingYanShow;
    private View viewRlFirstRootLayout;
    private View viewLlSelectTypeHide;
    private View viewLlSelectTypeShow;
    private View viewRlRoomTitle;

    /**
     * Must run on the UI thread after the activity's layout exists under source, because every
     * lookup here is required and the constructor stops at the first missing or mistyped view.
     */
    @UiThread
    public LivePrepareActivity_ViewBinding(final LivePrepareActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent under source, and castView throws if the
        // view is not a SimpleDraweeView; the quoted field name is only used in those error
        // messages.
        view = Utils.findRequiredView(source, R.id.iv_first_head, "field 'mIvHead'");
        target.mIvHead = Utils.castView(view, R.id.iv_first_head, "field 'mIvHead'", SimpleDraweeView.class);
        viewIvFirstHead = view;
        // The debouncing base class drops rapid repeat clicks before doClick runs, so a quick
        // double tap reaches the activity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every bound view forwards to the same onClick, so the activity tells the views
                // apart by the view passed in.
                target.onClick(v);
            }
        });
        // findRequiredViewAsType does the lookup and cast in one call; it is used for views that
        // need no click listener and are not kept in this class.
        target.mTvNickName = Utils.findRequiredViewAsType(source, R.id.tv_first_nick_name, "field 'mTvNickName'", AppCompatTextView.class);
        target.mTvRoomId = Utils.findRequiredViewAsType(source, R.id.tv_room_id, "field 'mTvRoomId'", AppCompatTextView.class);
        view = Utils.findRequiredView(source, R.id.tv_first_setting, "field 'mTvSetting'");
        target.mTvSetting = Utils.castView(view, R.id.tv_first_setting, "field 'mTvSetting'", AppCompatTextView.class);
        viewTvFirstSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The room title edit text gets a click listener as well, so taps on it also reach
        // onClick.
        view = Utils.findRequiredView(source, R.id.ed_first_room_title, "field 'mRoomName'");
        target.mRoomName = Utils.castView(view, R.id.ed_first_room_title, "field 'mRoomName'", AppCompatEditText.class);
        viewEdFirstRoomTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The layout holds paired hide and show versions of the screen-record, camera, xing-yan
        // and type-select controls; each copy of a pair is bound to its own field and listener.
        view = Utils.findRequiredView(source, R.id.rl_first_lu_ping_hide, "field 'mRlLuPingLayout'");
        target.mRlLuPingLayout = Utils.castView(view, R.id.rl_first_lu_ping_hide, "field 'mRlLuPingLayout'", LinearLayout.class);
        viewRlFirstLuPingHide = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_first_lu_ping_show, "field 'mRlLuPingLayoutShow'");
        target.mRlLuPingLayoutShow = Utils.castView(view, R.id.rl_first_lu_ping_show, "field 'mRlLuPingLayoutShow'", LinearLayout.class);
        viewRlFirstLuPingShow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_first_camera_hide, "field 'mBtnCamera'");
        target.mBtnCamera = Utils.castView(view, R.id.btn_first_camera_hide, "field 'mBtnCamera'", LinearLayout.class);
        viewBtnFirstCameraHide = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_first_camera_show, "field 'mBtnCameraShow'");
        target.mBtnCameraShow = Utils.castView(view, R.id.btn_first_camera_show, "field 'mBtnCameraShow'", LinearLayout.class);
        viewBtnFirstCameraShow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_first_xing_yan_hide, "field 'mRlXingYanLayout'");
        target.mRlXingYanLayout = Utils.castView(view, R.id.rl_first_xing_yan_hide, "field 'mRlXingYanLayout'", LinearLayout.class);
        viewRlFirstXingYanHide = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_first_xing_yan_show, "field 'mRlXingYanLayoutShow'");
        target.mRlXingYanLayoutShow = Utils.castView(view, R.id.rl_first_xing_yan_show, "field 'mRlXingYanLayoutShow'", LinearLayout.class);
        viewRlFirstXingYanShow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The root layout is clickable too, so taps outside the other bound controls still reach
        // onClick with the root as the view.
        view = Utils.findRequiredView(source, R.id.rl_first_root_layout, "field 'mFlRootLayout'");
        target.mFlRootLayout = Utils.castView(view, R.id.rl_first_root_layout, "field 'mFlRootLayout'", RelativeLayout.class);
        viewRlFirstRootLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_select_type_hide, "field 'mLLSelectType'");
        target.mLLSelectType = Utils.castView(view, R.id.ll_select_type_hide, "field 'mLLSelectType'", LinearLayout.class);
        viewLlSelectTypeHide = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_select_type_show, "field 'mLLSelectTypeShow'");
        target.mLLSelectTypeShow = Utils.castView(view, R.id.ll_select_type_show, "field 'mLLSelectTypeShow'", LinearLayout.class);
        viewLlSelectTypeShow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The bottom layouts and the selected-type labels come in the same hide and show pairs but
        // are bound without listeners.
        target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.rl_bottom_layout_hide, "field 'mBottomLayout'", LinearLayout.class);
        target.mBottomLayoutShow = Utils.findRequiredViewAsType(source, R.id.rl_bottom_layout_show, "field 'mBottomLayoutShow'", LinearLayout.class);
        target.mTvSelectedTypeShow = Utils.findRequiredViewAsType(source, R.id.tv_type_selected_show, "field 'mTvSelectedTypeShow'", AppCompatTextView.class);
        target.mTvSelectedType = Utils.findRequiredViewAsType(source, R.id.tv_type_selected_hide, "field 'mTvSelectedType'", AppCompatTextView.class);
        // The room title's parent layout is clickable in addition to the edit text inside it.
        view = Utils.findRequiredView(source, R.id.rl_room_title, "field 'mEditParentLayout'");
        target.mEditParentLayout = Utils.castView(view, R.id.rl_room_title, "field 'mEditParentLayout'", RelativeLayout.class);
        viewRlRoomTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * The views and listeners stay attached after unbinding; only the target reference is
     * released.
     */
    @Override
    public void unbind() {
        // A second unbind call throws instead of passing silently, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
