/*
 * The activity is the streamer's home screen before going live. It shows the avatar and name
 * cached in the session and loads room info from the server. From there the user can rename the
 * room, pick a category, choose orientation, stream type and version, and start camera or screen
 * live. Room info arrives asynchronously: enterRoom fills the name field and category, and that
 * callback fetches the category lists that wire the category spinner, so renaming and category
 * changes only work after both replies. Orientation, stream type and version choices are written
 * to LiveSettings, which startLive reads to decide which screen to open. Fields such as
 * selectedCategoryIndex, pendingCategoryIndex and isRenaming carry state from a server request to
 * its callback.
 */
package tv.panda.live.panda.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.panda.live.log.LogUtils;
import tv.panda.live.biz.account.LiveSessionManager;
import tv.panda.live.biz.account.RoomNameApi;
import tv.panda.live.biz.LiveRoomUtils;
import tv.panda.live.biz.bean.RoomInfoResponse;
import tv.panda.live.biz.bean.room.RoomInfo;
import tv.panda.live.biz.api.LiveApi;
import tv.panda.live.detail.activity.DetailActivity;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.panda.FeedbackActivity;
import tv.panda.live.panda.R;
import tv.panda.live.panda.SettingActivity;
import tv.panda.live.panda.giftrank.GiftListBoardActivity;
import tv.panda.live.panda.pili.CameraActivity3;
import tv.panda.live.panda.screenrecord.PandaScreenService;
import tv.panda.live.panda.screenrecord.RecordScreenWrapper;
import tv.panda.live.panda.screenrecord.activity.ScreenRecordActivity;
import tv.panda.live.router.LiveRouter;
import tv.panda.live.res.LevelConfigManager;
import tv.panda.live.upgrade.UpgradeService;
import tv.panda.live.upgrade.UpdateChecker;
import tv.panda.live.util.ClickUtils;
import tv.panda.live.util.CommonUtils;
import tv.panda.live.util.LiveSettings;
import tv.panda.live.util.LiveStateManager;
import tv.panda.live.util.DeviceUtil;

/**
 * The route path lets the router open this screen by path instead of by class reference.
 */
@Route(path = "/live_panda/home")
public class HomeActivity extends Activity implements View.OnClickListener {
    /**
     * Tag for the lifecycle log lines written in onCreate, onResume and onPause.
     */
    private final String TAG = "HomeActivity";
    /**
     * Used for colour and drawable lookups in the UI update methods; onCreate sets it before
     * initViews, which calls updateOrientationUi and updateStreamTypeUi straight away.
     */
    private Context appContext;

    private SimpleDraweeView avatarView;
    private TextView anchorNameView;
    private Button startCameraButton;
    private EditText roomNameEdit;
    /**
     * Room name the server is known to hold: a rename is sent only when the edited text differs
     * from it, invalid input is reset to it, and only a successful rename replaces it.
     */
    private String originalRoomName;
    /**
     * Text of the rename request in flight; on success it is copied into originalRoomName and
     * cleared to empty, on failure it is left as it was.
     */
    private String pendingRoomName;
    private LinearLayout giftBoardEnterLayout;

    private Spinner versionSpinner = null;
    private Spinner categorySpinner = null;
    /**
     * True while a rename request is out; the focus listener ignores all focus changes meanwhile,
     * so a second request cannot start before the first one answers.
     */
    private boolean isRenaming = false;
    /**
     * Display names and ids form parallel lists: the same index gives a category's name here and
     * its id in subcateNames, and every index lookup below depends on that.
     */
    private List<String> categoryNames;
    private List<String> subcateNames;
    private String userId;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show the hint.
     */
    private long lastBackPressTime = 0;
    /**
     * Category as the server holds it, set from room info and replaced only after modifyHostInfo
     * succeeds.
     */
    private String currentCategoryName = "";
    private String currentCategoryId = "";
    /**
     * Index sent with the category request in flight; it is committed to selectedCategoryIndex
     * only on success.
     */
    private int pendingCategoryIndex = 0;
    /**
     * Spinner position of the confirmed category; the spinner is set back to it when a change
     * fails.
     */
    private int selectedCategoryIndex = 0;
    /**
     * True when the confirmed category's display_type is "2"; while set, the horizontal option is
     * refused.
     */
    private boolean isCategoryUnsupported = false;

    /**
     * Each picker is a row of two frames with labels; updateOrientationUi and updateStreamTypeUi
     * highlight the left frame for value 0 and the right one for any other value.
     */
    private LinearLayout orientationLayout;
    private LinearLayout streamTypeLayout;
    private FrameLayout horizontalLayout;
    private FrameLayout verticalLayout;
    private FrameLayout cameraLayout;
    private FrameLayout screenLayout;
    private TextView horizontalText;
    private TextView verticalText;
    private TextView cameraText;
    private TextView screenText;

    /**
     * Category attributes keyed by category id, read only by isCategoryDisplayType2; an id missing
     * from it counts as not display type 2.
     */
    Map<String, Map<String, String>> categoryInfoMap = new HashMap<String, Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.log(TAG, "onCreate");
        // A fresh start has no saved state; a restored instance is rebuilt only when its state
        // carries from_login set to true, and any other restore takes the relaunch branch below.
        if (savedInstanceState == null || savedInstanceState.getBoolean("from_login")) {
            // 首次启动或从登录页进入时初始化页面
            userId = LiveSessionManager.getInstance().getUserInfo().userId;
            // The layout must be set before initViews looks views up, and appContext must be set
            // before initViews calls the UI update methods.
            setContentView(R.layout.activity_home);
            appContext = getApplicationContext();
            initViews();
            bindClickListeners();
            // On API 19 and above the status bar is made translucent so the content draws beneath
            // it; the dummy view is shown to take up the space the bar covers.
            if (Build.VERSION.SDK_INT >= 19) {
                findViewById(R.id.status_bar_dummy).setVisibility(View.VISIBLE);
                Window window = HomeActivity.this.getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(winParams);
            }

            // Loads the room for the session's room id; on failure nothing happens, so the name
            // field stays disabled with its loading text and the name area stays unclickable.
            LiveApi.getInstance().enterRoom(getApplicationContext(), "enterRoom", LiveSessionManager.getInstance().getRoomId(), new LiveApi.RoomInfoCallback() {
                @Override
                public void onFailure(String code, String message) {

                }

                @Override
                public void onSuccess(RoomInfoResponse response) {
                    applyRoomInfo(response);
                }
            });
            // Share info is cached in LiveStateManager only when the reply is non-null; failures
            // are ignored.
            LiveApi.getInstance().getShareInfo(getApplicationContext(), "getShareInfo", new LiveApi.StringCallback() {
                @Override
                public void onFailure(String code, String message) {
                }

                @Override
                public void onSuccess(String str) {
                    if (str!=null){
                        LiveStateManager.getInstance().setShareInfo(str);
                    }
                }
            });

            // Update checks run after the layout is set because checkUpdates passes the content
            // view to the checker.
            checkUpdates();
            checkUpdateConfig();
        } else {
            // A restored instance without the login flag is not rebuilt: the router relaunches the
            // app and this instance finishes.
            LiveRouter.relaunch();
            finish();
        }
    }

    /**
     * Turns the room reply into UI state, then chains the category list request. The name field is
     * enabled but left non-focusable, so a tap reaches its click listener, which switches editing
     * on. The name area becomes clickable only now that there is a name to edit.
     */
    private void applyRoomInfo(RoomInfoResponse response) {
        originalRoomName = response.data.name;
        roomNameEdit.setText(response.data.name);
        roomNameEdit.setEnabled(true);

        roomNameEdit.setFocusable(false);
        findViewById(R.id.room_name_warp).setClickable(true);
        currentCategoryName = response.data.cateName;
        currentCategoryId = response.data.cateId;
        LiveApi.getInstance().getAllSubcate(getApplicationContext(), "getAllSubcate", new LiveApi.ListCallback() {
            @Override
            public void onFailure(String code, String message) {
            }

            @Override
            public void onSuccess(List<String> catnames, List<String> subcatenames) {
                applyCategories(catnames, subcatenames);

            }
        });
    }

    /**
     * Fills the category spinner and selects the server's current category. The position comes
     * from searching the id list; if the id is not found, selectedCategoryIndex keeps its previous
     * value, 0 on first load. Example: ids [a, b, c] with current id b gives index 1, so the
     * second name shows. The listener is attached only after setSelection.
     */
    private void applyCategories(List<String> catnames, List<String> subcatenames) {
        subcateNames = subcatenames;
        categoryNames = catnames;
        // A zero-length array argument makes toArray allocate an array of the right size.
        String[] categoryStrArray = this.categoryNames.toArray(new String[0]);
        StringListAdapter categoryAdapter = new StringListAdapter(HomeActivity.this, categoryStrArray);
        categorySpinner.setAdapter(categoryAdapter);
        for (int i = 0; i < subcateNames.size(); i++) {
            if (subcateNames.get(i).equals(currentCategoryId)) {
                selectedCategoryIndex = i;
                break;
            }
        }
        categorySpinner.setSelection(selectedCategoryIndex);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The position is read back from the spinner, and the id comes from the same index
                // in the parallel id list.
                int index = categorySpinner.getSelectedItemPosition();
                String categoryId = subcateNames.get(index);
                // A selection of the category already in effect, or of the position already
                // selected, sends no request. This also covers setSelection() calls made by this
                // class, such as the initial one and the rollback in modifyCategory().
                if (index != selectedCategoryIndex && !categoryId.equals(currentCategoryId)) {
                    // Recorded before the request so the callbacks know which position was asked
                    // for.
                    pendingCategoryIndex = index;
                    modifyCategory(categoryId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Sends the chosen category id to the server. The callbacks read pendingCategoryIndex, so the
     * listener must set it before each call.
     */
    private void modifyCategory(final String categoryId) {
        LiveApi.getInstance().modifyHostInfo(getApplicationContext(), "modifyHostInfo", categoryId, new LiveApi.EmptyCallback() {

            @Override
            public void onSuccess() {
                // Commits the requested position, for example pending 3 makes index 3 the selected
                // position, current id and current name.
                selectedCategoryIndex = pendingCategoryIndex;
                currentCategoryId = subcateNames.get(pendingCategoryIndex);
                currentCategoryName = categoryNames.get(pendingCategoryIndex);
                // If the new category has display type 2, the orientation is forced to vertical in
                // both the UI and the settings, because the horizontal click is refused while
                // isCategoryUnsupported is true.
                isCategoryUnsupported = isCategoryDisplayType2(currentCategoryId);
                if (isCategoryUnsupported) {
                    updateOrientationUi(1);
                    LiveSettings.setHorizontal(false);
                }
                String category = "设置分类为“" + categoryNames.get(pendingCategoryIndex)
                        + "”成功！";
                Toast.makeText(getBaseContext(), category,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String code, String message) {
                // The failure toast still names the requested category, taken from
                // pendingCategoryIndex, while the spinner returns to the confirmed one.
                categorySpinner.setSelection(selectedCategoryIndex);
                String category = "设置分类为“" + categoryNames.get(pendingCategoryIndex)
                        + "”失败！";
                Toast.makeText(getBaseContext(), category,
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Starts the upgrade service, then runs the update check with the content view, the install
     * channel, the launcher icon and a true flag.
     */
    private void checkUpdates() {
        startService(new Intent(this, UpgradeService.class));
        UpdateChecker.getInstance().checkUpdate(this, "HomeActivity_checkUpdate", findViewById(R.id.content),
                DeviceUtil.getChannel(getApplicationContext()), R.drawable.ic_launcher, true);
    }


    private void checkUpdateConfig() {
        // Hands the level config check to its manager with a numeric argument and a request tag.
        LevelConfigManager.getInstance().checkUpdate(this, 10000L, "HomeActivity_checkUpdateConf");
    }

    @Override
    protected void onDestroy() {
        // Live state 2 is the state in which startLive refuses camera live; here it means screen
        // recording runs, so recording is stopped and the service is unbound before the activity
        // goes.
        if (LiveStateManager.getInstance().getLiveState() == 2) {
            RecordScreenWrapper wrapper = RecordScreenWrapper.getInstance();
            wrapper.stopRecording();
            wrapper.unbindRecordService(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. Example: a press at 10000 shows the hint and stores
        // 10000; a press at 11500 differs by 1500 and exits; a press at 12500 instead would differ
        // by 2500, show the hint again and store 12500.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }else{
            LiveRouter.exitApp();
        }

    }

    /**
     * Value 0 highlights the horizontal frame with the left background; any other value highlights
     * the vertical frame. Only the UI changes here; callers store the setting themselves.
     */
    private void updateOrientationUi(int orientation) {
        if (orientation == 0) {
            horizontalLayout.setBackground(ContextCompat.getDrawable(appContext, R.drawable.live_mode_left_background));
            horizontalText.setTextColor(ContextCompat.getColor(appContext, R.color.live_prepare_selected_text_color));
            verticalText.setTextColor(ContextCompat.getColor(appContext, R.color.live_prepare_unselected_text_color));
            verticalLayout.setBackground(null);
        } else {
            horizontalLayout.setBackground(null);
            horizontalText.setTextColor(ContextCompat.getColor(appContext, R.color.live_prepare_unselected_text_color));
            verticalText.setTextColor(ContextCompat.getColor(appContext, R.color.live_prepare_selected_text_color));
            verticalLayout.setBackground(ContextCompat.getDrawable(appContext, R.drawable.live_mode_right_background));
        }
    }

    /**
     * Same two-way highlight for stream type: 0 highlights the camera frame and any other value
     * the screen frame.
     */
    private void updateStreamTypeUi(int streamType) {
        if (streamType == 0) {
            cameraLayout.setBackground(ContextCompat.getDrawable(appContext, R.drawable.live_mode_left_background));
            cameraText.setTextColor(ContextCompat.getColor(appContext, R.color.live_prepare_selected_text_color));
            screenText.setTextColor(ContextCompat.getColor(appContext, R.color.live_prepare_unselected_text_color));
            screenLayout.setBackground(null);
        } else {
            cameraLayout.setBackground(null);
            cameraText.setTextColor(ContextCompat.getColor(appContext, R.color.live_prepare_unselected_text_color));
            screenText.setTextColor(ContextCompat.getColor(appContext, R.color.live_prepare_selected_text_color));
            screenLayout.setBackground(ContextCompat.getDrawable(appContext, R.drawable.live_mode_right_background));
        }
    }


    /**
     * Looks up the views, attaches every listener except the gift board one, restores saved
     * choices into the pickers, and leaves the name field locked until room info arrives.
     */
    private void initViews() {
        giftBoardEnterLayout = (LinearLayout) findViewById(R.id.ll_gift_board_enter_layout);
        avatarView = (SimpleDraweeView) findViewById(R.id.face);
        anchorNameView = (TextView) findViewById(R.id.anchor_name);

        startCameraButton = (Button) findViewById(R.id.start_camera);
        roomNameEdit = (EditText) findViewById(R.id.room_name);
        View contentView = findViewById(R.id.content);
        versionSpinner = (Spinner) findViewById(R.id.spinner_versionselect);
        categorySpinner = (Spinner) findViewById(R.id.spinner_cateselect);

        orientationLayout = (LinearLayout) findViewById(R.id.livestreamorientation);
        streamTypeLayout = (LinearLayout) findViewById(R.id.livestreamtype);
        // Child views are looked up inside their parent layouts rather than across the whole
        // window.
        horizontalLayout = (FrameLayout) orientationLayout.findViewById(R.id.id_horizontal);
        horizontalText = (TextView) horizontalLayout.findViewById(R.id.horizontal_text) ;
        verticalLayout = (FrameLayout) orientationLayout.findViewById(R.id.id_vertical);
        verticalText = (TextView) verticalLayout.findViewById(R.id.vertical_text);
        cameraLayout = (FrameLayout) streamTypeLayout.findViewById(R.id.livestreamtype_camera);
        cameraText = (TextView) cameraLayout.findViewById(R.id.camera_text);
        screenLayout = (FrameLayout) streamTypeLayout.findViewById(R.id.livestreamtype_screen);
        screenText = (TextView) screenLayout.findViewById(R.id.screen_text);

        horizontalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the category does not allow it, horizontal is refused and neither the UI
                // nor the setting changes.
                if (isCategoryUnsupported) {
                    Toast.makeText(getBaseContext(), "该分类不支持",
                            Toast.LENGTH_SHORT).show();
                } else {
                    updateOrientationUi(0);
                    LiveSettings.setHorizontal(true);
                }
            }
        });
        verticalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vertical is always accepted and stored; an uncertified user is also sent to the
                // anchor guide, but the choice stays saved.
                updateOrientationUi(1);
                LiveSettings.setHorizontal(false);
                if (!LiveRoomUtils.isCertified(userId)) {
                    openAnchorGuide();
                }
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStreamTypeUi(0);
                // The stored stream type is what startLive reads to choose between camera and
                // screen live.
                LiveSettings.setStreamType(0);
            }
        });
        screenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStreamTypeUi(1);
                LiveSettings.setStreamType(1);
            }
        });
        // The pickers are set from the saved settings so the screen shows the choices that
        // startLive will use.
        boolean isHorizontal = LiveSettings.isHorizontal();
        updateOrientationUi(isHorizontal?0:1);
        int streamType = LiveSettings.getStreamType();
        updateStreamTypeUi(streamType);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, DetailActivity.class));
            }
        });

        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(HomeActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });


        //当android版本小于21不显示视频类型这一选项
        if (Build.VERSION.SDK_INT >= 21) {
            // Each class is looked up by name; if any one is missing, the exception is swallowed
            // and the stream type row keeps the visibility it has in the layout.
            try {
                Class.forName("android.media.projection.MediaProjection");
                Class.forName("android.hardware.display.VirtualDisplay");
                Class.forName("android.media.projection.MediaProjectionManager");
                streamTypeLayout.setVisibility(View.VISIBLE);
            } catch (ClassNotFoundException e) {
            }

        } else {
            streamTypeLayout.setVisibility(View.GONE);
        }

        // With version options the full list is shown. Saved values 0, 1 and 2 select the matching
        // row, any other value leaves the spinner's own default, and each selection is written
        // back as the version type. Without options a second list is shown and nothing is stored.
        if (LiveSessionManager.getInstance().hasVersionOptions()) {
            StringListAdapter adapter = new StringListAdapter(HomeActivity.this, getResources().getStringArray(R.array.versionselect));
            versionSpinner.setAdapter(adapter);
            if (LiveSettings.getVersionType() == 0) {
                versionSpinner.setSelection(0);
            } else if (LiveSettings.getVersionType() == 1) {
                versionSpinner.setSelection(1);
            } else if (LiveSettings.getVersionType() == 2) {
                versionSpinner.setSelection(2);
            }
            versionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                    LiveSettings.setVersionType(versionSpinner.getSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        } else {
            StringListAdapter adapter = new StringListAdapter(HomeActivity.this, getResources().getStringArray(R.array.versionselect2));
            versionSpinner.setAdapter(adapter);
        }

        startCameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Rapid repeat taps are dropped so only one live screen is opened.
                if (!ClickUtils.isFastClick()) {
                    startLive();
                }
            }
        });

        // Name and avatar come from the session's cached room info; the avatar is loaded at 64 by
        // 64 only when its URL is non-empty.
        RoomInfo roomInfo = LiveSessionManager.getInstance().getRoomInfo();
        anchorNameView.setText(roomInfo.nickName);
        if (!roomInfo.avatar.equals("")) {
            ImageLoader.getInstance().loadUrl(avatarView, 64.0F, 64.0F, roomInfo.avatar);
        }

        // Tapping the background removes focus from the name field, which runs its focus-lost
        // handler and so submits an edit.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                roomNameEdit.clearFocus();
                roomNameEdit.setFocusable(false);
            }
        });
        // The field is disabled with a loading text until applyRoomInfo fills in the real name and
        // enables it.
        roomNameEdit.setEnabled(false);
        roomNameEdit.setFocusable(false);
        roomNameEdit.setText("正在获取房间名称...");
        // On losing focus, the field returns to its display style, the keyboard is hidden and the
        // trimmed text is checked. Empty text is rejected and reset. Text of 4 to 18 characters is
        // sent if it differs from originalRoomName. Any other length is rejected and reset.
        // Example: "ab" has length 2 and is reset; "  my room  " trims to length 7 and is
        // accepted.
        roomNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!isRenaming) {
                    if (!focus) {
                        roomNameEdit.setTextColor(0xFFFBFCF9);
                        roomNameEdit.setBackground(null);
                        roomNameEdit.clearFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(roomNameEdit.getWindowToken(), 0);
                        String newname = roomNameEdit.getText().toString().trim();
                        if (newname.equals("")) {
                            Toast.makeText(getBaseContext(), "房间名称不能为空。", Toast.LENGTH_SHORT).show();
                            roomNameEdit.setText(originalRoomName);
                        } else if (newname.length() >= 4 && newname.length() <= 18) {
                            if (!newname.equals(originalRoomName)) {
                                isRenaming = true;
                                // The request carries the field text as typed, while the checks
                                // above used the trimmed text.
                                pendingRoomName = roomNameEdit.getText().toString();
                                modifyRoomName(pendingRoomName);
                            }
                            // Moves the cursor to the start so the name shows from its beginning.
                            roomNameEdit.setSelection(0);
                        } else {
                            Toast.makeText(getBaseContext(), "房间名称长度为4-18字符串。", Toast.LENGTH_SHORT).show();
                            roomNameEdit.setText(originalRoomName);
                        }
                    } else {
                        // On gaining focus the cursor goes to the end of the text, ready for
                        // typing.
                        roomNameEdit.setSelection(roomNameEdit.getText().toString().length());
                    }
                }
            }
        });
        // Editing starts only when the field is not yet focusable, so taps while editing pass
        // through. It makes the field focusable, focuses it, sets the edit colours and the Done
        // action, then asks for the keyboard.
        roomNameEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!roomNameEdit.isFocusable()) {
                    roomNameEdit.setFocusable(true);
                    roomNameEdit.setFocusableInTouchMode(true);
                    roomNameEdit.requestFocus();
                    roomNameEdit.setBackground(ContextCompat.getDrawable(appContext, R.color.white));
                    roomNameEdit.setTextColor(ContextCompat.getColor(appContext, R.color.black));
                    roomNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(roomNameEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        // The area around the field starts editing in the same way, so a tap next to the text also
        // works.
        findViewById(R.id.room_name_warp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!roomNameEdit.isFocusable()) {
                    roomNameEdit.setFocusable(true);
                    roomNameEdit.setFocusableInTouchMode(true);
                    roomNameEdit.requestFocus();
                    roomNameEdit.setBackground(ContextCompat.getDrawable(appContext, R.color.white));
                    roomNameEdit.setTextColor(ContextCompat.getColor(appContext, R.color.black));
                    roomNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(roomNameEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // The name area stays unclickable until applyRoomInfo turns it on.
        findViewById(R.id.room_name_warp).setClickable(false);

        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HomeActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Chooses what to open from the saved stream type, orientation and version. Camera live is
     * refused while screen live runs (state 2), and screen live while camera live runs (state 1).
     * Vertical goes to the guide if the user is uncertified, otherwise through a permission check
     * to the router's vertical live. Horizontal opens a camera screen chosen by the version type.
     */
    private void startLive() {
        LiveStateManager liveStateManager = LiveStateManager.getInstance();
        if (LiveSettings.getStreamType() == 0) {
            // Clearing focus first runs the name field's focus-lost handler, so a pending edit is
            // submitted before leaving.
            roomNameEdit.clearFocus();


            if (liveStateManager.getLiveState() == 2) {
                Toast.makeText(getBaseContext(), "请先关闭录屏直播",
                        Toast.LENGTH_SHORT).show();
            } else {
                if (!LiveSettings.isHorizontal()) {
                    if (!LiveRoomUtils.isCertified(userId)) {
                        openAnchorGuide();
                    } else if (CommonUtils.checkPermissions(HomeActivity.this)) {
                        LiveRouter.openVerticalLive(false);
                    }
                } else if (LiveSessionManager.getInstance().hasVersionOptions()) {
                    if (LiveSettings.getVersionType() == 0) {
                        if (LiveSettings.isHorizontal()){
                            Intent intent = new Intent(HomeActivity.this, CameraActivity2.class);
                            intent.putExtra("force_vertical", false);
                            startActivity(intent);
                        } else {
                            if (CommonUtils.checkPermissions(HomeActivity.this)) {
                                Intent intent = new Intent(HomeActivity.this, CameraActivity3.class);
                                intent.putExtra("force_vertical", false);
                                startActivity(intent);
                            }
                        }
                    } else if (LiveSettings.getVersionType() == 1) {
                        if (CommonUtils.checkPermissions(HomeActivity.this)) {
                            Intent intent = new Intent(HomeActivity.this, CameraActivity3.class);
                            intent.putExtra("force_vertical", false);
                            startActivity(intent);
                        }
                    }
                } else {
                    // Without version options the horizontal camera screen opens with no extras.
                    startActivity(new Intent(HomeActivity.this, CameraActivity2.class));
                }

            }
        } else {
            roomNameEdit.clearFocus();
            // Live state 1 is the camera state, checked here so screen live cannot start on top of
            // it.
            if (liveStateManager.getLiveState() == 1) {
                Toast.makeText(getBaseContext(), "请先关闭摄像头直播",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Screen live binds the recording service and opens the screen-record start page;
                // once the capture is answered, the launcher shows while the service records.
                RecordScreenWrapper.getInstance().bindRecordService(getApplicationContext(), PandaScreenService.class);
                startActivity(new Intent(HomeActivity.this, ScreenRecordActivity.class));
            }

        }
    }

    /**
     * Sends the new name and always clears isRenaming when the reply comes. On success the pending
     * name becomes the known one. On failure the server's message is shown, or a fallback text
     * when it is empty; originalRoomName is unchanged, so the next edit is compared with the old
     * name.
     */
    private void modifyRoomName(String newname) {

        RoomNameApi.getInstance().modifyLiveRoomName(getApplicationContext(),
                "modifyLiveRoomName", newname, new RoomNameApi.RoomNameCallback() {
                    @Override
                    public void onSuccess() {
                        isRenaming = false;
                        originalRoomName = pendingRoomName;
                        pendingRoomName = "";
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        isRenaming = false;
                        String msg = message;
                        if (TextUtils.isEmpty(message)) {
                            msg = "修改房间名称失败！";
                        }
                        Toast.makeText(getApplicationContext(),
                                msg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Only the gift board entry is routed to the activity's own onClick.
     */
    private void bindClickListeners(){
        giftBoardEnterLayout.setOnClickListener(this);
    }

    /**
     * Returns true only when the id has an entry with a display_type value equal to "2"; a missing
     * id or key gives false.
     */
    boolean isCategoryDisplayType2(String catid) {
        boolean ret = false;
        if (categoryInfoMap.containsKey(catid)) {
            Map<String, String> item = categoryInfoMap.get(catid);
            if (item != null && item.containsKey("display_type")) {
                ret = item.get("display_type").equals("2");
            }
        }
        return ret;
    }

    /**
     * Spinner adapter over a list of strings copied from the array; a null array gives an empty
     * adapter. Closed views are built anew on each call, while drop-down rows are reused through a
     * ViewHolder kept in the view's tag.
     */
    public static class StringListAdapter extends BaseAdapter {
        private ArrayList<String> items = new ArrayList<String>();
        private Context context;

        public StringListAdapter(Context context, String[] values) {
            this.context = context;
            if (values != null) {
                int length = values.length;
                for (int i = 0; i < length; i++) {
                    items.add(values[i]);
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // A row's id is simply its position.
            return i;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            String item = items.get(i);
            ViewHolder holder;
            // A new row is built only when the spinner has none to reuse; a reused row already
            // holds its holder in its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = holder.bindView(i);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(item);
            // Each row but the last shows the divider; with 3 items rows 0 and 1 show it and row 2
            // hides it.
            if (i < getCount() - 1) {
                holder.lineLayout.setVisibility(View.VISIBLE);
            } else {
                holder.lineLayout.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The closed spinner view is inflated again on every call, with no reuse of the passed
            // view.
            View convertView = LayoutInflater.from(context).inflate(R.layout.setting_spinner_item, null);
            String item = items.get(i);
            TextView textView = (TextView) convertView.findViewById(R.id.spinner1);
            textView.setText(item);
            return convertView;

        }

        /**
         * An inner (non-static) class, so bindView can reach the adapter's context for inflating.
         */
        public final class ViewHolder {
            TextView textView;
            View lineLayout;
            public int position;

            public View bindView(int position) {
                this.position = position;
                View convertView = LayoutInflater.from(context).inflate(R.layout.setting_spinner_dropdown_item, null);
                // The child views are looked up only when inflation returned a view.
                if (convertView != null) {
                    textView = (TextView) convertView.findViewById(R.id.textView1);
                    lineLayout = convertView.findViewById(R.id.line_layout1);
                }
                return convertView;
            }

        }


    }

    /**
     * Handles clicks for views registered with this activity as listener; only the gift board id
     * does anything.
     */
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.ll_gift_board_enter_layout){
            startActivity(new Intent(this, GiftListBoardActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics sessions are paired: resume here and pause in onPause.
        MobclickAgent.onResume(this);
        LogUtils.log(TAG, "onResume");
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        LogUtils.log(TAG, "onPause");
    }

    /**
     * Opens the anchor guide web page, used when an uncertified user picks or starts vertical
     * live.
     */
    private void openAnchorGuide() {
        CommonUtils.openUrl(HomeActivity.this, "https://m.streamhost.example/anchor.html", 0);
    }

}
