package tv.panda.live.xy.chat.all;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The anchor's chat panel over the live room. It keeps whether messages wait unread and tells its
 * listener when that changes: showing the panel reads them, a message arriving while it is hidden
 * leaves them unread.
 */
public class ChatAllView extends FrameLayout {

    public interface MessageListener {
        void onUnreadChanged(boolean unread);

        void onChatImArrived();
    }

    private Activity activity;
    private MessageListener messageListener;
    private boolean unread;

    public ChatAllView(Context context) {
        super(context);
    }

    public ChatAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        setUnread(false);
    }

    /** Leaves the panel; close also forgets what waited unread. */
    public void exitChat(boolean close) {
        if (close) {
            reset();
        }
    }

    public void reset() {
        setUnread(false);
    }

    /** A message came while the panel shows: it is read at once. */
    public void setChatImArrived() {
        setUnread(getVisibility() != VISIBLE);
    }

    private void setUnread(boolean value) {
        if (unread != value) {
            unread = value;
            if (messageListener != null) {
                messageListener.onUnreadChanged(value);
            }
        }
    }
}
