/*
 * Drives the profile edit screen as the view side of an EditContract pair. It binds its views from
 * the activity's layout, fills them from DetailConstants via showInitialInfo, and hands taps on
 * the nickname, room-name and address rows to the presenter given through setPresenter. Tapping
 * the avatar row toggles a bottom sheet holding camera, photo-library and cancel buttons. Each
 * open or close fades a dark overlay between alpha 0 and 0.2, and handleOutsideTouch lets the host
 * activity close the sheet when a touch lands outside it. setPresenter must be called before any
 * row is tapped.
 */
package tv.panda.live.detail.activity.mvp.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.detail.R;
import tv.panda.live.detail.data.DetailConstants;
import tv.panda.live.detail.activity.mvp.EditContract;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.util.ClickUtils;

public class DetailEditView implements EditContract.View {
    private Activity activity;
    private EditContract.Presenter presenter;
    private BottomSheetBehavior bottomSheet;

    @BindView(R.id.ll_bottom_sheet)
    View mBottomSheet;
    @BindView(R.id.view_dark)
    View mDarkView;

    @Override
    public void setPresenter(Object presenter) {
        this.presenter = (EditContract.Presenter) presenter;
    }

    /**
     * Binding must come first. It assigns mBottomSheet, which BottomSheetBehavior.from needs. It
     * also installs click listeners, which make the rows clickable, so the nickname row is
     * switched back off afterwards until setNicknameEditable(1) enables it.
     */
    public DetailEditView(Activity activity) {
        this.activity = activity;
        ButterKnife.bind(this, this.activity);
        bottomSheet = BottomSheetBehavior.from(mBottomSheet);
        rl_nickname.setClickable(false);
    }

    @OnClick({R.id.rl_avator, R.id.rl_nickname, R.id.rl_room_name, R.id.rl_address,
            R.id.btn_my_detail_edit_camera, R.id.btn_my_detail_edit_phone_photos,
            R.id.btn_my_detail_edit_cancel})
    @Optional
    public void onClick(View view) {
        // A null view, or a tap inside ClickUtils' fast-click window, is ignored. Otherwise the
        // view is matched by identity against the bound fields.
        if (view == null || ClickUtils.isFastClick()) return;
        if (view == rl_avator) {
            // Any state other than expanded, including dragging or settling, counts as closed
            // here. In that case the tap opens the sheet and dims the overlay from 0 to 0.2.
            if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                animateDarkView(0f,0.2f);
            } else {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                animateDarkView(0.2f,0f);
            }
        } else if (view == rl_nickname) {
            presenter.onNicknameClick();
        } else if (view == rl_roomName) {
            presenter.onRoomNameClick();
        } else if (view == rl_address) {
            presenter.onAddressClick();
        } else if (view == btn_camera) {
            // After the camera or photo-library choice is passed on, the sheet closes and the
            // overlay fades back to 0, the same as for cancel.
            presenter.onCameraClick();
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            animateDarkView(0.2f,0f);
        } else if (view == btn_phone) {
            presenter.onPhoneClick();
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            animateDarkView(0.2f,0f);
        } else if (view == btn_cancel) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            animateDarkView(0.2f,0f);
        }
    }

    @BindView(R.id.sdv_avator)
    SimpleDraweeView sdv_anchorAvator;
    @BindView(R.id.tv_nickname_value)
    AppCompatTextView tv_nickName;
    @BindView(R.id.tv_room_id_value)
    AppCompatTextView tv_roomId;
    @BindView(R.id.tv_room_name_value)
    AppCompatTextView tv_roomName;
    @BindView(R.id.tv_email_value)
    AppCompatTextView tv_email;
    @BindView(R.id.rl_avator)
    RelativeLayout rl_avator;
    @BindView(R.id.rl_nickname)
    RelativeLayout rl_nickname;
    @BindView(R.id.rl_room_name)
    RelativeLayout rl_roomName;
    @BindView(R.id.rl_address)
    RelativeLayout rl_address;
    @BindView(R.id.iv_nickname_more)
    AppCompatImageView iv_nickname_more;
    @BindView(R.id.btn_my_detail_edit_camera)
    AppCompatButton btn_camera;
    @BindView(R.id.btn_my_detail_edit_phone_photos)
    AppCompatButton btn_phone;
    @BindView(R.id.btn_my_detail_edit_cancel)
    AppCompatButton btn_cancel;

    @Override
    public final void showInitialInfo() {
        setAvatar(DetailConstants.avatarUrl);
        setNickname(DetailConstants.nickname);
        setRoomId(DetailConstants.roomId);
        setRoomName(DetailConstants.roomName);
        setEmail(DetailConstants.email);
    }

    @Override
    public final void setAvatar(String url) {
        // A null or empty URL leaves the current avatar in place. ImageLoader.init runs before
        // each load.
        if(!TextUtils.isEmpty(url)) {
            ImageLoader.init();
            ImageLoader.loadResized(sdv_anchorAvator,
                    R.dimen.pl_libdetail_my_detail_icon_width,
                    R.dimen.pl_libdetail_my_detail_icon_height,
                    url);
        }
    }

    @Override
    public final void setNickname(String name) {
        // A null name leaves the previous text; an empty string clears it.
        if(name != null) {
            tv_nickName.setText(name);
        }
    }

    @Override
    public final void setNicknameEditable(int editMode) {
        // Only the value 1 enables editing. Any other value hides the arrow and makes the row
        // ignore taps. INVISIBLE keeps the arrow's space, so the row layout does not shift.
        if(editMode==1){
            iv_nickname_more.setVisibility(View.VISIBLE);
            rl_nickname.setClickable(true);
        }else{
            iv_nickname_more.setVisibility(View.INVISIBLE);
            rl_nickname.setClickable(false);
        }
    }

    @Override
    public final void setRoomId(String roomId) {
        if(roomId != null) {
            tv_roomId.setText(roomId);
        }
    }

    @Override
    public final void setRoomName(String roomName) {
        if(roomName != null) {
            tv_roomName.setText(roomName);
        }
    }

    @Override
    public final void setEmail(String email) {
        // Unlike the other setters, an empty or null email is replaced by a placeholder string
        // instead of being skipped.
        if(!TextUtils.isEmpty(email)){
            tv_email.setText(email);
        } else {
            tv_email.setText(activity.getString(R.string.pl_libdetail_my_detail_default_email_empty));
        }
    }

    /**
     * 如果自己处理了点击, 则由自己消费掉, 返回true
     *
     * @return true 表示已消费
     */
    @Override
    public final boolean handleOutsideTouch(MotionEvent event) {
        // Only an expanded sheet reacts. The touch's raw screen coordinates are compared with the
        // sheet's global visible rectangle. A touch at (10, 10) while the sheet sits at the bottom
        // of the screen closes the sheet and returns true, telling the caller to consume the
        // event.
        if(bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect bound = new Rect();
            mBottomSheet.getGlobalVisibleRect(bound);
            if (!bound.contains((int) event.getRawX(), (int) event.getRawY())) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                animateDarkView(0.2f,0f);
                return true;
            }
        }
        return false;
    }

    private void animateDarkView(float start,float end){
        // Each call starts a new 300 ms animator that writes the interpolated value into the
        // overlay's alpha on every frame, for example from 0.2 down to 0 when closing.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDarkView.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }
}
