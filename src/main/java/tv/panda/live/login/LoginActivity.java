package tv.panda.live.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.broadcast.activity.HomeActivity;
import tv.panda.live.broadcast.activity.MobileGetAccountActivity;
import tv.panda.live.broadcast.activity.StreamActivity;
import tv.panda.live.broadcast.activity.WebLoginActivity;
import tv.panda.live.broadcast.data.account.AccountStore;
import tv.panda.live.broadcast.data.account.AccountStore.Country;
import tv.panda.live.broadcast.data.stream.StreamApi;
import tv.panda.live.broadcast.util.ActivityUtil;
import tv.panda.live.broadcast.view.ErrorDialog;
import tv.panda.logger.Logger;
import tv.panda.statistic.agent.StatisticsAgent;
import tv.panda.statistic.rbistatistics.device.DeviceInfo;

/**
 * Login screen. It logs in with a typed password or by auto-login, then opens either the stream
 * screen or the home screen.
 */
public class LoginActivity extends Activity {
    public static String fromLogin = "from_login";

    private final String tag = AccountStore.class.getSimpleName();

    /**
     * Error codes from a failed login that open WebLoginActivity instead of showing an error (see
     * showLoginError).
     */
    private int loginRedirectCode = 1801;
    private int loginRedirectCodeAlt = 1802;

    private int bindRedirectCode = 1901;

    /**
     * Time of the last back press. A second press within 2000 ms exits the app.
     */
    private long lastBackPressTime = 0;

    private PandaApplication app;
    private boolean autoLogin;

    private Button loginButton;

    private CheckBox passwordCheckBox;

    private String username = "";

    private TextView countryView;
    private CountryPopup countryPopup;
    private List<Country> countries;
    private Country selectedCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (PandaApplication) getApplication();
        // an "exit" extra closes the app
        if (getIntent().getBooleanExtra("exit", false)) {
            // System.exit ends the process, so no layout, statistics or auto-login setup runs for
            // an "exit" launch.
            finish();
            System.exit(0);
        } else {
            setContentView(R.layout.activity_login);
            StatisticsAgent.getInstance().init(getApplicationContext());
            StatisticsAgent.getInstance().getPdft();
            // This must be read before initViews, because initViews fills the password field and
            // sets the check box from it.
            autoLogin = BeautyPrefs.isAutoLoginEnabled();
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

            // This always sets selectedCountry, so it is non-null before any login can succeed;
            // onLoginSuccess reads its name and code.
            initCountrySpinner();

            if (autoLogin) {
                // This runs the same path as a tap, including the network check and validateInput.
                // The "********" text set in initViews lets the empty-password check pass.
                loginButton.callOnClick();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // For example, a press at t shows the toast and stores t. A press at t+1500 exits. A press
        // at t+2500 shows the toast again and stores the new time.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            this.finish();
            System.exit(0);
        }
    }

    private String buildLoginUrl() {

        // targeturl is already percent-encoded here. The other values are appended raw.
        return "https://m.livecast.example/login.html?targeturl=http%3A%2F%2Fm.livecast.example%2Fanchor.html&__plat=" + app.getPlatform()
                + "&__version=" + app.getVersionName() + "&__guid=" + DeviceInfo.getGuid(getApplicationContext())
                + "&pdft=" + StatisticsAgent.getInstance().getPdft()
                + "&pdid=" + DeviceInfo.getPdid(getApplicationContext());

    }

    private void initViews() {

        loginButton = (Button) findViewById(R.id.button_login_activity_login);
        passwordCheckBox = (CheckBox) findViewById(R.id.btn_pwd);
        // This default is overwritten at the end of initViews with the autoLogin value.
        passwordCheckBox.setChecked(true);
        // check box

        final EditText usernameEdit = (EditText) findViewById(R.id.login_user_name_text);
        // This text is set before the watcher is added at the next listener, so it does not clear
        // autoLogin.
        usernameEdit.setText(BeautyPrefs.getUsername());

        findViewById(R.id.forgetpassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, MobileGetAccountActivity.class);
                LoginActivity.this.startActivity(intent);
            }
        });

        // about btn
        View btnAboutAnchor = findViewById(R.id.button_login_activity_anchor);
        btnAboutAnchor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtil.openUrl(LoginActivity.this, buildLoginUrl(), 0);
            }
        });

        final EditText passwordEdit = (EditText) findViewById(R.id.login_user_psd_text);
        if (autoLogin) {
            // This must run before passwordEdit's watcher is added. Otherwise this setText would
            // fire afterTextChanged and turn autoLogin off.
            passwordEdit.setText("********");
        }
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
                // Editing the username clears the password. Clearing it also fires the password
                // watcher, so autoLogin stays false either way.
                autoLogin = false;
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
                // Any password edit means the typed password is sent instead of an auto-login.
                autoLogin = false;
            }

        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An empty string means the network is usable. Any other value is the message
                // shown in the toast. A null result would throw here.
                String result = NetworkChecker.getNetworkError(getBaseContext());

                if (result.equals("")) {
                    EditText palmEditText = (EditText) findViewById(R.id.login_user_psd_text);
                    String username = usernameEdit.getText().toString();
                    // The username is kept in the field so onLoginSuccess can save it after the
                    // asynchronous login returns.
                    username = LoginActivity.this.username = username;
                    String password = palmEditText.getText().toString();
                    if (validateInput(username, password)) {
                        loginButton.setText(R.string.login_button_logining_text);
                        // The button stays disabled until a callback re-enables it, in
                        // onLoginSuccess or showLoginError. This blocks a second submit while a
                        // request is pending.
                        loginButton.setEnabled(false);
                        if (autoLogin) {
                            UserSession.getInstance().autoLogin(getApplicationContext(), new UserSession.LoginCallback() {

                                @Override
                                public void onSuccess() {
                                    onLoginSuccess();
                                }

                                @Override
                                public void onFailure(String code, String msg) {
                                    showLoginError(code, msg);
                                }
                            });
                        } else {

                            // The country code is sent as a string and is empty only if no country
                            // is selected.
                            String country = "";
                            if (selectedCountry != null) {
                                country = "" + selectedCountry.code;
                            }
                            UserSession.getInstance().login(getApplicationContext(), username, password, country, new UserSession.LoginCallback() {

                                @Override
                                public void onSuccess() {
                                    onLoginSuccess();
                                }

                                @Override
                                public void onFailure(String code, String msg) {
                                    showLoginError(code, msg);
                                }
                            });
                        }
                    }
                } else {
                    Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
                }
            }
        });
        View openpandatv = findViewById(R.id.openpandatv);
        openpandatv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getSignatureHash returns 0 when the package is not installed, which leads to the
                // download page. Any exception while launching falls through to the same page in
                // the catch block.
                try {

                    // launch the installed app only if its signature matches, else open the download page
                    if (getSignatureHash("com.panda.videoliveplatform") == 871878294) {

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
                    Logger.logException(tag, e);
                    // Opening the browser can also fail, for example when no activity handles the
                    // intent. In that case the failure is only logged.
                    try {
                        Intent browserintent = new Intent("android.intent.action.VIEW",

                                Uri.parse("https://m.livecast.example/pages/download.html"));
                        startActivity(browserintent);
                    } catch (Exception ex) {
                        Logger.logException(tag, ex);
                    }
                }

            }
        });

        // 初态设置自动登录
        passwordCheckBox.setChecked(autoLogin);
    }

    private void onLoginSuccess() {
        // Country, username and the auto-login flag are saved before the stream-auth request.
        // Every branch below re-enables the login button.
        BeautyPrefs.setCountry(selectedCountry.name, "" + selectedCountry.code);
        BeautyPrefs.setUsername(username);
        BeautyPrefs.setAutoLoginEnabled(true);

        if (UserSession.getInstance().shouldRequestStreamAuth()) {
            StreamApi.getInstance().requestStreamAuth(getApplicationContext(), new StreamApi.AuthCallback() {

                @Override
                public void onSuccess(boolean isContinue, String rid, String authUrl) {
                    loginButton.setText(R.string.login_button_login_text);
                    loginButton.setEnabled(true);
                    handleLoginResult(isContinue, rid, authUrl);
                }

                @Override
                public void onFailure(String code, String msg) {
                    Logger.log(tag, "code:" + code + ", " + msg);
                    loginButton.setText(R.string.login_button_login_text);
                    loginButton.setEnabled(true);
                    // A failed stream-auth request still moves on to the next screen.
                    openNextScreen();
                }
            });
        } else {
            loginButton.setText(R.string.login_button_login_text);
            loginButton.setEnabled(true);
            openNextScreen();
        }
    }

    private void openNextScreen() {

        Intent intent;
        if (UserSession.getInstance().shouldOpenStream()) {
            // When streaming cannot start, no screen opens. The user stays here with the button
            // already re-enabled.
            if (!ActivityUtil.canStartStream(this)) {
                return;
            }
            intent = new Intent(this, StreamActivity.class);

        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        // fromLogin marks that the next screen was opened from this activity.
        intent.putExtra(fromLogin, true);
        startActivity(intent);
    }

    private void handleLoginResult(boolean needAuth, String rid, String authUrl) {
        UserSession.getInstance().setStreamAuth(needAuth, rid, authUrl);
        openNextScreen();
    }

    private void showLoginError(String code, String msg) {

        loginButton.setText(R.string.login_button_login_text);
        loginButton.setEnabled(true);
        // A null or non-numeric code leaves parsed false, so it always reaches the generic toast
        // branch.
        int errorCode = -1;
        boolean parsed = false;
        try {
            errorCode = Integer.valueOf(code);
            parsed = true;
        } catch (Exception e) {
            Logger.logException(tag, e);
        }

        // -1000未登录 自动登录， 密码已失效，请重新登录
        if (parsed && errorCode == -1000) {
            // Turning auto-login off means the next launch asks for a password instead of clicking
            // login automatically.
            BeautyPrefs.setAutoLoginEnabled(false);
            EditText palmEditText = (EditText) findViewById(R.id.login_user_psd_text);

            if (palmEditText != null) {
                palmEditText.setText("");
                palmEditText.requestFocus();
            }
            Toast.makeText(LoginActivity.this, "自动登录失效，请输入密码重新登录！", Toast.LENGTH_LONG)
                    .show();
        } else if (parsed && (errorCode == loginRedirectCode || errorCode == bindRedirectCode || errorCode == loginRedirectCodeAlt)) {
            Intent intent = new Intent(this, WebLoginActivity.class);
            startActivity(intent);
        } else if (parsed && errorCode == 100) {
            // Code 100 shows an ErrorDialog with the message, platform and version instead of a
            // toast.
            new ErrorDialog(LoginActivity.this, msg, app.getPlatform(), app.getVersionName()).show();
        } else {
            String str;
            // With a message, both message and code are shown. Without one, only the code is shown
            // in parentheses.
            if (!TextUtils.isEmpty(msg))
                str = getString(R.string.error_, msg, code);
            else
                str = getString(R.string.login_notify_failed, "(" + code + ")");
            Toast.makeText(LoginActivity.this, str, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the hashCode of the first signing certificate of the package. It returns 0 when the
     * package is missing or any call fails, and callers cannot tell that 0 apart from a real hash.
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

    private boolean validateInput(String username, String password) {
        boolean valid = false;
        // Only empty strings are rejected; whitespace-only input passes.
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


    private void initCountrySpinner() {

        countryView = (TextView) findViewById(R.id.countrySpinner);
        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryPopup();
            }
        });

        // The list starts with a single entry: the saved country, or the default with code "86"
        // when either saved value is empty.
        countries = new ArrayList<>();
        Pair<String, String> dPair = BeautyPrefs.getCountry();
        if (!TextUtils.isEmpty(dPair.first) && !TextUtils.isEmpty(dPair.second)) {
            selectedCountry = new Country(dPair.first, dPair.second);
            countries.add(selectedCountry);
        } else {
            selectedCountry = new Country(getString(R.string.dalu), "86");
            countries.add(selectedCountry);
        }

        String countryText = getString(R.string.country, selectedCountry.name);
        countryView.setText(countryText);

        // 获取并更新国家列表
        AccountStore.getInstance().fetchCountries(getApplicationContext(), new AccountStore.CountryCallback() {

            @Override
            public void onSuccess(List<Country> countries) {
                updateCountries(countries);
            }

            // On failure the list keeps only that initial entry.
            @Override
            public void onFailure(String code, String msg) {
            }
        });
    }

    /**
     * The callback may arrive off the UI thread, which is why the popup update is posted to it.
     * Empty or null results are ignored.
     */
    private void updateCountries(final List<Country> countries) {
        if (countries == null || countries.isEmpty())
            return;
        if (countryPopup != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The popup's list is the same object bound from this.countries, so the update
                    // changes both in place.
                    countryPopup.setCountries(countries);
                }
            });
        } else {
            // With no popup yet, the list is replaced, and the popup created later binds to it.
            this.countries = countries;
        }

    }

    private void showCountryPopup() {
        if (countryPopup == null) {
            // The popup is created on first tap. Its width is taken from countryView at that
            // moment and is not updated afterwards.
            countryPopup = CountryPopup.create(this, countryView.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            countryPopup.bind(this, countries, new CountrySelectListener() {

                @Override
                public void onCountrySelected(Country c) {
                    selectedCountry = c;
                    String countryText = getString(R.string.country, c.name);
                    countryView.setText(countryText);
                    if (countryPopup.isShowing()) {
                        countryPopup.dismiss();
                    }
                }
            });
        }
        countryPopup.showAsDropDown(countryView);
    }

    interface CountrySelectListener {
        void onCountrySelected(Country c);
    }

    static class CountryPopup extends PopupWindow {
        private CountryAdapter adapter;
        private List<Country> countries;
        private ListView listView;

        CountryPopup(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        public static CountryPopup create(Context context, int width, int height) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.country_spinner_drop, null);

            CountryPopup popup = new CountryPopup(view, width, height);
            // Focusable, a non-null background and outside-touchable together let a touch outside
            // dismiss the popup.
            popup.setFocusable(true);

            // to support outside touch event:
            popup.setBackgroundDrawable(new ColorDrawable(0));
            popup.setOutsideTouchable(true);
            popup.update();
            popup.listView = (ListView) view.findViewById(R.id.countryLV);
            return popup;
        }

        void bind(Context context, List<Country> countries, final CountrySelectListener listener) {
            this.countries = countries;
            adapter = new CountryAdapter(context, countries);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list the adapter shows, so both must stay in
                    // step.
                    listener.onCountrySelected(CountryPopup.this.countries.get(position));
                }
            });

        }

        void setCountries(final List<Country> countries) {

            // The argument must be a different list from this.countries, since clear runs first.
            // Refilling in place keeps the adapter's shared reference valid.
            this.countries.clear();
            this.countries.addAll(countries);
            adapter.notifyDataSetChanged();

            Pair<String, String> dPair = BeautyPrefs.getCountry();
            if (!TextUtils.isEmpty(dPair.second) && !TextUtils.isEmpty(dPair.first)) {
                // The saved country is matched on both code and name. With no match, the current
                // selection is left unchanged.
                for (int i = 0; i < countries.size(); i++) {
                    if (dPair.second.equals((countries.get(i).code)) && dPair.first.equals
                            (countries.get(i).name)) {
                        listView.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Holds the caller's list by reference and inflates a new row on every getView call.
     */
    public static class CountryAdapter extends BaseAdapter {

        private List<Country> countries;
        private Context context;

        CountryAdapter(Context context, List<Country> countries) {
            this.context = context;
            this.countries = countries;
        }

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Object getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.country_spinner_item, null);
            TextView nameText = (TextView) convertView.findViewById(R.id.countryName);

            Country c = countries.get(position);
            nameText.setText(c.name);

            return convertView;
        }
    }
}
