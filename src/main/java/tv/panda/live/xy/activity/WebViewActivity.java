/*
 * Shows one web page in a WebViewWrapper, taking the address from the "url_key" extra and an
 * optional fixed title from "title_key". It finishes at once when there is no intent or the
 * address is empty. The wrapper reports back through the Listener methods: a close request
 * finishes the activity, a link opens another instance of this activity, and a page title fills
 * the title bar only when the intent gave no non-blank title. Activity results are passed on to
 * the wrapper, and resume and pause are reported to MobclickAgent.
 */
package tv.panda.live.xy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import tv.panda.live.util.PhoneUtil;
import tv.panda.live.view.BaseActivity;
import tv.panda.live.webview.WebViewWrapper;
import tv.panda.live.xy.R;

/**
 * h5 页面
 */
public class WebViewActivity extends BaseActivity implements WebViewWrapper.Listener {

    private String url = "";

    private String title = "";

    private TextView titleView;

    private WebViewWrapper webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libxy_activity_webview);
        initFromIntent();
    }

    /**
     * Must run after setContentView, because it looks up the wrapper view in the inflated layout.
     */
    private void initFromIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        this.url = intent.getStringExtra("url_key");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        this.title = intent.getStringExtra("title_key");

        // getTitleView may return null, so both places that write the title check for it first.
        this.titleView = getTitleView();
        // A title passed in the intent takes priority over the page's own title; see
        // onTitleReceived.
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }

        webView = (WebViewWrapper)findViewById(R.id.webview_wrapper);
        webView.loadUrl(url);
        webView.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the wrapper, so results of activities it started through this
        // activity reach it.
        webView.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onNicknameReceived(String nickname) {

    }

    /**
     * Each link opens in a new instance with no title extra, so that page's title comes from
     * onTitleReceived.
     */
    @Override
    public void onUrlReceived(String url) {
        final Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url_key", url);
        startActivity(intent);
    }

    @Override
    public void onUrlChanged(String url) {
    }

    public void onPhoneCall(String number) {
		PhoneUtil.call(this, number);
    }

    @Override
    public void onTitleReceived(String title) {
        // A title made only of spaces counts as absent. For example, "   " trims to "" and
        // matches, so the page's own title is shown.
        if (TextUtils.isEmpty(this.title) || this.title.trim().replaceAll(" ", "").equals("")) {
            if (titleView != null) {
                // A null or empty page title clears the bar to an empty string.
                titleView.setText(!TextUtils.isEmpty(title) ? title : "");
            }
        }
    }
}
