/*
 * Home screen where a broadcaster reviews their profile, edits the room name, picks a category,
 * orientation, stream type and version, and then starts a camera or screen-recording live.
 * onCreate checks the saved login flag, builds the views and fires async requests. The anchor-info
 * reply fills the room name and then triggers the category-list fetch, which builds the category
 * spinner; the room-id reply is stored on the application. Orientation, stream type and version
 * choices are written to BeautyPrefs, and startLive reads them back to decide which activity or
 * service to start. Rename state lives in roomName, newRoomName and isRoomNameChanging; category
 * state lives in the currentCate fields and pendingCateIndex.
 */
package tv.panda.live.broadcast.activity;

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

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.panda.live.broadcast.BeautyPrefs;
import tv.panda.live.broadcast.FeedbackActivity;
import tv.panda.live.broadcast.LevelImageManager;
import tv.panda.live.broadcast.LoginActivity;
import tv.panda.live.broadcast.PandaApplication;
import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.SettingActivity;
import tv.panda.live.broadcast.UserInfo;
import tv.panda.live.broadcast.UserSession;
import tv.panda.live.broadcast.api.AnchorAuthUtil;
import tv.panda.live.broadcast.api.anchor.CateRepository;
import tv.panda.live.broadcast.api.room.RoomRepository;
import tv.panda.live.broadcast.giftrank.GiftListBoardActivity;
import tv.panda.live.broadcast.model.room.RoomInfoResponse;
import tv.panda.live.broadcast.panel.LiveStatusPanel;
import tv.panda.live.broadcast.pili.CameraActivity3;
import tv.panda.live.broadcast.screenrecord.PandaScreenService;
import tv.panda.live.broadcast.service.BackgroundService;
import tv.panda.live.broadcast.util.ActivityUtil;
import tv.panda.statistic.rbistatistics.device.DeviceInfo;

public class HomeActivity extends Activity implements View.OnClickListener {

    private PandaApplication app;

    private EditText roomNameEdit;
    private Spinner versionSpinner = null;
    private Spinner cateSpinner = null;
    /**
     * Set true just before a rename request is sent and cleared in both of its callbacks; while it
     * is true the focus listener ignores focus changes, so a rename is not submitted twice.
     */
    private boolean isRoomNameChanging = false;

    private RoundedImageView faceImage;
    private TextView anchorName;
    private Button startCameraButton;

    private FrameLayout horizontalLayout, verticalLayout;
    private LinearLayout orientationLayout;
    private FrameLayout cameraTypeLayout, screenTypeLayout;
    private LinearLayout streamTypeLayout;
    private TextView horizontalText, verticalText;
    private TextView cameraText, screenText;
    private Context context;
    /**
     * roomName holds the last name the server accepted and is used to restore the box after
     * invalid input; newRoomName holds the submitted text until the request succeeds.
     */
    private String roomName, newRoomName;

    /**
     * Starts at zero, so the first back press always takes the toast branch, because current time
     * minus 0 is far above 2000 ms.
     */
    private long lastBackPressTime = 0;

    /**
     * Parallel lists matched by index, so cateIds.get(i) is the id of cateNames.get(i); both stay
     * null until the category list arrives.
     */
    private List<String> cateNames, cateIds;
    private String currentCateName = "", currentCateId = "";
    private String userId;
    /**
     * pendingCateIndex is the index sent with setCate, and it is copied into currentCateIndex only
     * when the server confirms; the failure message also reads it.
     */
    private int pendingCateIndex = 0, currentCateIndex = 0;
    /**
     * Cached isSpecialCate result for the confirmed category; while true, the horizontal option is
     * refused.
     */
    private boolean isSpecialCate = false;

    private LinearLayout giftBoardEnterLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (PandaApplication) getApplication();
        // A fresh start (null bundle) or restored state flagged as logged in continues; restored
        // state without the flag goes to LoginActivity and returns before setContentView, so no
        // view code runs.
        if (savedInstanceState == null || savedInstanceState.getBoolean(LoginActivity.KEY_LOGGED_IN)) {
            userId = UserSession.getInstance().getAccount().userId;
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // The content view must be set before initViews calls findViewById, and initViews must run
        // before bindListeners, which uses giftBoardEnterLayout.
        setContentView(R.layout.activity_home);
        context = getApplicationContext();

        initViews();

        bindListeners();

        // On API 19 and above the status bar is made translucent, and the statusbar_dummy view is
        // shown at the top of the layout.
        if (Build.VERSION.SDK_INT >= 19) {
            View statusBarDummy = findViewById(R.id.statusbar_dummy);
            statusBarDummy.setVisibility(View.VISIBLE);
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(layoutParams);
        }

        // On success the room name becomes editable and the category fetch is chained; failure
        // leaves the box disabled with its loading text.
        CateRepository.getInstance().fetchAnchorInfo(getApplicationContext(), UserSession.getInstance().getToken(),
                new CateRepository.AnchorInfoCallback() {
            @Override
            public void onFailure(String code, String msg) {

            }

            @Override
            public void onSuccess(RoomInfoResponse anchorInfo) {
                applyAnchorInfo(anchorInfo);
            }
        });

        // Only a non-null room id replaces the one stored on the application.
        CateRepository.getInstance().fetchRoomId(getApplicationContext(), new CateRepository.RoomIdCallback() {
            @Override
            public void onFailure(String code, String msg) {

            }

            @Override
            public void onSuccess(String roomId) {
                if (roomId != null) {
                    app.setRoomId(roomId);
                }
            }
        });

        startBackgroundServices();

        showDelayedPopup();
    }

    /**
     * Enables the name box but keeps it non-focusable, so the keyboard appears only after a click.
     * The wrapper becomes clickable here, having been disabled in initViews, so taps do nothing
     * until a name is known.
     */
    private void applyAnchorInfo(RoomInfoResponse anchorInfo) {
        roomName = anchorInfo.roomInfo.name;
        roomNameEdit.setText(anchorInfo.roomInfo.name);
        roomNameEdit.setEnabled(true);
        roomNameEdit.setFocusable(false);
        findViewById(R.id.room_name_warp).setClickable(true);
        currentCateName = anchorInfo.roomInfo.cateName;
        currentCateId = anchorInfo.roomInfo.cateId;

        // 获取分类信息列表
        CateRepository.getInstance().fetchCateList(getApplicationContext(), new CateRepository.CateListCallback() {

            @Override
            public void onFailure(String anErrno, String anErrmsg) {

            }

            @Override
            public void onSuccess(List<String> theCateNames, List<String> theCateIds) {
                setupCateSpinner(theCateNames, theCateIds);
            }
        });
    }

    /**
     * Finds the index whose id matches currentCateId, for example ids [a, b, c] with current b
     * gives index 1. If no id matches, currentCateIndex keeps its earlier value, which is 0 at
     * first.
     */
    private void setupCateSpinner(List<String> theCateNames, List<String> theCateIds) {
        cateIds = theCateIds;
        cateNames = theCateNames;
        String[] mData = cateNames.toArray(new String[0]);
        SpinnerAdapter adapter = new SpinnerAdapter(this, mData);

        cateSpinner.setAdapter(adapter);
        for (int i = 0; i < cateIds.size(); i++) {
            if (cateIds.get(i).equals(currentCateId)) {
                currentCateIndex = i;
                break;
            }
        }

        // The selection is set before the listener is attached, so this call cannot reach setCate.
        cateSpinner.setSelection(currentCateIndex);

        // The spinner can report its initial selection through this listener. The index and id
        // comparison below keeps that from sending a setCate request.
        cateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // Reads the spinner's selected position and looks up its id in the parallel list.
                int tmpCateIndex = cateSpinner.getSelectedItemPosition();
                String newCateId = cateIds.get(tmpCateIndex);
                // A request goes out only when both index and id differ from the confirmed ones.
                // Example: confirmed index 1 with id b and a pick of index 2 with id c sends c;
                // picking index 1 again sends nothing.
                if (tmpCateIndex != currentCateIndex && !newCateId.equals(currentCateId)) {
                    pendingCateIndex = tmpCateIndex;
                    setCate(newCateId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Sends the category change and commits the local state only in the success callback, so a
     * failed request leaves the confirmed category untouched.
     */
    private void setCate(String newCateId) {
        // 设置新的分类
        CateRepository.getInstance().setCate(getApplicationContext(), newCateId, new CateRepository.CateSetCallback() {
            @Override
            public void onSuccess() {
                // Commits index, id and name from pendingCateIndex together, so the three current
                // fields stay consistent with the parallel lists.
                currentCateIndex = pendingCateIndex;
                currentCateId = cateIds.get(pendingCateIndex);
                currentCateName = cateNames.get(pendingCateIndex);

                // A special category forces the vertical highlight and stores the vertical
                // preference, since horizontal is then refused.
                isSpecialCate = isSpecialCate(currentCateId);
                if (isSpecialCate) {

                    updateOrientationSelection(1);
                    BeautyPrefs.setHorizontal(false);

                }

                String notice = "设置分类为“" + cateNames.get(pendingCateIndex) + "”成功！";
                Toast.makeText(getBaseContext(), notice, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String anErrno, String anErrmsg) {
                // Moves the spinner back to the confirmed index. If the listener fires for this,
                // its index equals currentCateIndex, so no new request is sent.
                cateSpinner.setSelection(currentCateIndex);
                String notice = "设置分类为“" + cateNames.get(pendingCateIndex) + "”失败！";
                Toast.makeText(getBaseContext(), notice,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startBackgroundServices() {
        startService(new Intent(this, BackgroundService.class));

        // Attaches the live status panel to the root content view with the device channel, the
        // launcher icon and true.
        LiveStatusPanel.getInstance().attach(this, findViewById(R.id.content),
                DeviceInfo.getChannel(getApplicationContext()), R.drawable.ic_launcher, true);
    }

    private void showDelayedPopup() {
        // The delay is 10000 ms, that is 10 seconds after the home screen is created.
        LevelImageManager.getInstance().scheduleShow(this, 10000l);
    }

    @Override
    protected void onDestroy() {
        // 2: screen recording live is running
        if (app.getLiveType() == 2) {
            app.getScreenRecordManager().stop();
            app.getScreenRecordManager().release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Double press to exit. Example: a press at t=5000 with last=0 gives 5000 > 2000, so a
        // toast shows and last becomes 5000; a press at t=6500 gives 1500, which is not above
        // 2000, so the app exits.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            app.exitApp(this);
        }
    }

    /**
     * Index 0 highlights the horizontal (left) option; any other value highlights the vertical
     * (right) option, with text colours swapped to match.
     */
    private void updateOrientationSelection(int index) {
        if (index == 0) {
            horizontalLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.live_mode_left_background));
            horizontalText.setTextColor(ContextCompat.getColor(context, R.color.live_prepare_selected_text_color));
            verticalText.setTextColor(ContextCompat.getColor(context, R.color.live_prepare_unselected_text_color));
            verticalLayout.setBackground(null);
        } else {
            horizontalLayout.setBackground(null);
            horizontalText.setTextColor(ContextCompat.getColor(context, R.color.live_prepare_unselected_text_color));
            verticalText.setTextColor(ContextCompat.getColor(context, R.color.live_prepare_selected_text_color));
            verticalLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.live_mode_right_background));
        }
    }

    /**
     * Same two-option highlight for stream type: 0 marks camera, any other value marks screen
     * recording.
     */
    private void updateStreamTypeSelection(int index) {
        if (index == 0) {
            cameraTypeLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.live_mode_left_background));
            cameraText.setTextColor(ContextCompat.getColor(context, R.color.live_prepare_selected_text_color));
            screenText.setTextColor(ContextCompat.getColor(context, R.color.live_prepare_unselected_text_color));
            screenTypeLayout.setBackground(null);
        } else {
            cameraTypeLayout.setBackground(null);
            cameraText.setTextColor(ContextCompat.getColor(context, R.color.live_prepare_unselected_text_color));
            screenText.setTextColor(ContextCompat.getColor(context, R.color.live_prepare_selected_text_color));
            screenTypeLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.live_mode_right_background));
        }
    }

    private void initViews() {
        //礼物排行榜
        giftBoardEnterLayout = (LinearLayout) findViewById(R.id.ll_gift_board_enter_layout);

        faceImage = (RoundedImageView) findViewById(R.id.face);
        anchorName = (TextView) findViewById(R.id.anchor_name);
        startCameraButton = (Button) findViewById(R.id.start_camera);
        roomNameEdit = (EditText) findViewById(R.id.room_name);
        View contentView = findViewById(R.id.content);
        versionSpinner = (Spinner) findViewById(R.id.spinner_versionselect);
        cateSpinner = (Spinner) findViewById(R.id.spinner_cateselect);
        orientationLayout = (LinearLayout) findViewById(R.id.livestreamorientation);
        streamTypeLayout = (LinearLayout) findViewById(R.id.livestreamtype);
        horizontalLayout = (FrameLayout) orientationLayout.findViewById(R.id.id_horizontal);
        horizontalText = (TextView) horizontalLayout.findViewById(R.id.horizontal_text);
        verticalLayout = (FrameLayout) orientationLayout.findViewById(R.id.id_vertical);
        verticalText = (TextView) verticalLayout.findViewById(R.id.vertical_text);
        cameraTypeLayout = (FrameLayout) streamTypeLayout.findViewById(R.id.livestreamtype_camera);
        cameraText = (TextView) cameraTypeLayout.findViewById(R.id.camera_text);
        screenTypeLayout = (FrameLayout) streamTypeLayout.findViewById(R.id.livestreamtype_screen);
        screenText = (TextView) screenTypeLayout.findViewById(R.id.screen_text);

        horizontalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A special category refuses horizontal, and the stored preference and highlight
                // stay unchanged.
                if (isSpecialCate) {
                    Toast.makeText(getBaseContext(), "该分类不支持", Toast.LENGTH_SHORT).show();
                    return;
                }

                updateOrientationSelection(0);
                BeautyPrefs.setHorizontal(true);
            }
        });
        verticalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vertical is always stored first. An unauthorized anchor is then sent to the
                // anchor web page, but the vertical choice stays saved.
                updateOrientationSelection(1);
                BeautyPrefs.setHorizontal(false);

                if (!AnchorAuthUtil.isAuthorized(userId)) {
                    openAnchorPage();
                }
            }
        });
        cameraTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStreamTypeSelection(0);
                BeautyPrefs.setStreamType(0);
            }
        });
        screenTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStreamTypeSelection(1);
                BeautyPrefs.setStreamType(1);
            }
        });

        // Restores both highlights from the stored preferences. A stored stream type other than 0
        // shows the screen option.
        updateOrientationSelection(BeautyPrefs.isHorizontal() ? 0 : 1);
        updateStreamTypeSelection(BeautyPrefs.getStreamType());

        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        // On API 21 and above the stream type row is made visible only if all three classes load;
        // if one is missing, the layout's own visibility is kept. Below 21 the row is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            // check if device has the necessary classes to support screen live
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

        // Certified users get the versionselect entries, and their stored version is restored for
        // values 0, 1 and 2. Other users get versionselect2 with no listener, so their version
        // preference is never changed here.
        if (UserSession.getInstance().isCertified()) {
            SpinnerAdapter adapter = new SpinnerAdapter(this,
                    getResources().getStringArray(R.array.versionselect));
            versionSpinner.setAdapter(adapter);

            if (BeautyPrefs.getVersion() == 0) {
                versionSpinner.setSelection(0);
            } else if (BeautyPrefs.getVersion() == 1) {
                versionSpinner.setSelection(1);
            } else if (BeautyPrefs.getVersion() == 2) {
                versionSpinner.setSelection(2);
            }

            versionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Stores the spinner position directly, so the order of entries in the array
                    // defines the version numbers startLive checks.
                    BeautyPrefs.setVersion(versionSpinner.getSelectedItemPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        } else {
            SpinnerAdapter adapter = new SpinnerAdapter(this,
                    getResources().getStringArray(R.array.versionselect2));
            versionSpinner.setAdapter(adapter);
        }

        startCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLive();
            }
        });

        // The nickname is always shown; the avatar is loaded only when it is not an empty string.
        UserInfo user = UserSession.getInstance().getUserInfo();
        anchorName.setText(user.nickName);

        if (!user.avatar.equals("")) {
            // The avatar is cached in memory and on disk and drawn upright using its EXIF
            // orientation.
            DisplayImageOptions options =  new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            ImageLoader.getInstance().displayImage(user.avatar, faceImage, options);
        }

        // Tapping the background clears focus from the name box, which runs the focus-lost branch
        // below to validate and save the name.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomNameEdit.clearFocus();
                roomNameEdit.setFocusable(false);
            }
        });

        // The box stays disabled with a loading message until applyAnchorInfo supplies the real
        // name.
        roomNameEdit.setEnabled(false);
        roomNameEdit.setFocusable(false);
        roomNameEdit.setText("正在获取房间名称...");
        roomNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isRoomNameChanging) {
                    return;
                }

                // On losing focus, the display styling is restored, the keyboard is hidden and the
                // entered name is validated.
                if (!hasFocus) {
                    roomNameEdit.setTextColor(0xFFFBFCF9);
                    roomNameEdit.setBackground(null);
                    roomNameEdit.clearFocus();

                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(roomNameEdit.getWindowToken(), 0);

                    // Validation uses the trimmed text. For example, "  ab  " trims to "ab",
                    // length 2, which fails the 4–18 check, so roomName is put back.
                    String newName = roomNameEdit.getText().toString().trim();
                    if (newName.equals("")) {
                        Toast.makeText(getBaseContext(), "房间名称不能为空。", Toast.LENGTH_SHORT).show();
                        roomNameEdit.setText(roomName);
                    } else {
                        // Allowed length is 4 to 18 characters inclusive, counted on the trimmed
                        // text.
                        if (newName.length() < 4 || newName.length() > 18) {
                            Toast.makeText(getBaseContext(), "房间名称长度为4-18字符串。", Toast.LENGTH_SHORT).show();
                            roomNameEdit.setText(roomName);
                        } else {
                            // A request is sent only when the trimmed text differs from the
                            // confirmed name; newRoomName stores the untrimmed text that is sent.
                            if (!newName.equals(roomName)) {
                                isRoomNameChanging = true;
                                newRoomName = roomNameEdit.getText().toString();
                                changeRoomName(newRoomName);
                            }
                            roomNameEdit.setSelection(0);
                        }
                    }
                } else {
                    // On gaining focus the cursor moves to the end of the current text.
                    roomNameEdit.setSelection(roomNameEdit.getText().toString().length());
                }
            }
        });

        roomNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The focusable check stops a repeat click during editing from resetting the box.
                // Making it focusable, requesting focus, switching to editing colours and forcing
                // the keyboard open starts an edit.
                if (!roomNameEdit.isFocusable()) {
                    roomNameEdit.setFocusable(true);
                    roomNameEdit.setFocusableInTouchMode(true);
                    roomNameEdit.requestFocus();
                    roomNameEdit.setBackground(ContextCompat.getDrawable(context, R.color.white));
                    roomNameEdit.setTextColor(ContextCompat.getColor(context, R.color.black));
                    roomNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(roomNameEdit, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        View roomNameWarp = findViewById(R.id.room_name_warp);
        roomNameWarp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as a click on the box itself, so tapping the surrounding wrapper also
                // starts editing.
                if (!roomNameEdit.isFocusable()) {
                    roomNameEdit.setFocusable(true);
                    roomNameEdit.setFocusableInTouchMode(true);
                    roomNameEdit.requestFocus();
                    roomNameEdit.setBackground(ContextCompat.getDrawable(context, R.color.white));
                    roomNameEdit.setTextColor(ContextCompat.getColor(context, R.color.black));
                    roomNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(roomNameEdit, InputMethodManager.SHOW_FORCED);
                }
            }
        });
        // Kept unclickable until applyAnchorInfo enables it, so editing cannot start before the
        // real name is loaded.
        roomNameWarp.setClickable(false);

        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Chooses what to launch from the stored stream type, orientation, certification and version.
     */
    private void startLive() {
        // stream type 0: camera, 1: screen recording
        if (BeautyPrefs.getStreamType() == 0) {
            roomNameEdit.clearFocus();

            // A camera live is refused while a screen-recording live (type 2) is running.
            if (app.getLiveType() == 2) {
                Toast.makeText(getBaseContext(), "请先关闭录屏直播", Toast.LENGTH_SHORT).show();
                return;
            }

            // Vertical needs an authorized anchor and granted permissions, then opens
            // StreamActivity; horizontal goes through the certification and version checks below.
            if (!BeautyPrefs.isHorizontal()) {
                if (!AnchorAuthUtil.isAuthorized(userId)) {
                    openAnchorPage();
                    return;
                }

                // Returns without starting anything when checkPermissions reports false.
                if (!ActivityUtil.checkPermissions(this)) {
                    return;
                }

                Intent intent = new Intent(this, StreamActivity.class);
                intent.putExtra("force_vertical", false);
                startActivity(intent);
            } else if (UserSession.getInstance().isCertified()) {
                // Only versions 0 and 1 start an activity in this branch; version 1 checks
                // permissions first and opens CameraActivity3.
                if (BeautyPrefs.getVersion() == 0) {
                    if (BeautyPrefs.isHorizontal()) {
                        Intent intent = new Intent(this, CameraActivity2.class);
                        intent.putExtra("force_vertical", false);
                        startActivity(intent);
                    } else {
                        if (!ActivityUtil.checkPermissions(this)) {
                            return;
                        }
                        Intent intent = new Intent(this, CameraActivity3.class);
                        intent.putExtra("force_vertical", false);
                        startActivity(intent);
                    }
                } else if (BeautyPrefs.getVersion() == 1) {

                    if (!ActivityUtil.checkPermissions(this)) {
                        return;
                    }
                    Intent intent = new Intent(this, CameraActivity3.class);
                    intent.putExtra("force_vertical", false);
                    startActivity(intent);
                }
            } else {
                // Uncertified users in horizontal mode open CameraActivity2 without the
                // force_vertical extra.
                Intent intent = new Intent(this, CameraActivity2.class);
                startActivity(intent);
            }
        } else {
            roomNameEdit.clearFocus();

            // A screen-recording live is refused while a camera live (type 1) is running.
            if (app.getLiveType() == 1) {
                Toast.makeText(getBaseContext(), "请先关闭摄像头直播", Toast.LENGTH_SHORT).show();
                return;
            }

            // Starts screen recording through PandaScreenService, then sends the user to the
            // launcher home screen with a new-task MAIN/HOME intent, leaving this activity in the
            // background.
            app.getScreenRecordManager().start(getApplicationContext(), PandaScreenService.class);
            Intent i = new Intent("android.intent.action.MAIN");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory("android.intent.category.HOME");
            startActivity(i);
        }
    }

    /**
     * On success the submitted name becomes the confirmed roomName and newRoomName is cleared. On
     * failure roomName stays as before, while the box still shows the rejected text.
     */
    private void changeRoomName(String newName) {
        RoomRepository.getInstance().setRoomName(getApplicationContext(),newName, new RoomRepository.RoomNameSetCallback() {

            @Override
            public void onSuccess() {
                isRoomNameChanging = false;
                roomName = newRoomName;
                newRoomName = "";
            }

            @Override
            public void onFailure(String anErrno, String anErrmsg) {
                isRoomNameChanging = false;
                // A server message that is null or empty is replaced by a default failure text.
                anErrmsg = TextUtils.isEmpty(anErrmsg) ? "修改房间名称失败！" : anErrmsg;
                Toast.makeText(getApplicationContext(), anErrmsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindListeners() {
        giftBoardEnterLayout.setOnClickListener(this);
    }

    /**
     * Copies the array into its own list, and a null array gives an empty adapter. getView
     * inflates a new view every call, while getDropDownView reuses convert views through
     * DropDownHolder.
     */
    public static class SpinnerAdapter extends BaseAdapter {
        private ArrayList<String> items = new ArrayList<String>();
        private Context context;

        public SpinnerAdapter(Context context, String[] arr) {
            this.context = context;
            if (arr != null) {
                for (String item : arr) {
                    items.add(item);
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply its position in the list.
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            DropDownHolder holder = null;
            String text = items.get(position);
            // A new row is inflated and tagged with its holder only when there is no view to
            // reuse; otherwise the holder is read back from the tag.
            if (convertView == null) {
                holder = new DropDownHolder();
                convertView = holder.bindView(position);
                convertView.setTag(holder);
            } else {
                holder = (DropDownHolder) convertView.getTag();
            }
            holder.textView.setText(text);
            // The divider shows on every row but the last. Example: with 3 items, rows 0 and 1
            // show it and row 2 hides it.
            if (position < getCount() - 1) {
                holder.lineLayout.setVisibility(View.VISIBLE);
            } else {
                holder.lineLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.setting_spinner_item, null);

            String text = items.get(position);
            TextView textView = ((TextView) view.findViewById(R.id.spinner1));
            textView.setText(text);

            return view;
        }

        /**
         * A non-static inner class, so bindView can inflate with the enclosing adapter's context.
         */
        final public class DropDownHolder {
            TextView textView;
            public int position;
            View lineLayout;

            public View bindView(int position) {
                this.position = position;
                View convertView = LayoutInflater.from(context).inflate(
                        R.layout.setting_spinner_dropdown_item, null);
                // If inflation returns null, the fields stay null and null is returned.
                if (convertView != null) {
                    textView = (TextView) convertView.findViewById(R.id.textView1);
                    lineLayout = convertView.findViewById(R.id.line_layout1);
                }
                return convertView;
            }
        }
    }

    /**
     * Category properties keyed by category id, each mapping property names to string values;
     * isSpecialCate reads it.
     */
    Map<String, Map<String, String>> cateInfoMap = new HashMap<>();

    /**
     * True only when the id has a non-null entry whose display_type equals "2"; an unknown id
     * gives false.
     */
    boolean isSpecialCate(String cateId) {
        if (!cateInfoMap.containsKey(cateId)) return false;
        Map<String, String> map = cateInfoMap.get(cateId);
        return map != null && map.containsKey("display_type") && map.get("display_type").equals("2");
    }

    @Override
    public void onClick(View view) {
        // Only the gift board entry is handled and opens the gift ranking screen; any other view
        // id is ignored.
        switch (view.getId()) {
            case R.id.ll_gift_board_enter_layout:
                startActivity(new Intent(HomeActivity.this, GiftListBoardActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Matched onResume and onPause calls let MobclickAgent track when this screen is shown.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void openAnchorPage() {
        // Opens the anchor web page through ActivityUtil from this activity.
        ActivityUtil.openWebPage(this, "https://m.live-app.example/anchor.html", 0);
    }
}
