/*
 * Full-frame view holding a single close-stream button. initView inflates the layout, and a click
 * on the button sends message 1100 to the Handler supplied through setHandler.
 */
package tv.panda.live.broadcast.views.CloseStream;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import tv.panda.live.broadcast.R;

public class CloseStreamView extends FrameLayout {

    private Handler handler;

    public CloseStreamView(Context context) {
        super(context);
        initView(context);
    }

    public CloseStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CloseStreamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void initView(Context mContext) {
        // In edit mode nothing is inflated, so the preview shows an empty frame with no listener.
        if (isInEditMode())
            return;
        LayoutInflater.from(mContext).inflate(R.layout.xy_view_closestream, this, true);
        findViewById(R.id.btn_closestream).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setHandler must have been called before the first click, because the handler is
                // used here without a null check.
                handler.sendEmptyMessage(1100);
            }
        });
    }
}
