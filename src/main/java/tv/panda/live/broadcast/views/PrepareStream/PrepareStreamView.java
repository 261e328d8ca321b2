/*
 * Runs the screen shown before a broadcast starts. The host can edit the room title and signature,
 * toggle location display, share to platforms, and request a push URL that starts the streamer.
 * init inflates the layout, looks up the views and registers on the EventBus. onDetachedFromWindow
 * unregisters and sets detached, which the async callbacks check before showing toasts. Title and
 * sign edits are uploaded when their field loses focus. That happens on a tap on the root layout,
 * on Done in the title, or when inputs are disabled. A start LiveStateEvent, such as the one
 * posted after a QQ share completes, locks the inputs and fetches the push URL.
 */
package tv.panda.live.broadcast.views.PrepareStream;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.panda.live.broadcast.BeautyPrefs;
import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.UserSession;
import tv.panda.live.broadcast.analytics.EventTracker;
import tv.panda.live.broadcast.event.LiveStateEvent;
import tv.panda.live.broadcast.net.api.StreamApi;
import tv.panda.live.broadcast.net.api.model.HostInfo;
import tv.panda.live.broadcast.net.api.model.RoomInfo2;
import tv.panda.live.broadcast.share.SharePanel;
import tv.panda.live.broadcast.share.SharePanelListener;
import tv.panda.live.broadcast.util.ToastHelper;
import tv.panda.live.broadcast.util.ImageLoader2;
import tv.panda.live.broadcast.views.base.BaseLiveView;
import tv.panda.logger.Logger;

/**
 * Implements the text, click, focus, editor and share-panel listener interfaces itself, so one
 * instance listens for all its child views and the switch statements route each callback by view
 * id.
 */
public class PrepareStreamView extends BaseLiveView implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, SharePanelListener {

    private TextView gpsText;
    private Button startButton;

    private EditText noEdit;
    private EditText titleEdit;
    private EditText signEdit;
    private LinearLayout rootLayout;
    private HostInfo hostInfo;
    /**
     * Boxed flags that mirror whether the title and sign edits have focus; they are only read for
     * the log line in resetFocus.
     */
    private Boolean titleFocused = false;
    private Boolean signFocused = false;
    /**
     * Title last set by setXYRoomInfo; sendTitleChange uploads only when the edit differs from it,
     * and it stays empty if no room info with a title arrived.
     */
    private String originalTitle = "";
    private String signText = "";
    /**
     * Set once the view leaves its window; the location callbacks check it so they do not toast
     * for a view that is gone.
     */
    private boolean detached = false;
    private CheckBox gpsCheckBox;
    /**
     * Filled by the location tracker in requestLocation; before a fix both fields are 0.0, so the
     * query string built from them is "0.0,0.0".
     */
    private double latitude;
    private double longitude;
    /**
     * Captured by the TextWatcher callbacks on signEdit and consumed by checkSignLength.
     */
    private CharSequence beforeText;
    private Editable editable;
    private int selectionStart;
    private int selectionEnd;
    /**
     * Set through setPlat and passed unchanged to the push URL request.
     */
    private String platform;

    private SharePanel sharePanel;
    private static final String TAG = PrepareStreamView.class.getSimpleName();

    public PrepareStreamView(Context context) {
        super(context);
        init();
    }

    public PrepareStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrepareStreamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Skipped in the layout editor. The order matters: the layout must be inflated before any
     * lookup, and bindListeners uses fields that findViews sets, so calling it earlier would throw
     * NullPointerException.
     */
    private void init() {
        if (isInEditMode())
            return;
        LayoutInflater.from(context).inflate(R.layout.view_steam_prepare, this, true);
        initViews();
        findViews();
        bindListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // Pairs with the register call in bindListeners; without it the bus would keep this view
        // and keep delivering events to it.
        EventBus.getDefault().unregister(PrepareStreamView.this);
    }

    /**
     * Receives every LiveStateEvent posted while registered; only start events act, and delayed
     * ones wait 1200 ms on the inherited handler before startLive.
     */
    @Subscribe
    public void onEventMainThread(LiveStateEvent event) {
        if (event.start) {
            if (event.delayed) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLive();
                    }
                }, 1200L);
            } else {
                startLive();
            }
        }
    }

    private void findViews() {
        noEdit = (EditText) findViewById(R.id.no_ed_);
        titleEdit = (EditText) findViewById(R.id.ed_title_xy_prepare);
        signEdit = (EditText) findViewById(R.id.ed_sign_xy_prepare);
        rootLayout = (LinearLayout) findViewById(R.id.root_prepare_view_layout);
    }

    private void bindListeners() {
        EventBus.getDefault().register(PrepareStreamView.this);
        // Single-line so Enter or the IME action reaches onEditorAction instead of inserting a
        // newline; the multi-line sign edit gets the TextWatcher for its length limit instead.
        titleEdit.setSingleLine(true);
        titleEdit.setOnClickListener(this);
        titleEdit.setOnFocusChangeListener(this);
        titleEdit.setOnEditorActionListener(this);

        signEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        signEdit.setSingleLine(false);
        signEdit.setOnClickListener(this);
        signEdit.setOnFocusChangeListener(this);
        signEdit.addTextChangedListener(this);
        rootLayout.setOnClickListener(this);
    }

    /**
     * Back, switch account and settings forward message codes 101, 102 and 103 to the inherited
     * handler; back first disables inputs, whose focus loss uploads pending title and sign edits.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                EventTracker.track(EventTracker.ACTION_ClICK, "3");
                disableInputs(rootLayout);
                handler.sendEmptyMessage(101);
                break;
            case R.id.switch_account:
                EventTracker.track(EventTracker.ACTION_ClICK, "4");
                handler.sendEmptyMessage(102);
                break;
            case R.id.setting:
                handler.sendEmptyMessage(103);
                break;
            case R.id.gps:
                // A CheckBox toggles itself before its click listener runs, so isChecked is
                // already the new state. Checked saves the setting and resolves a place name.
                // Unchecked saves false, hides the text and closes location on the server.
                if (gpsCheckBox.isChecked()) {
                    BeautyPrefs.setGpsSetting(true);
                    StreamApi.getInstance().queryLocation(context, longitude + "," + latitude, new StreamApi.LocationCallback() {

                        @Override
                        public void onSuccess(StreamApi.LocationResult r) {
                            if (r.name != null) {
                                gpsText.setText(r.name);
                                gpsText.setVisibility(VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            if (getVisibility() == VISIBLE && !detached) {
                                // A code containing "C" discards the server message so the fixed
                                // fallback text below is shown instead.
                                if (code.contains("C")) {
                                    msg = "";
                                }
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "开启定位失败";
                                }
                                // Duration 1 is Toast.LENGTH_LONG.
                                Toast.makeText(context, msg, 1).show();
                            }
                        }
                    });
                    break;
                }
                BeautyPrefs.setGpsSetting(false);
                gpsText.setVisibility(GONE);
                StreamApi.getInstance().closeLocation(context, new StreamApi.CloseLocationCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        if (getVisibility() == VISIBLE && !detached) {
                            if (code.contains("C")) {
                                msg = "";
                            }
                            if (TextUtils.isEmpty(msg)) {
                                msg = "关闭定位失败";
                            }
                            Toast.makeText(context, msg, 1).show();
                        }
                    }
                });
                break;
            // Tapping empty space moves focus onto noEdit, taking it off the title or sign edit so
            // that field's onFocusChange uploads it.
            case R.id.root_prepare_view_layout:
                enableInput(noEdit);
                break;
            case R.id.ed_title_xy_prepare:
                showKeyboard(titleEdit);
                // Cursor goes to the end of the existing text so typing appends.
                titleEdit.setSelection(titleEdit.getText().length());
                break;
            case R.id.ed_sign_xy_prepare:
                showKeyboard(signEdit);
                signEdit.setSelection(signEdit.getText().length());
                break;

        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        startButton = (Button) findViewById(R.id.btn_start_record);
        View backButton = findViewById(R.id.back);
        View switchAccount = findViewById(R.id.switch_account);
        backButton.setOnClickListener(this);
        switchAccount.setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.gps).setOnClickListener(this);
        gpsText = (TextView) findViewById(R.id.gpstext);
        gpsCheckBox = (CheckBox) findViewById(R.id.gps);
        gpsCheckBox.setChecked(BeautyPrefs.getGpsSetting());
    }

    /**
     * Uploads only when host info with a room id is known and the text differs from originalTitle;
     * for example, originalTitle "abc" and an edit still reading "abc" sends nothing. The result
     * callbacks are empty, so failures go unreported.
     */
    private void sendTitleChange() {
        if (titleEdit == null || titleEdit.getText() == null)
            return;

        String title = titleEdit.getText().toString();
        if (hostInfo != null && !TextUtils.isEmpty(hostInfo.roomId)) {
            if (!originalTitle.equals(title)) {
                EventTracker.track(EventTracker.ACTION_ClICK, "1");
                StreamApi.getInstance().updateTitle(getContext(), hostInfo.roomId, title, new StreamApi.UpdateTitleCallback() {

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
     * Unlike the title, the sign is uploaded on every focus loss, changed or not, and click "2" is
     * tracked each time.
     */
    private void sendSignChange() {
        if (signEdit == null || signEdit.getText() == null)
            return;

        String sign = signEdit.getText().toString();
        EventTracker.track(EventTracker.ACTION_ClICK, "2");
        StreamApi.getInstance().updateSign(getContext(), sign, new StreamApi.UpdateSignCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String code, String msg) {
                Logger.warn(TAG, "code:" + code + ", msg:" + msg);
            }
        });
    }

    /**
     * Locks the inputs before requesting the push URL, and the focus loss this causes flushes
     * pending title and sign edits.
     */
    private void startLive() {
        disableInputs(rootLayout);
        getPushUrl();
    }

    private void getPushUrl() {
        startButton.setText("正在准备中...");
        String roomId = UserSession.getInstance().getRoom().roomId;
        String mobile = UserSession.getInstance().getUser().mobile;

        StreamApi.getInstance().getPushUrl(context.getApplicationContext(), roomId, mobile, platform,
                new StreamApi.PushUrlCallback() {
                    @Override
                    public void onSuccess(String rtmp, String httpFlv2, String rtp) {
                        // On success the handler gets code 100, and the streamer is pointed at the
                        // RTMP address and started.
                        handler.sendEmptyMessage(100);
                        streamer.setUrl(rtmp);
                        streamer.start();
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        Logger.warn(TAG, "onFailure, code:" + code + ", msg:" + msg);
                        // On failure the button label is restored. The toast shows the server
                        // message with the code when there is one, else the generic failure string
                        // with just the code.
                        startButton.setText("开始直播");
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(context, context.getString(R.string.error_, msg, code), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.status_notify_getrtmp_failed, code),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Null is ignored. Stores the host so sendTitleChange has a room id, loads the avatar with the
     * default head image as placeholder and error image, fills the sign (which runs the sign
     * TextWatcher), then starts a location lookup.
     */
    public void setXYHostInfo(HostInfo info) {
        if (info == null)
            return;

        hostInfo = info;
        ImageLoader2.load(getContext(), (RoundedImageView) findViewById(R.id.xy_prepare_page_avatar),
                R.drawable.xy_default_head_img, R.drawable.xy_default_head_img, info.avatar, false);
        ((EditText) findViewById(R.id.ed_sign_xy_prepare)).setText(info.sign);
        requestLocation();
    }

    private void requestLocation() {
        // Returns unless at least one of the fine or coarse location permissions is granted; no
        // permission is requested here.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Anonymous subclass of the tracker class overriding a(Location) and c(); the instance is
        // created and its a() is called at once.
        new fr.quentinklein.a.a_2(context) {

            @Override
            public void a(Location location) {
                // Saves the fix so later GPS toggles in onClick query with real coordinates.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // the tracker's own b(), not this view's
                b();
                // Resolves a place name only while the saved GPS setting is on, with the same
                // result handling as the checkbox path in onClick.
                if (BeautyPrefs.getGpsSetting()) {
                    StreamApi.getInstance().queryLocation(PrepareStreamView.this.context, longitude + "," + latitude, new StreamApi.LocationCallback() {

                        @Override
                        public void onSuccess(StreamApi.LocationResult r) {
                            if (r.name != null) {
                                gpsText.setText(r.name);
                                gpsText.setVisibility(VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            if (getVisibility() == VISIBLE && !detached) {
                                if (code.contains("C")) {
                                    msg = "";
                                }
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "开启定位失败";
                                }
                                Toast.makeText(PrepareStreamView.this.context, msg, 1).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void c() {
                // the tracker's own b(), not this view's
                b();
                // Toasts only while the view is visible and still attached.
                if (getVisibility() == VISIBLE && !detached) {
                    Toast.makeText(PrepareStreamView.this.context, "获取定位信息失败，请检查定位权限是否开启", Toast.LENGTH_LONG).show();
                }
            }
        }.a();
    }

    /**
     * Lets callers open the keyboard on the title after 500 ms; showKeyboard adds no further delay
     * because no delay argument is passed.
     */
    public void scheduleTitleFocus() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(titleEdit);
            }
        }, 500);
    }

    public void setXYRoomInfo(RoomInfo2 roomInfo) {
        // Without a title nothing changes, and originalTitle keeps its previous value.
        if (roomInfo == null || TextUtils.isEmpty(roomInfo.title)) {
            return;
        }

        // setText on the title does not reach the TextWatcher, which only signEdit registers.
        titleEdit.setText(roomInfo.title);
        originalTitle = roomInfo.title;
        try {
            if (titleEdit != null && !TextUtils.isEmpty(titleEdit.getText().toString())) {
                // Places the cursor after the title, e.g. "abc" puts it at 3. The length check and
                // the catch guard against setSelection throwing for a position past the text.
                if (titleEdit.getText().toString().length() >= roomInfo.title.length()) {
                    titleEdit.setSelection(roomInfo.title.length());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Losing focus is the only trigger for uploading title and sign edits; the flags just record
     * the current state.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.ed_title_xy_prepare:
                titleFocused = hasFocus;
                if (!hasFocus) {
                    sendTitleChange();
                }
                break;
            case R.id.ed_sign_xy_prepare:
                signFocused = hasFocus;
                if (!hasFocus) {
                    sendSignChange();
                }
                break;
        }
    }

    /**
     * The delay is optional varargs and defaults to 0. Enabling the edit requests focus first, and
     * the keyboard is shown from a posted Runnable so it runs after that focus change.
     */
    private void showKeyboard(final EditText editText, long... delayMillis) {
        long delays = 0L;
        if (null != delayMillis && delayMillis.length > 0) {
            delays = delayMillis[0];
        }
        enableInput(editText);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) editText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, delays);

    }

    /**
     * Disables and unfocuses all three edits so no field accepts typing while going back or
     * starting live; focus loss on title or sign fires onFocusChange and uploads them. The
     * keyboard is hidden 100 ms later using the window token of the passed view.
     */
    private void disableInputs(final View view) {

        noEdit.setEnabled(false);
        noEdit.setFocusable(false);
        noEdit.clearFocus();
        noEdit.setFocusableInTouchMode(false);

        signEdit.setEnabled(false);
        signEdit.setFocusable(false);
        signEdit.clearFocus();
        signEdit.setFocusableInTouchMode(false);

        titleEdit.setEnabled(false);
        titleEdit.setFocusable(false);
        titleEdit.clearFocus();
        titleEdit.setFocusableInTouchMode(false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    @Override
    public void resetFocus() {
        enableInput(noEdit);
        Logger.info(TAG, "mTitleFocus:" + titleFocused + "\n" + "mSignFocus:" + signFocused);
    }

    /**
     * Null is ignored. Undoes disableInputs for one edit and requests focus for it.
     */
    private void enableInput(EditText edit) {
        if (edit != null) {
            edit.setEnabled(true);
            edit.setFocusable(true);
            edit.requestFocus();
            edit.setFocusableInTouchMode(true);
        }
    }

    public void setPlat(String ext) {
        this.platform = ext;
    }

    /**
     * The panel is built on the first call around the share root layout, with this view and
     * qqListener attached, then reused on later calls with the new URL and image.
     */
    public void sharePlatform(String shareUrl, String shareImg) {
        if (sharePanel == null) {
            sharePanel = new SharePanel(context, findViewById(R.id.share_platform_root_layout));
            sharePanel.setListener(this);
            sharePanel.setQQListener(qqListener);

        }
        sharePanel.show(shareUrl, shareImg);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.ed_title_xy_prepare:
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    enableInput(noEdit);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Each callback posts its work with View.post so it runs on the UI thread.
     */
    public IUiListener qqListener = new IUiListener() {
        String tag = "QQQQIUiListener";

        public void onError(final UiError error) {
            post(new Runnable() {
                public void run() {
                    if (error != null) {
                        // The toast appends the QQ error message to the localized failure text; a
                        // null error shows and logs nothing.
                        ToastHelper.show(context, getResources().getString(R.string.share_to_qq_failed) + error.errorMessage);
                        Logger.info(tag, "onError");
                        Logger.info(tag, error.errorMessage);
                        Logger.info(tag, error.errorCode + "");
                        Logger.info(tag, error.errorDetail);
                    }
                }
            });
        }

        public void onComplete(final Object response) {
            post(new Runnable() {
                public void run() {
                    // A finished share posts LiveStateEvent(true, true), which this view's own
                    // subscriber receives while it is registered.
                    EventBus.getDefault().post(new LiveStateEvent(true, true));
                    if (response != null) {
                        Logger.info(tag, "onComplete:\n" + response.toString());
                    }
                }
            });
        }

        public void onCancel() {
            post(new Runnable() {
                public void run() {
                    Logger.info(tag, "onCancel");
                }
            });
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Keeps the text for checkSignLength; only signEdit registers this watcher.
        this.beforeText = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Selection is read after the edit, so it marks where the just-typed input ends.
        selectionStart = signEdit.getSelectionStart();
        selectionEnd = signEdit.getSelectionEnd();
        this.editable = editable;
        checkSignLength();
    }

    /**
     * Counts the sign without carriage returns, newlines and spaces. Over 32 it warns and deletes
     * from one character before the cursor through the selection end. For example, 33 counted
     * letters with the cursor at 33 delete range 32 to 33. Writing editable back with setText runs
     * this watcher again, so the check repeats on the shortened text, and the cursor then moves to
     * the end.
     */
    private void checkSignLength() {
        if (editable != null) {
            if (beforeText != null && beforeText.toString().replaceAll("\r", "").replaceAll("\n", "")
                    .replace(" ", "").trim().length() > 32) {
                Toast.makeText(context, "输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                editable.delete(selectionStart - 1, selectionEnd);
                signEdit.setText(editable);
                signEdit.setSelection(signEdit.getText().length());
            }
        }
    }

}
