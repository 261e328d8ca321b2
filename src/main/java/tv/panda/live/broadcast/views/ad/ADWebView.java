/*
 * Overlays an ad page in a WebViewWrapper, under a title bar with a back button. It starts hidden;
 * callers load a page with loadUrl, set the title and make the view visible. The back button hides
 * it again. While shown, its empty click listener swallows taps so they do not reach views beneath
 * it.
 */
package tv.panda.live.broadcast.views.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.view.WebViewWrapper;

public class ADWebView extends FrameLayout implements View.OnClickListener {

    private WebViewWrapper webView;
    private ImageButton backButton;
    private TextView titleView;

    public ADWebView(Context context) {
        super(context);
        initView(context);
    }

    public ADWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ADWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.xy_live_room_ad_wb, this, true);
            initViews();
        }
     }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_xy_live_room_ad_back);
        webView = (WebViewWrapper) findViewById(R.id.xy_live_room_webView);
        titleView = (TextView) findViewById(R.id.tv_y_live_room_ad_title);
        backButton.setOnClickListener(this);
        // Hidden from creation; nothing in this class makes it visible again.
        setVisibility(GONE);
        // consume clicks so they do not reach the views below
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void loadUrl(String url) {
        // webView stays null in edit mode, where nothing is inflated, so the call is skipped
        // there.
        if (webView != null) {
            webView.loadPage(url);
        }
    }

    public void setTitle(String title) {
        // A null or empty title keeps the previous text.
        if (titleView != null  && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_xy_live_room_ad_back:
                // Back only hides the overlay; the loaded page stays in the web view.
                setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
