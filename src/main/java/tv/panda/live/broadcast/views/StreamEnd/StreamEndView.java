/*
 * Shows a full-screen end-of-stream panel. It inflates a layout holding a back button and a
 * WebViewWrapper, and loadUrl loads pages into that web view. A tap on the back button is sent as
 * message 1200 to the Handler given by setHandler.
 */
package tv.panda.live.broadcast.views.StreamEnd;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.view.WebViewWrapper;

public class StreamEndView extends FrameLayout {
    private WebViewWrapper webView;
    private Handler handler;

    public StreamEndView(Context context) {
        super(context);
        initView(context);
    }

    public StreamEndView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StreamEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void initView(Context context) {
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.xy_view_streamend, this, true);

            findViewById(R.id.back).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on setHandler having run before the first tap. The handler's owner
                    // interprets the message code.
                    handler.sendEmptyMessage(1200);
                }
            });
            webView = (WebViewWrapper) findViewById(R.id.webviewwraper);
            // consume clicks so they do not reach the views below
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Valid only outside edit mode, because webView is assigned only when the layout is inflated.
     */
    public void loadUrl(String url) {
        webView.loadPage(url);
    }
}
