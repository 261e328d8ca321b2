/*
 * Runs the broadcaster login screen, with the username, password and country fields, a country
 * picker and links to recovery, anchor signup and the viewer app. onCreate binds the views, reads
 * the saved login state into autoLogin and loads the saved country. When a login was saved, it
 * logs in at once through AppSession.autoLogin; otherwise login sends the typed name, password and
 * country code. A successful login saves the country, username and login state, may request stream
 * authorisation, and then opens either the live stream or the host page. Failures are routed by
 * error code to re-entry of the password, SMS verification, a web login, an error dialog or a
 * toast.
 */
package tv.panda.live.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import tv.panda.live.biz.login.bean.CountryInfo;
import tv.panda.live.broadcast.PandaApplication;
import tv.panda.live.log.Logger;
import tv.panda.live.router.LiveRouter;
import tv.panda.live.util.CommonUtils;
import tv.panda.live.util.NetworkUtil;
import tv.panda.live.util.PrefsUtil;
import tv.panda.session.AppSession;
import tv.panda.statistic.device.StatisticsManager;
import tv.panda.statistic.rbistatistics.net.ClientProvider;
import tv.panda.statistic.rbistatistics.utils.BaseUtils;

public class LoginActivity extends Activity {
    public static String fromLogin = "from_login";

    /**
     * Request codes that tell the country picker's result apart from the SMS verification's result
     * in onActivityResult.
     */
    static final int REQUEST_COUNTRY = 1;
    static final int REQUEST_VERIFY = 2;

    private final String tag = LoginActivity.class.getSimpleName();

    /**
     * Error codes from the login service that send the user to WebLoginActivity instead of showing
     * an error.
     */
    private int loginRedirectCode = 1801;
    private int loginRedirectCodeAlt = 1802;

    private int bindRedirectCode = 1901;

    /**
     * Time in milliseconds of the last back press that showed the exit prompt; 0 means none yet.
     */
    private long lastBackPressTime = 0;

    private PandaApplication app;
    /**
     * True while a saved login is being reused; set from PrefsUtil in onCreate and cleared as soon
     * as either text field is edited.
     */
    private boolean autoLogin;

    AppCompatTextView mTvSelectedCountry;
    RelativeLayout mLoginLayout;
    AppCompatTextView mTvLoginText;
    AppCompatEditText mEditPwd;
    AppCompatEditText mEditName;
    AppCompatTextView mTvForgetPwd;
    AppCompatButton mBtnApplyAnchor;
    AppCompatTextView mTvOpenPandaTvApp;
    SimpleDraweeView mIvClearName;
    SimpleDraweeView mIvClearPwd;
    View mViewBackGround;
    ProgressBar mProgressBar;
    private Unbinder unbinder;

    private CheckBox passwordCheckBox;

    /**
     * The name used in the latest login attempt, kept so onLoginSuccess can save it.
     */
    private String username = "";

    /**
     * Set by initCountry in onCreate, so it is not null once the screen is shown; onLoginSuccess
     * reads its name and code.
     */
    private CountryInfo selectedCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (PandaApplication) getApplication();
        // an "exit" extra closes the app
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
            // The exit request ends the process before any layout, binding or statistics setup
            // happens.
            System.exit(0);
        } else {
            setContentView(R.layout.activity_login);
            // Binding must come before initViews, which reads mEditName and mEditPwd, and
            // statistics setup must come before buildLoginUrl, which asks for the fingerprint.
            unbinder = ButterKnife.bind(this);
            StatisticsManager.getInstance().init(getApplicationContext(), ClientProvider.getClient());
            StatisticsManager.getInstance().getFingerprint();
            // autoLogin is read before initViews because the placeholder password and the check
            // box state depend on it.
            autoLogin = PrefsUtil.getLoginState();
            initViews();

            if (android.os.Build.VERSION.SDK_INT >= 19) {
                View statusBarDummy = findViewById(R.id.statusbar_dummy);
                statusBarDummy.setVisibility(View.VISIBLE);
                Window window = getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                winParams.flags |= bits;
                window.setAttributes(winParams);
            }

            initCountry();

            // The automatic login runs last, once the fields and the selected country are in
            // place.
            if (autoLogin) {
                login();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms quits. For example, a press at 10000 ms with the stored
        // time 0 only shows the toast and records 10000; a press at 11500 ms is 1500 ms later and
        // exits.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            this.finish();
            System.exit(0);
        }
    }

    /**
     * Every bound view sends its clicks here.
     */
    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_select_country) {
            // The picker receives the current country code so it can mark the present choice.
            startActivityForResult(new Intent(this, CountryListActivity.class)
                    .putExtra(CountryListActivity.EXTRA_CODE, selectedCountry.code), REQUEST_COUNTRY);
        } else if (id == R.id.rl_login_activity_login) {
            login();
        } else if (id == R.id.login_user_name_text || id == R.id.login_user_psd_text) {
            // The clear button shows beside the field being edited.
            mIvClearName.setVisibility(id == R.id.login_user_name_text ? View.VISIBLE : View.GONE);
            mIvClearPwd.setVisibility(id == R.id.login_user_psd_text ? View.VISIBLE : View.GONE);
        } else if (id == R.id.iv_clear_name) {
            mEditName.setText("");
        } else if (id == R.id.iv_clear_pwd) {
            mEditPwd.setText("");
        } else if (id == R.id.tv_forget_password) {
            Intent intent = new Intent(LoginActivity.this, MobileGetAccountActivity.class);
            LoginActivity.this.startActivity(intent);
        } else if (id == R.id.button_login_activity_anchor) {
            // The anchor signup page is opened in WebDetailActivity through the login address from
            // buildLoginUrl.
            startActivity(new Intent(this, WebDetailActivity.class).putExtra("link", buildLoginUrl()));
        } else if (id == R.id.tv_open_panda_app) {
            openViewerApp();
        } else if (id == R.id.v_login_background) {
            // A tap beside the fields closes the keyboard.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The target page is already percent-encoded because it sits inside the query of the login
     * address. The platform, version, GUID, statistics fingerprint and device ID are appended
     * after it.
     */
    private String buildLoginUrl() {

        return "https://m.livecast.example/login.html?targeturl=http%3A%2F%2Fm.livecast.example%2Fanchor.html&__plat=" + app.getPlatform()
                + "&__version=" + app.getVersionName() + "&__guid=" + BaseUtils.getGuid(getApplicationContext())
                + "&pdft=" + StatisticsManager.getInstance().getFingerprint()
                + "&pdid=" + BaseUtils.getDeviceId(getApplicationContext());

    }

    private void initViews() {

        passwordCheckBox = (CheckBox) findViewById(R.id.btn_pwd);
        // This first check is replaced at the end of initViews by the autoLogin state.
        passwordCheckBox.setChecked(true);
        // check box

        final EditText usernameEdit = mEditName;
        usernameEdit.setText(PrefsUtil.getUsername());

        final EditText passwordEdit = mEditPwd;
        if (autoLogin) {
            // The asterisks only mark that a saved login exists. They make validateInput pass, and
            // the autoLogin path never sends them as a password.
            passwordEdit.setText("********");
        }
        // The watchers are added after the fields are filled, so filling them does not clear
        // autoLogin.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count
                    , int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                autoLogin = false;
                // Changing the username clears the password. That clearing also fires the password
                // watcher, so both paths leave autoLogin false.
                passwordEdit.setText("");
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                autoLogin = false;
            }

        });

        // 初态设置自动登录
        passwordCheckBox.setChecked(autoLogin);
    }

    private void login() {
        // An empty string means the network is usable; any other text is the error shown in the
        // toast below.
        String result = NetworkUtil.getNetworkError(getBaseContext());

        if (result.equals("")) {
            String username = mEditName.getText().toString();
            // The name is copied into the field for onLoginSuccess, which runs later from a
            // callback.
            username = LoginActivity.this.username = username;
            String password = mEditPwd.getText().toString();
            if (validateInput(username, password)) {
                // The button shows its in-progress text and is disabled until resetLoginButton
                // runs on success or failure, which blocks a second attempt meanwhile.
                mTvLoginText.setText(R.string.login_button_logining_text);
                mProgressBar.setVisibility(View.VISIBLE);
                mLoginLayout.setEnabled(false);
                AppSession.LoginCallback callback = new AppSession.LoginCallback() {

                    @Override
                    public void onSuccess() {
                        onLoginSuccess();
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        showLoginError(code, msg);
                    }
                };
                // The automatic path ignores the typed name and password and relies on the
                // session's stored credentials.
                if (autoLogin) {
                    AppSession.getInstance().autoLogin(getApplicationContext(), callback);
                } else {
                    String country = "";
                    if (selectedCountry != null) {
                        // The code is sent as text, for example "86" for the default country; an
                        // empty string is sent only when no country is set.
                        country = "" + selectedCountry.code;
                    }
                    AppSession.getInstance().login(getApplicationContext(), username, password, country, callback);
                }
            }
        } else {
            Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
        }
    }

    private void openViewerApp() {
        try {

            // launch the installed app only if its signature matches, else open the download page
            if (getSignatureHash("com.panda.videoliveplatform") == 871878294) {

                // If launching the installed app fails, the catch below falls back to the download
                // page. A signature hash of 0, meaning the package is missing or unreadable, also
                // goes to the download page.
                Intent launchIntent = getPackageManager()
                        .getLaunchIntentForPackage(
                                "com.panda.videoliveplatform");
                startActivity(launchIntent);
            } else {

                Intent browserintent = new Intent("android.intent.action.VIEW",

                        Uri.parse("https://m.livecast.example/pages/download.html"));
                startActivity(browserintent);

            }

        } catch (Exception e) {
            Logger.printException(tag, e);
            // The fallback may fail as well, for example when no app handles the link; that
            // failure is only logged.
            try {
                Intent browserintent = new Intent("android.intent.action.VIEW",

                        Uri.parse("https://m.livecast.example/pages/download.html"));
                startActivity(browserintent);
            } catch (Exception ex) {
                Logger.printException(tag, ex);
            }
        }
    }

    private void onLoginSuccess() {
        // Saving the login state here makes the next launch start an automatic login.
        PrefsUtil.setCountry(selectedCountry.name, "" + selectedCountry.code);
        PrefsUtil.setUsername(username);
        PrefsUtil.setLoginState(true);

        // The button is reset only after the stream authorisation request returns, so it stays
        // disabled while that request runs.
        if (AppSession.getInstance().shouldRequestStreamAuth()) {
            AppSession.getInstance().requestStreamAuth(getApplicationContext(), new AppSession.StreamCallback() {

                @Override
                public void onSuccess(boolean isContinue, String rid, String authUrl) {
                    resetLoginButton();
                    // A successful authorisation stores its result in the session before
                    // navigating; a failed one is logged and navigation goes ahead without it.
                    handleLoginResult(isContinue, rid, authUrl);
                }

                @Override
                public void onFailure(String code, String msg) {
                    Logger.log(tag, "code:" + code + ", " + msg);
                    resetLoginButton();
                    openNextScreen();
                }
            });
        } else {
            resetLoginButton();
            openNextScreen();
        }
    }

    private void resetLoginButton() {
        mTvLoginText.setText(R.string.login_button_login_text);
        mProgressBar.setVisibility(View.GONE);
        mLoginLayout.setEnabled(true);
    }

    private void openNextScreen() {

        if (AppSession.getInstance().shouldOpenStream()) {
            // Without the needed permissions the method returns and the user stays on the login
            // screen with the button already re-enabled.
            if (!CommonUtils.checkPermissions(this)) {
                return;
            }
            LiveRouter.openVerticalLive(true);
        } else {
            LiveRouter.openHostPage(true);
        }
    }

    private void handleLoginResult(boolean needAuth, String rid, String authUrl) {
        AppSession.getInstance().setStreamAuth(needAuth, rid, authUrl);
        openNextScreen();
    }

    private void showLoginError(String code, String msg) {

        resetLoginButton();
        // A code that is null or not numeric leaves parsed false, so only the string check and the
        // final toast can match it.
        int errorCode = -1;
        boolean parsed = false;
        try {
            errorCode = Integer.valueOf(code);
            parsed = true;
        } catch (Exception e) {
            Logger.printException(tag, e);
        }

        // -1000未登录 自动登录， 密码已失效，请重新登录
        if (parsed && errorCode == -1000) {
            // Clearing the saved state stops the next launch from retrying the rejected automatic
            // login.
            PrefsUtil.setLoginState(false);
            EditText palmEditText = mEditPwd;

            if (palmEditText != null) {
                palmEditText.setText("");
                palmEditText.requestFocus();
            }
            Toast.makeText(LoginActivity.this, "自动登录失效，请输入密码重新登录！", Toast.LENGTH_LONG)
                    .show();
        } else if (AppSession.ERRNO_VERIFY.equals(code)) {
            // The account must confirm the login with a code sent to its mobile.
            startActivityForResult(new Intent(this, LoginNoteVerifyActivity.class), REQUEST_VERIFY);
        } else if (parsed && (errorCode == loginRedirectCode || errorCode == bindRedirectCode || errorCode == loginRedirectCodeAlt)) {
            // Any of the three redirect codes, 1801, 1802 or 1901, opens the web login.
            Intent intent = new Intent(this, WebLoginActivity.class);
            startActivity(intent);
        } else if (parsed && errorCode == 100) {
            // Code 100 shows a dialog with the server message, platform and version instead of a
            // toast.
            new ErrorDialog(LoginActivity.this, msg, app.getPlatform(), app.getVersionName()).show();
        } else {
            String str;
            // With msg "x" and code "5" the toast uses R.string.error_ with both values; with an
            // empty msg it uses the generic failure text with "(5)".
            if (!TextUtils.isEmpty(msg))
                str = getString(R.string.error_, msg, code);
            else
                str = getString(R.string.login_notify_failed, "(" + code + ")");
            Toast.makeText(LoginActivity.this, str, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either screen change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_COUNTRY) {
            // The picker returns the name and code as extras, which replace the selected country
            // for later logins.
            selectedCountry = new CountryInfo(data.getStringExtra(CountryListActivity.EXTRA_NAME),
                    data.getStringExtra(CountryListActivity.EXTRA_CODE));
            mTvSelectedCountry.setText(getString(R.string.country, selectedCountry.name));
        } else if (requestCode == REQUEST_VERIFY) {
            // A passed SMS verification finishes the login the same way as a direct success.
            onLoginSuccess();
        }
    }

    /**
     * Returns the hashCode of the package's first signature, or 0 when the package is not
     * installed or the lookup fails.
     */
    public int getSignatureHash(String packagename) {
        int signetureHash = 0;
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pi = pm
                    .getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
            int signature = pi.signatures[0].hashCode();
            return signature;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signetureHash;
    }

    /**
     * Only checks that neither field is empty; the asterisk placeholder counts as filled.
     */
    private boolean validateInput(String username, String password) {
        boolean valid = false;
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.login_notify_check_empty_text, Toast.LENGTH_SHORT)
                    .show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 界面resume时调用
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 界面pause时调用
        MobclickAgent.onPause(this);
    }


    private void initCountry() {
        // The login starts with the saved country, or the default with code "86" when either
        // saved value is empty; the country list (CountryListActivity) picks another.
        Pair<String, String> dPair = PrefsUtil.getCountry();
        if (!TextUtils.isEmpty(dPair.first) && !TextUtils.isEmpty(dPair.second)) {
            selectedCountry = new CountryInfo(dPair.first, dPair.second);
        } else {
            selectedCountry = new CountryInfo(getString(R.string.dalu), "86");
        }

        String countryText = getString(R.string.country, selectedCountry.name);
        mTvSelectedCountry.setText(countryText);
    }
}
