/*
 * Drives the screen shown before a live stream starts: it inflates its layout, lets the host edit
 * the room title and signature, shows the cover and its review state, looks up location, and
 * starts the stream. Edits are sent when a field loses focus. Clicks on the root layout, the share
 * platform area or the keyboard's done key move focus to a hidden sink EditText, so the title or
 * signature field loses focus and sends its value. Starting goes through the share panel: the
 * start button triggers a share, the panel's result arrives as an EventBus message, and only after
 * that is a push URL fetched and handed to the PrepareStreamListener. setShareInfo must be called
 * before the start button is pressed, since it creates the share panel that the click uses.
 */
package tv.panda.live.xy.views.PrepareStream;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import fr.quentinklein.slt.LocationTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.panda.session.AppSession;
import tv.panda.live.biz.bean.gift.HostInfo;
import tv.panda.live.biz.bean.gift.RoomInfo;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.event.EventMessage;
import tv.panda.live.crop.CropUtil;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.image.ImageUrlUtil;
import tv.panda.live.log.Logger;
import tv.panda.live.res.statistics.StatisticsReporter;
import tv.panda.live.util.DeviceUtil;
import tv.panda.live.util.GpsPrefs;
import tv.panda.live.util.ToastUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.share.ShareCallback;
import tv.panda.live.xy.share.SharePanel;
import tv.panda.live.xy.views.ad.AdWebDialog;
import tv.panda.live.xy.xylove.XYLoveTaskFragment;

/**
 * 推流准备界面
 */

public class PrepareStreamView extends FrameLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, ShareCallback {

    private final String TAG = PrepareStreamView.class.getSimpleName();

    /**
     * Receives navigation and stream-start callbacks; may stay null, and every call site checks it
     * before use.
     */
    private PrepareStreamListener prepareStreamListener;

    Button startRecordButton;
    Button loveTaskButton;
    LinearLayout rootLayout;
    EditText titleEdit;
    EditText signEdit;
    /**
     * Hidden focus target: enabling and focusing it takes focus from the title or signature field,
     * which fires onFocusChange and commits that field.
     */
    EditText focusSinkEdit;
    SimpleDraweeView settingIcon;
    View backLayout;
    TextView switchAccountText;
    TextView gpsText;
    CheckBox gpsSwitch;
    SimpleDraweeView coverReviewIcon;
    TextView coverReviewText;
    SimpleDraweeView coverPhotoIcon;
    SimpleDraweeView cameraIcon;

    /**
     * Context passed to the constructor; setShareInfo casts it to Activity, so the view must be
     * built with an Activity context once sharing is used.
     */
    private Context context;

    /**
     * These flags are only read by the debug log in onPlatformLayoutClick.
     */
    private Boolean titleFocused = false;
    private Boolean signFocused = false;

    /**
     * Room name last loaded by setXYRoomInfo; commitTitle sends the title only when the text
     * differs from it.
     */
    private String originalTitle = "";

    private SharePanel shareHelper;

    private HostInfo hostInfo;

    /**
     * Platform string forwarded to getPushUrl; stays null if setAppPlat is never called.
     */
    private String appPlat;

    /**
     * Last position found by requestLocation; both stay 0.0 until a fix arrives, so an early tap
     * on the GPS switch sends the locality request with "0.0,0.0".
     */
    private double latitude;
    private double longitude;

    public PrepareStreamView(Context context) {
        super(context);
        init(context);
    }

    public PrepareStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PrepareStreamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Skips everything in the layout editor, leaving every view field null. bindViews must run
     * first because initGpsSwitch and setupEditTexts use the fields it sets.
     */
    private void init(Context context) {
        if(isInEditMode()) return;
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.pl_libxy_view_steam_prepare, this, true);
        bindViews();
        initGpsSwitch();
        setupEditTexts();
    }

    /**
     * Looks up each child by id and routes all their clicks to onClick, which tells them apart by
     * reference.
     */
    private void bindViews() {
        startRecordButton = (Button) findViewById(R.id.btn_start_record_xy_prepare);
        loveTaskButton = (Button) findViewById(R.id.btn_start_lovetask);
        rootLayout = (LinearLayout) findViewById(R.id.root_prepare_view_layout);
        coverImage = (SimpleDraweeView) findViewById(R.id.iv_live_cover);
        titleEdit = (EditText) findViewById(R.id.ed_title_xy_prepare);
        signEdit = (EditText) findViewById(R.id.ed_sign_xy_prepare);
        focusSinkEdit = (EditText) findViewById(R.id.no_ed_);
        settingIcon = (SimpleDraweeView) findViewById(R.id.iv_prepare_setting);
        gpsText = (TextView) findViewById(R.id.tv_gps);
        gpsSwitch = (CheckBox) findViewById(R.id.gps_switch);
        switchAccountText = (TextView) findViewById(R.id.tv_switch_account);
        backLayout = findViewById(R.id.fl_prepare_back_layout);
// 封面
        coverReviewIcon = (SimpleDraweeView)findViewById(R.id.iv_cover_review_status);
        coverReviewText = (TextView) findViewById(R.id.tv_cover_review);
        coverPhotoIcon = (SimpleDraweeView) findViewById(R.id.iv_cover_photo_icon);

        cameraIcon = (SimpleDraweeView) findViewById(R.id.iv_prepare_camera);

        startRecordButton.setOnClickListener(this);
        loveTaskButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        switchAccountText.setOnClickListener(this);
        titleEdit.setOnClickListener(this);
        signEdit.setOnClickListener(this);
        focusSinkEdit.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        gpsSwitch.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set before unregistering so that network callbacks still pending after detach skip their
        // toasts.
        detached = true;
        if (EventBus.getDefault().isRegistered(PrepareStreamView.this)) {
            EventBus.getDefault().unregister(PrepareStreamView.this);
        }
    }

    /**
     * Read by the GPS and locality callbacks to suppress toasts once the view has left the window;
     * nothing sets it back to false.
     */
    private boolean detached = false;

    /**
     * Handles the share result posted by the share panel. A completed, successful share starts the
     * stream after a 100 ms delay, and a skipped share starts it at once. A share that was
     * attempted but failed does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {
        // 272 is the request code handed to the share panel in setShareInfo
        if (eventMessage.type == 272) {
            if (eventMessage.shared) {
                if (eventMessage.success) {
                    postDelayed(StartLiveRunnable.create(this), 100);
                }
            } else {
                startLive();
            }
        }
    }

    private void setupEditTexts() {
        // Registers for share results during construction; onDetachedFromWindow unregisters.
        EventBus.getDefault().register(PrepareStreamView.this);

        // Both fields wrap text onto several lines instead of scrolling sideways.
        titleEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        titleEdit.setSingleLine(false);
        titleEdit.setHorizontallyScrolling(false);
        titleEdit.setOnFocusChangeListener(PrepareStreamView.this);
        titleEdit.setOnEditorActionListener(PrepareStreamView.this);

        signEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        signEdit.setSingleLine(false);
        signEdit.setHorizontallyScrolling(false);
        signEdit.setOnFocusChangeListener(PrepareStreamView.this);
        // Only the signature field gets the text watcher, so only it is length-limited.
        signEdit.addTextChangedListener(PrepareStreamView.this);
        signEdit.setOnEditorActionListener(PrepareStreamView.this);
    }

    @Override
    public void onClick(View v) {
        if(v == null) return;
        // Read on every click; only the statistics reports for back and switch account use it.
        String rid = AppSession.getInstance().getUserInfo().rid;
        if (v == startRecordButton) {
            // Start live streaming.
            shareHelper.performShare();
            XYBiz.getInstance().reportUrl(getContext(), "StreamNullRequest", "https://task.api.live.example/task/start");
        } else if (v == backLayout) {
            StatisticsReporter.report(StatisticsReporter.EVENT_ID, "3", rid);
            hideKeyboard(rootLayout);
            if(prepareStreamListener != null) {
                prepareStreamListener.onBackClick();
            }
        } else if (v == switchAccountText) {
            hideKeyboard(rootLayout);
            StatisticsReporter.report(StatisticsReporter.EVENT_ID, "4", rid);
            if(prepareStreamListener != null) {
                prepareStreamListener.onSwitchAccount();
            }
        } else if (v == titleEdit) {
            focusEditText(titleEdit);
        } else if (v == signEdit) {
            focusEditText(signEdit);
        } else if (v == rootLayout) {
            // Tapping empty space moves focus to the hidden sink field, which commits any pending
            // title or signature edit.
            enableEditText(focusSinkEdit);
        } else if (v == settingIcon) {
            hideKeyboard(rootLayout);
            if(prepareStreamListener != null) {
                prepareStreamListener.onSettingClick();
            }
        } else if (v == gpsSwitch) {
            // A CheckBox has already toggled when its click listener runs, so isChecked is the new
            // state.
            if (gpsSwitch.isChecked()) {
                GpsPrefs.setGpsSwitchChanged(true);
                // Looks up the place name for the last known position, sent as
                // "longitude,latitude"; on success it is shown in gpsText.
                XYBiz.getInstance().getLocality(context, "openLocality", longitude + "," + latitude, new XYBiz.LocalityCallback() {

                    @Override
                    public void onSuccess(XYBiz.LocalityInfo info) {
                        if (info.locality != null) {
                            gpsText.setText(info.locality);
                            gpsText.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        if (PrepareStreamView.this.getVisibility() == VISIBLE && !detached) {
                            // Codes containing "C" drop the server message so the generic
                            // open-failure string is shown instead; the toast is skipped when the
                            // view is hidden or detached.
                            if (code.contains("C")) {
                                msg = "";
                            }
                            if (TextUtils.isEmpty(msg)) {
                                msg = getContext().getString(R.string.pl_libxy_open_gps_failure);
                            }
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // Both branches record that the user changed the switch; turning it off hides the
                // place name at once, without waiting for the report.
                GpsPrefs.setGpsSwitchChanged(true);
                gpsText.setVisibility(GONE);

                XYBiz.getInstance().reportVisit(context, "closeLocality", new XYBiz.VisitReportCallback() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        if (PrepareStreamView.this.getVisibility() == VISIBLE && !detached) {
                            if (code.contains("C")) {
                                msg = "";
                            }
                            if (TextUtils.isEmpty(msg)) {
                                msg = getContext().getString(R.string.pl_libxy_close_gps_failure);
                            }
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } else if (v == coverImage) {
            hideKeyboard(rootLayout);
            if(prepareStreamListener != null) {
                prepareStreamListener.changeLiveRoomCover(v);
            }
        } else if (v == cameraIcon) {
            hideKeyboard(rootLayout);
            if(prepareStreamListener != null) {
                prepareStreamListener.onCameraClick2();
            }
        } else if(v == loveTaskButton) {
            AdWebDialog webViewDialog = new AdWebDialog(getContext());
            webViewDialog.setAdUrl(XYLoveTaskFragment.LOVE_URL);
            webViewDialog.setAdTitle("真爱任务");
            webViewDialog.show();
        }
    }

    private void initGpsSwitch() {
        boolean gpsOpend = GpsPrefs.isGpsOpen();
        gpsSwitch.setChecked(gpsOpend);
    }

    /**
     * Returns without sending unless host info with a user id is present, and sends only when the
     * text differs from originalTitle. For example, a loaded "Night show" edited to "Night show 2"
     * produces one statistics report "1" and one editRoom call; both callbacks ignore the result.
     */
    private void commitTitle() {
        if (titleEdit != null && titleEdit.getText() != null) {
            String title = titleEdit.getText().toString();
            if (hostInfo == null || TextUtils.isEmpty(hostInfo.userId)) {
                return;
            }
            if (!originalTitle.equals(title)) {
                String rid = AppSession.getInstance().getUserInfo().rid;
                StatisticsReporter.report(StatisticsReporter.EVENT_ID, "1", rid);
//                Edit title
                XYBiz.getInstance().editRoom(getContext(), "editRoomTitle", hostInfo.userId, title, new XYBiz.EditRoomCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(String code, String msg) {

                    }
                });
            }
        }
    }

    /**
     * Sends the signature on every focus loss, with no comparison to an earlier value, after
     * reporting statistic "2"; failures are only logged.
     */
    private void commitSignature() {
        if (signEdit != null && signEdit.getText() != null) {
            String signature = signEdit.getText().toString();
// Edit signature
            String rid = AppSession.getInstance().getUserInfo().rid;
            StatisticsReporter.report(StatisticsReporter.EVENT_ID, "2", rid);
            XYBiz.getInstance().editUserInfo(getContext(), "editUserSignature", signature, new XYBiz.EditUserInfoCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(String code, String msg) {
                    Logger.error(TAG, "code:" + code + ", msg:" + msg);
                }
            });
        }
    }

    /**
     * Package-private so StartLiveRunnable can call it; hides the keyboard and then requests the
     * push URL.
     */
    final void startLive() {
        hideKeyboard(rootLayout);
        getPushUrl();
    } 

    /**
     * Shows the preparing text on the start button while the request runs. Success hands the FLV
     * URL to the listener and ignores the HLS URL and id. Failure restores the start text and
     * toasts the server message with its code, or a generic failure string with only the code when
     * the message is empty.
     */
    private void getPushUrl() {

// Get push url
        startRecordButton.setText(R.string.pl_libxy_preparing_text);
        String rid = AppSession.getInstance().getUserInfo().rid;
        String ptTime = AppSession.getInstance().getAuth().ptTime;
        String av = DeviceUtil.getAppVersion(getContext());

        XYBiz.getInstance().getPushUrl(context.getApplicationContext(), "PrepareStreamView_getPushUrl", rid, ptTime, appPlat, av, new XYBiz.PushUrlCallback() {
            @Override
            public void onSuccess(String flv, String hls, String xyId) {
                if(prepareStreamListener != null) {
                    prepareStreamListener.onPushUrlReady(flv);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Logger.error(TAG, "onFailure, code:" + code + ", msg:" + msg);
                startRecordButton.setText(R.string.pl_libxy_start_live_text);
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, context.getString(R.string.pl_libres_error_, msg, code), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.pl_libres_status_notify_getrtmp_failed, code), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Ignores null. Stores host info for commitTitle, fills the signature field, then starts the
     * location lookup.
     */
    public void setXYHostInfo(HostInfo hi) {
        if (hi != null) {
            this.hostInfo = hi;

            // Same view as signEdit, looked up again by id.
            EditText edSign = (EditText) findViewById(R.id.ed_sign_xy_prepare);

            edSign.setText(hi.signature);

            requestLocation();
        }
    }

    /**
     * Either fine or coarse location permission is enough; with neither, only a debug line is
     * logged and no location is requested.
     */
    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            Logger.debug(null, "You need to ask the user to enable the permissions", new Object[0]);
        } else {
            LocationTracker tracker = new LocationTracker(context) {
                @Override
                public void onLocationFound(Location location) {
                    // Listening stops at the first fix, so only one position is used per call.
                    PrepareStreamView.this.latitude = location.getLatitude();
                    PrepareStreamView.this.longitude = location.getLongitude();
                    stopListening();
                    // The place name is fetched only when the saved GPS preference is on; the
                    // coordinates are stored either way for later use by the switch.
                    if (GpsPrefs.isGpsOpen()) {
                        XYBiz.getInstance().getLocality(PrepareStreamView.this.context, "openLocality", PrepareStreamView.this.longitude + "," + PrepareStreamView.this.latitude, new XYBiz.LocalityCallback() {

                            @Override
                            public void onSuccess(XYBiz.LocalityInfo info) {
                                if (info.locality != null) {
                                    PrepareStreamView.this.gpsText.setText(info.locality);
                                    PrepareStreamView.this.gpsText.setVisibility(VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                if (PrepareStreamView.this.getVisibility() == VISIBLE && !PrepareStreamView.this.detached) {
                                    if (code.contains("C")) {
                                        msg = "";
                                    }
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = PrepareStreamView.this.getContext().getString(R.string.pl_libxy_gps_failure_text);
                                    }
                                    Toast.makeText(PrepareStreamView.this.context, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onTimeout() {
                    // On timeout the tracker is stopped, and a GPS failure toast appears only if
                    // the view is still visible and attached.
                    stopListening();
                    if (PrepareStreamView.this.getVisibility() == VISIBLE && !PrepareStreamView.this.detached) {
                        Toast.makeText(PrepareStreamView.this.context, R.string.pl_libxy_gps_failure_text_please_check, Toast.LENGTH_LONG).show();
                    }
                }
            };
            tracker.startListening();
        }

    }

    /**
     * Focuses the title and shows the keyboard after 500 ms, through FocusTitleRunnable.
     */
    public void focusTitleDelayed() {
        postDelayed(FocusTitleRunnable.create(this), 500);
    }

    /**
     * Ignores null. Saves the room photo as coverUrl, which showDefaultCover falls back to, then
     * asks the server for the cover review state. A non-empty name fills the title, becomes
     * originalTitle and puts the caret after it, so "Night show" puts it at 10.
     */
    public void setXYRoomInfo(RoomInfo ri) {
        if (ri != null) {
            coverUrl = ri.photo;
            getCoverReviewStatus();
            if (!TextUtils.isEmpty(ri.name)) {
                titleEdit.setText(ri.name);
                originalTitle = ri.name;
                //移动光标
                try {
                    // The length check keeps setSelection inside the text; any error is caught and
                    // printed.
                    if (titleEdit != null && !TextUtils.isEmpty(titleEdit.getText().toString()) && titleEdit.getText().toString().length() >= ri.name.length()) {
                        titleEdit.setSelection(ri.name.length());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The two fields are told apart by id; losing focus commits that field's value to the
        // server.
        if (v.getId() == R.id.ed_title_xy_prepare) {
            titleFocused = hasFocus;
            if (!hasFocus) {
                commitTitle();
            }
        } else if (v.getId() == R.id.ed_sign_xy_prepare) {
            signFocused = hasFocus;
            if (!hasFocus) {
                commitSignature();
            }
        }
    }

    /**
     * The optional first vararg is the delay in ms before the keyboard appears, default 0. Focus
     * is taken at once and only the keyboard is delayed, so focusEditText(signEdit, 300) focuses
     * now and shows the keyboard 300 ms later.
     */
    void focusEditText(EditText editText, long... delayedTime) {
        long timeDelayed = 0;
        if (delayedTime != null && delayedTime.length > 0) {
            timeDelayed = delayedTime[0];
        }
        enableEditText(editText);
        postDelayed(ShowKeyboardRunnable.create(editText), timeDelayed);

    }

    public void setAppPlat(String appPlat) {
        this.appPlat = appPlat;
    }

    /**
     * The share panel is built once, on the first call, with the Activity context, request code
     * 272 and shareListener for Tencent results; later calls only replace the title and image URL.
     */
    public void setShareInfo(String title, String imageUrl) {
        if (shareHelper == null) {
            shareHelper = new SharePanel((Activity) context, findViewById(R.id.share_platform_root_layout));
            shareHelper.setShareCallback(this);
            shareHelper.setShareFlavour(272, getContext().getApplicationContext());
            shareHelper.setTencentUiListener(shareListener);
        }
        shareHelper.setShareContent(title,imageUrl);
    }

    /**
     * Uses the application context's input method service; any error is caught and printed, so a
     * failed hide does not stop the click handling that follows.
     */
    private void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * A tap on the share platform area moves focus to the sink field like a tap on empty space,
     * which commits pending edits.
     */
    @Override
    public void onPlatformLayoutClick() {
        enableEditText(focusSinkEdit);
        Logger.debug(TAG, "mTitleFocus:" + titleFocused + "\nmSignFocus:" + signFocused);
    }

    /**
     * Enabled and focusable are set before requestFocus, because a disabled or non-focusable view
     * does not take focus; touch-mode focusability is set last.
     */
    private void enableEditText(EditText editText) {
        if (editText != null) {
            editText.setEnabled(true);
            editText.setFocusable(true);
            editText.requestFocus();
            editText.setFocusableInTouchMode(true);
        }
    }

    /**
     * Receives results of QQ shares made through the panel, and only errors are acted on. onError
     * posts to this view's queue so the toast runs on the UI thread, with the error message
     * appended to the failure text.
     */
    public IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(final UiError uiError) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (uiError != null) {
                        ToastUtil.show(context, getResources().getString(R.string.pl_libshare_share_to_qq_failed) + uiError.errorMessage);
                    }
                }
            });
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        if (v.getId() == R.id.ed_title_xy_prepare || v.getId() == R.id.ed_sign_xy_prepare) {
            // IME_NULL is the action id reported for the Enter key; either action is consumed and
            // focus moves to the sink field, which commits the edit.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                result = true;
                enableEditText(focusSinkEdit);
            }

        }

        return result;
    }

    /**
     * Text state captured by the watcher callbacks and read by limitSignLength.
     */
    private CharSequence lastText;
    private int selectionStart;
    private int selectionEnd;
    private Editable editableText;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Saved for limitSignLength, which measures it.
        lastText = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The selection after the edit marks where the new text ends; limitSignLength deletes back
        // from it.
        selectionStart = signEdit.getSelectionStart();
        selectionEnd = signEdit.getSelectionEnd();
        editableText = s;

        limitSignLength();
    }

    /**
     * Counts characters after removing carriage returns, line feeds and spaces. Above 32 it shows
     * a toast, deletes from one before the selection start to the selection end, rewrites the
     * field and moves the caret to the end. For example, typing a 33rd counted character with the
     * caret at 33 deletes the range 32 to 33.
     */
    private void limitSignLength() {
        if(editableText == null || lastText == null) return;
        String inputString = lastText.toString();
        inputString = inputString.replaceAll("\r", "").replaceAll("\n", "");
        inputString = inputString.replace(" ", "").trim();
        if (inputString.length() > 32) {
            Toast.makeText(context, R.string.pl_libxy_prepare_input_too_long, Toast.LENGTH_SHORT).show();
            editableText.delete(selectionStart - 1,
                    selectionEnd);
            signEdit.setText(editableText);
            signEdit.setSelection(signEdit.getText().length());
        }
    }

    /**
     * Room photo from setXYRoomInfo; showDefaultCover loads it when it is an image URL.
     */
    private String coverUrl;
    SimpleDraweeView coverImage;

    public void setPrepareStreamListener(PrepareStreamListener prepareStreamListener) {
        this.prepareStreamListener = prepareStreamListener;
    }

    /**
     * Asks the server for the cover review state. Success goes to updateCoverReviewStatus; failure
     * shows the default cover, a toast and an error log.
     */
    private void getCoverReviewStatus() {
        XYBiz.getInstance().getCoverStatus(getContext().getApplicationContext(), "getCoverReviewStatusList", new XYBiz.CoverStatusCallback() {
            @Override
            public void onSuccess(int statusCode, String coverReviewUrl) {
                updateCoverReviewStatus(statusCode, coverReviewUrl);
            }

            @Override
            public void onFailure(String code, String msg) {
                showDefaultCover();
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, getContext().getApplicationContext().getString(R.string.pl_libres_error_, msg, code), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.pl_libxy_get_review_status_failure, Toast.LENGTH_SHORT).show();
                }
                Logger.error(null, getContext().getApplicationContext().getString(R.string.pl_libres_error_, msg, code));
            }
        });
    }

    /**
     * Maps the review code to the badge. -1 and any unknown code show the default cover with the
     * photo icon; 0 shows the waiting badge and text; 1 shows the photo icon with no badge; 2
     * shows the failure badge and text. Codes 0, 1 and 2 load newCoverUrl rather than the saved
     * room photo.
     */
    public void updateCoverReviewStatus(int coverReviewStatusCode, String newCoverUrl) {
        switch (coverReviewStatusCode) {
            case -1:
                showDefaultCover();
                break;
            case 0:
                coverPhotoIcon.setVisibility(GONE);
                coverReviewIcon.setVisibility(VISIBLE);
                coverReviewText.setVisibility(VISIBLE);
                ImageLoader.loadResource(coverReviewIcon, R.dimen.pl_libxy_iv_cover_review_flag_width, R.dimen.pl_libxy_iv_cover_review_flag_height, R.drawable.pl_libxy_cover_review_waiting);
                coverReviewText.setText(R.string.pl_libxy_cover_wait_review);
                coverReviewText.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.pl_libxy_cover_review_waiting_color));
                showCover(newCoverUrl);
                break;
            case 1:
                coverPhotoIcon.setVisibility(VISIBLE);
                coverReviewIcon.setVisibility(GONE);
                coverReviewText.setVisibility(GONE);
                showCover(newCoverUrl);
                break;
            case 2:
                coverPhotoIcon.setVisibility(GONE);
                coverReviewIcon.setVisibility(VISIBLE);
                coverReviewText.setVisibility(VISIBLE);
                ImageLoader.loadResource(coverReviewIcon, R.dimen.pl_libxy_iv_cover_review_flag_width, R.dimen.pl_libxy_iv_cover_review_flag_height, R.drawable.pl_libxy_cover_review_failure);
                coverReviewText.setText(R.string.pl_libxy_cover_review_failure);
                coverReviewText.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.pl_libxy_cover_review_failure_color));
                showCover(newCoverUrl);
                break;
            default:
                showDefaultCover();
                break;
        }
    }

    /**
     * Loads the saved room photo when it is an image URL, and the bundled default cover drawable
     * otherwise.
     */
    private void showDefaultCover() {
        coverPhotoIcon.setVisibility(VISIBLE);
        coverReviewIcon.setVisibility(GONE);
        coverReviewText.setVisibility(GONE);
        if (ImageUrlUtil.isImageUrl(coverUrl)) {
            ImageLoader.loadResized(coverImage, R.dimen.pl_libxy_iv_cover_live, R.dimen.pl_libxy_iv_cover_live, coverUrl);
        } else {
            ImageLoader.loadResource(coverImage, R.dimen.pl_libxy_iv_cover_live, R.dimen.pl_libxy_iv_cover_live, R.drawable.pl_libxy_cover_default_icon);
        }
    }

    /**
     * Same fallback as showDefaultCover, but for the URL just received from the server.
     */
    private void showCover(String newCoverUrl) {
        if (ImageUrlUtil.isImageUrl(newCoverUrl)) {
            ImageLoader.loadResized(coverImage, R.dimen.pl_libxy_iv_cover_live, R.dimen.pl_libxy_iv_cover_live, newCoverUrl);
        } else {
            ImageLoader.loadResource(coverImage, R.dimen.pl_libxy_iv_cover_live, R.dimen.pl_libxy_iv_cover_live, R.drawable.pl_libxy_cover_default_icon);
        }
    }

    /**
     * Shows the same waiting badge and text as review code 0, but loads the image from the local
     * crop file for "cover" instead of a URL.
     */
    public void showWaitingCover(){
        coverPhotoIcon.setVisibility(GONE);
        coverReviewIcon.setVisibility(VISIBLE);
        coverReviewText.setVisibility(VISIBLE);
        ImageLoader.loadResource(coverReviewIcon, R.dimen.pl_libxy_iv_cover_review_flag_width, R.dimen.pl_libxy_iv_cover_review_flag_height, R.drawable.pl_libxy_cover_review_waiting);
        coverReviewText.setText(R.string.pl_libxy_cover_wait_review);
        coverReviewText.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.pl_libxy_cover_review_waiting_color));
        ImageLoader.loadLocal(coverImage, R.dimen.pl_libxy_iv_cover_live, R.dimen.pl_libxy_iv_cover_live, CropUtil.getCropPath(getContext().getApplicationContext(),"cover"));
    }

    /**
     * Implemented by the owner of this view. onPushUrlReady receives the FLV push address once
     * getPushUrl succeeds; the others are forwarded clicks, each sent after the keyboard is
     * hidden.
     */
    public interface PrepareStreamListener {
        void onPushUrlReady(String flvUrl);
        void changeLiveRoomCover(View view);
        void onSettingClick();
        void onSwitchAccount();
        void onBackClick();
        void onCameraClick2();
    }
}
