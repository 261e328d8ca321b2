package tv.panda.live.panda.welfare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.panda.live.biz.welfare.bean.WelfarePublicBean;

/**
 * Base of the lottery option pickers: the panel that shows one is told when it is closed and which
 * choice was made (with the picker's name).
 */
public abstract class BaseView extends FrameLayout {
    public interface Listener {
        void close();
    }

    public interface Callback {
        void onSelected(String view, WelfarePublicBean bean);
    }

    protected Listener listener;
    protected Callback callback;

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
