/*
 * Hosts an end-of-stream page: it inflates a layout holding a back button and a WebViewWrapper,
 * and loadUrl feeds that web view. The back button sends a message to the Handler given through
 * setHandler. The web view reports back through the Listener methods, and only onClose acts, by
 * finishing the hosting Activity.
 */
package tv.panda.live.xy.views.StreamEnd;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import tv.panda.live.webview.WebViewWrapper;
import tv.panda.live.xy.R;

public class StreamEndView extends FrameLayout implements WebViewWrapper.Listener {
    private WebViewWrapper webView;
    private Context context;
    private Handler handler;

    public StreamEndView(Context context) {
        super(context);
        init(context);
    }

    public StreamEndView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StreamEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * setHandler must be called before the back button is pressed, because the click handler reads
     * this field at click time.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 构造方法走这里
     * 初始化布局
     */
    private void init(Context context) {
        // In the layout editor nothing is inflated, so the fields stay null there.
        if (!isInEditMode()) {
            this.context = context;
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.pl_libxy_xy_view_streamend, this, true);
            findViewById(R.id.back).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message code 1200 is the only thing sent, and the receiving Handler
                    // decides what it means.
                    handler.sendEmptyMessage(1200);
                }
            });
            webView = (WebViewWrapper) findViewById(R.id.web_view_wrapper_stream_end);
            webView.setListener(this);
            // The empty listener makes the root clickable, so touches on blank areas are consumed
            // here instead of reaching views underneath.
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * 载入网页url
     */
    public void loadUrl(String url){
        // This call needs the view to have been built outside edit mode; otherwise webView is
        // null.
        webView.loadUrl(url);
    }

    @Override
    public void onClose() {
        ((Activity) context).finish();
    }

    @Override
    public void onNicknameReceived(String nickname) {

    }

    @Override
    public void onUrlReceived(String url) {

    }

    @Override
    public void onUrlChanged(String url) {
    }

    @Override
    public void onTitleReceived(String title) {

    }
}
