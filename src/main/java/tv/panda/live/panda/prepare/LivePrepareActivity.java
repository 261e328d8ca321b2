/*
 * The screen before going live. onCreate fills the anchor's name and room id from the session,
 * then starts the presenter's requests. Their answers come back through the callback field and
 * fill the title, nickname and avatar. Each go-live button exists in both forms of the bottom
 * panel, and both ids lead to the same action. The category chosen in TypeListActivity returns
 * through onActivityResult into typeName and typeKey, which the screen-recording start passes on.
 */
package tv.panda.live.panda.prepare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import butterknife.ButterKnife;
import tv.panda.live.biz.bean.BeanModel;
import tv.panda.live.biz.bean.EnterRoomInfo;
import tv.panda.live.panda.R;
import tv.panda.live.panda.SettingActivity;
import tv.panda.live.util.DataStorage;
import tv.panda.live.util.ToastUtil;
import tv.panda.session.AppSession;

/**
 * The live-prepare screen: the anchor, the room title, the category, and the three ways to go live
 * (screen recording, camera, vertical xy live). Its requests run through LivePreparePresenter. The
 * bottom panel has two forms: "hide" while the title is not being edited, "show" while it is.
 */
public class LivePrepareActivity extends FragmentActivity {
    /**
     * The request code for TypeListActivity. onActivityResult acts only on this code, with
     * RESULT_OK and non-null data.
     */
    static final int REQUEST_TYPE = 1;

    SimpleDraweeView mIvHead;
    AppCompatTextView mTvNickName;
    AppCompatTextView mTvRoomId;
    AppCompatTextView mTvSetting;
    AppCompatEditText mRoomName;
    LinearLayout mRlLuPingLayout;
    LinearLayout mRlLuPingLayoutShow;
    LinearLayout mBtnCamera;
    LinearLayout mBtnCameraShow;
    LinearLayout mRlXingYanLayout;
    LinearLayout mRlXingYanLayoutShow;
    RelativeLayout mFlRootLayout;
    LinearLayout mLLSelectType;
    LinearLayout mLLSelectTypeShow;
    LinearLayout mBottomLayout;
    LinearLayout mBottomLayoutShow;
    AppCompatTextView mTvSelectedTypeShow;
    AppCompatTextView mTvSelectedType;
    RelativeLayout mEditParentLayout;

    private LivePreparePresenter presenter;
    /**
     * Empty until a category is chosen. typeName is also handed to TypeListActivity, so that
     * screen can show the current choice above its list.
     */
    private String typeName = "";
    private String typeKey = "";

    /**
     * A failed room-info or bean request changes nothing, so the values taken from the session
     * stay on screen.
     */
    private final LivePreparePresenter.PrepareCallback callback = new LivePreparePresenter.PrepareCallback() {
        @Override
        public void onRoomInfoResult(boolean result, EnterRoomInfo enterRoomInfo, String code, String message) {
            if (result) {
                mRoomName.setText(enterRoomInfo.roomInfo.name);
            }
        }

        @Override
        public void onBeanResult(boolean result, BeanModel beanModel, String code, String message) {
            if (result) {
                mTvNickName.setText(beanModel.nickName);
                mIvHead.setImageURI(beanModel.avatar);
            }
        }

        // On the camera path, a stream address that is found opens the stream screen with true;
        // the xy button makes the same launch with false. Without an address, the server's message
        // is toasted.
        @Override
        public void onRtmpResult(boolean result, String rtmpAdddress, String rtmpPath, String roomId, String code, String message) {
            if (result) {
                presenter.startStreamActivity(true);
            } else {
                ToastUtil.show(getApplicationContext(), message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libpanda_activity_live_prepare);
        ButterKnife.bind(this);
        AppSession.UserInfo user = AppSession.getInstance().getUserInfo();
        mTvNickName.setText(user.nickName);
        mTvRoomId.setText(getString(R.string.pl_libpanda_prepare_room_id, AppSession.getInstance().getRoomId()));
        // The activity is passed both as the context and as the third argument. The requests below
        // only start here; those that carry results for this screen answer later through callback.
        presenter = new LivePreparePresenter(this, callback, this);
        presenter.enterRoom();
        presenter.requestHostInfo();
        presenter.requestShareInfo();
        presenter.requestGiftImageConfig();
        presenter.checkUpdateConf();
        presenter.requestNewAnchorTaskList();
        presenter.requestNewAnchorTaskConfig();
        presenter.ensureGpsEnabled();
    }

    /**
     * The hide and show ids of each button map to the same branch, so the panel's form never
     * changes what a tap does.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_first_head) {
            presenter.openAnchorWeb();
        } else if (id == R.id.tv_first_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.ed_first_room_title || id == R.id.rl_room_title) {
            showEditing(true);
        } else if (id == R.id.rl_first_root_layout) {
            showEditing(false);
        } else if (id == R.id.ll_select_type_hide || id == R.id.ll_select_type_show) {
            startActivityForResult(new Intent(this, TypeListActivity.class).putExtra(TypeListActivity.EXTRA_NAME, typeName), REQUEST_TYPE);
        } else if (id == R.id.rl_first_lu_ping_hide || id == R.id.rl_first_lu_ping_show) {
            // Screen recording starts at once with the chosen category. The camera path first asks
            // for a stream address and goes on in onRtmpResult.
            DataStorage.getInstance().setMode(DataStorage.MODE_SCREEN_RECORD);
            presenter.startLive(typeKey, typeName);
        } else if (id == R.id.btn_first_camera_hide || id == R.id.btn_first_camera_show) {
            DataStorage.getInstance().setMode(DataStorage.MODE_CAMERA);
            presenter.requestStreamAddress();
        } else if (id == R.id.rl_first_xing_yan_hide || id == R.id.rl_first_xing_yan_show) {
            // The xy path sets no mode and asks for no address.
            presenter.startStreamActivity(false);
        }
    }

    /** The title being edited brings up the keyboard and the panel's "show" form; a tap elsewhere takes both away. */
    private void showEditing(boolean editing) {
        // The two panel forms are swapped, so exactly one of them is visible.
        mBottomLayout.setVisibility(editing ? View.GONE : View.VISIBLE);
        mBottomLayoutShow.setVisibility(editing ? View.VISIBLE : View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (editing) {
            mRoomName.requestFocus();
            // Focus is requested first so that the implicit keyboard request targets the title
            // field.
            imm.showSoftInput(mRoomName, InputMethodManager.SHOW_IMPLICIT);
        } else {
            mRoomName.clearFocus();
            imm.hideSoftInputFromWindow(mRoomName.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the previous choice. Both text views get the name, so either
        // panel form shows it.
        if (requestCode == REQUEST_TYPE && resultCode == RESULT_OK && data != null) {
            typeName = data.getStringExtra(TypeListActivity.EXTRA_NAME);
            typeKey = data.getStringExtra(TypeListActivity.EXTRA_TYPE_KEY);
            mTvSelectedType.setText(typeName);
            mTvSelectedTypeShow.setText(typeName);
            AppSession.getInstance().setChannelId(typeKey);
        }
    }
}
