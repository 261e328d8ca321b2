/*
 * Binds a DetailEditView to views found under a source root: the bottom-sheet container and dark
 * overlay as plain views, the avatar image, four value texts, four rows, the nickname arrow and
 * three sheet buttons. The four rows and three buttons each get a listener that forwards to
 * DetailEditView.onClick, which tells them apart by comparing the view with these same fields.
 * unbind clears every field and detaches the seven listeners through the view references held
 * here.
 */
package tv.panda.live.detail.activity.mvp.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.detail.R;

public class DetailEditView_ViewBinding implements Unbinder {
    private DetailEditView target;

    /**
     * These seven clickable views are saved separately because unbind nulls the matching
     * DetailEditView fields before it removes their listeners.
     */
    private View rlAvatorView;
    private View rlNicknameView;
    private View rlRoomNameView;
    private View rlAddressView;
    private View btnCameraView;
    private View btnPhoneView;
    private View btnCancelView;

    @UiThread
    public DetailEditView_ViewBinding(final DetailEditView target, View source) {
        this.target = target;

        // findRequiredView throws if the id is absent under source. The sheet and overlay stay
        // plain View, since DetailEditView only uses them for the sheet behavior, their bounds and
        // their alpha.
        target.mBottomSheet = Utils.findRequiredView(source, R.id.ll_bottom_sheet, "field 'mBottomSheet'");
        target.mDarkView = Utils.findRequiredView(source, R.id.view_dark, "field 'mDarkView'");
        target.sdv_anchorAvator = Utils.findRequiredViewAsType(source, R.id.sdv_avator, "field 'sdv_anchorAvator'", SimpleDraweeView.class);
        target.tv_nickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname_value, "field 'tv_nickName'", AppCompatTextView.class);
        target.tv_roomId = Utils.findRequiredViewAsType(source, R.id.tv_room_id_value, "field 'tv_roomId'", AppCompatTextView.class);
        target.tv_roomName = Utils.findRequiredViewAsType(source, R.id.tv_room_name_value, "field 'tv_roomName'", AppCompatTextView.class);
        target.tv_email = Utils.findRequiredViewAsType(source, R.id.tv_email_value, "field 'tv_email'", AppCompatTextView.class);
        // Find and cast are split so the raw view can be stored for unbind and given a listener.
        // castView throws if the view is not a RelativeLayout.
        View view = Utils.findRequiredView(source, R.id.rl_avator, "field 'rl_avator'");
        target.rl_avator = Utils.castView(view, R.id.rl_avator, "field 'rl_avator'", RelativeLayout.class);
        rlAvatorView = view;
        // Setting a listener also makes the row clickable. That is why DetailEditView turns the
        // nickname row back off after binding.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        // The nickname row is wired the same way as the avatar row. Whether its taps reach the
        // presenter then depends on the clickable flag that setNicknameEditable sets.
        view = Utils.findRequiredView(source, R.id.rl_nickname, "field 'rl_nickname'");
        target.rl_nickname = Utils.castView(view, R.id.rl_nickname, "field 'rl_nickname'", RelativeLayout.class);
        rlNicknameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_room_name, "field 'rl_roomName'");
        target.rl_roomName = Utils.castView(view, R.id.rl_room_name, "field 'rl_roomName'", RelativeLayout.class);
        rlRoomNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_address, "field 'rl_address'");
        target.rl_address = Utils.castView(view, R.id.rl_address, "field 'rl_address'", RelativeLayout.class);
        rlAddressView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        // The nickname arrow is bound without a listener; its visibility follows
        // setNicknameEditable.
        target.iv_nickname_more = Utils.findRequiredViewAsType(source, R.id.iv_nickname_more, "field 'iv_nickname_more'", AppCompatImageView.class);
        // The three bottom-sheet buttons use the same find, cast, store and listen sequence as the
        // rows. All of them share the one onClick, which closes the sheet for each.
        view = Utils.findRequiredView(source, R.id.btn_my_detail_edit_camera, "field 'btn_camera'");
        target.btn_camera = Utils.castView(view, R.id.btn_my_detail_edit_camera, "field 'btn_camera'", AppCompatButton.class);
        btnCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_my_detail_edit_phone_photos, "field 'btn_phone'");
        target.btn_phone = Utils.castView(view, R.id.btn_my_detail_edit_phone_photos, "field 'btn_phone'", AppCompatButton.class);
        btnPhoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_my_detail_edit_cancel, "field 'btn_cancel'");
        target.btn_cancel = Utils.castView(view, R.id.btn_my_detail_edit_cancel, "field 'btn_cancel'", AppCompatButton.class);
        btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DetailEditView target = this.target;
        // Clearing target first means a repeated unbind throws here instead of nulling fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments, any DetailEditView method that touches these views would fail.
        // unbind therefore belongs at the end of the view's life.
        target.mBottomSheet = null;
        target.mDarkView = null;
        target.sdv_anchorAvator = null;
        target.tv_nickName = null;
        target.tv_roomId = null;
        target.tv_roomName = null;
        target.tv_email = null;
        target.rl_avator = null;
        target.rl_nickname = null;
        target.rl_roomName = null;
        target.rl_address = null;
        target.iv_nickname_more = null;
        target.btn_camera = null;
        target.btn_phone = null;
        target.btn_cancel = null;

        // Listener removal works on the copies held in this object, so the fields nulled above do
        // not affect it.
        rlAvatorView.setOnClickListener(null);
        rlAvatorView = null;
        rlNicknameView.setOnClickListener(null);
        rlNicknameView = null;
        rlRoomNameView.setOnClickListener(null);
        rlRoomNameView = null;
        rlAddressView.setOnClickListener(null);
        rlAddressView = null;
        btnCameraView.setOnClickListener(null);
        btnCameraView = null;
        btnPhoneView.setOnClickListener(null);
        btnPhoneView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
    }
}
