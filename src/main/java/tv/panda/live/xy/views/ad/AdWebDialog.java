/*
 * A dialog that shows an ad page in a WebViewWrapper, with a title and URL set by the caller, and
 * closes when the page asks to close. The BaseDialog hooks supply the layout, find the web view,
 * set the title and load the URL. Both values are read when those hooks are called. The other page
 * callbacks do nothing.
 */
package tv.panda.live.xy.views.ad;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import tv.panda.live.view.BaseDialog;
import tv.panda.live.webview.WebViewWrapper;
import tv.panda.live.xy.R;

public class AdWebDialog extends BaseDialog implements WebViewWrapper.Listener {
    private WebViewWrapper webView;
    private String title;
    private String url;


    public AdWebDialog(Context context) {
        this(context, R.style.pl_libutil_quick_option_dialog);
    }


    /**
     * Private, so callers always get the fixed quick-option style from the public constructor.
     */
    private AdWebDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setAdTitle(String title) {
        this.title = title;
    }

    public void setAdUrl(String url) {
        this.url = url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pl_libxy_xy_live_room_ad_wb;
    }

    @Override
    public void initView() {
        webView = (WebViewWrapper) findViewById(R.id.xy_live_room_webView);
        if(webView != null) {
            webView.setListener(this);
        }
    }

    @Override
    protected void initTitle() {
        TextView mTvTitle = getTitleView();
        // An empty title keeps whatever text the layout gives the title view.
        if (mTvTitle != null && !TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
    }

    @Override
    protected void initData() {
        if(webView != null) {
            webView.loadPage(url);
        }
    }



    @Override
    public void onClose() {
        // The page's close request dismisses this dialog.
        dismiss();
    }

    @Override
    public void onNicknameReceived(String nickname) {

    }

    @Override
    public void onUrlReceived(String url) {

    }

    @Override
    public void onTitleReceived(String title) {

    }

    @Override
    public void onUrlChanged(String url) {

    }
}
