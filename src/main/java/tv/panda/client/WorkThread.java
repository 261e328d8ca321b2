package tv.panda.client;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import tv.panda.util.Logger;

/**
 * A looper thread that handles the messages posted to it, one at a time. It starts as it is built.
 */
abstract class WorkThread extends HandlerThread implements Handler.Callback {
    protected final WorkThreadHolder holder;
    private final Handler handler;

    WorkThread(String name, WorkThreadHolder holder) {
        super(name);
        this.holder = holder;
        start();
        handler = new Handler(getLooper(), this);
    }

    public void postMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public void postEmptyMessage(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    protected void postLater(int what, Object obj, long delayMillis) {
        handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMillis);
    }

    protected void removeMessages(int what, Object obj) {
        handler.removeMessages(what, obj);
    }

    /**
     * An instance of the class registered as "cls_parser", or null when it can't be made.
     */
    static Object newInstance(Class type) {
        try {
            return type == null ? null : type.newInstance();
        } catch (Exception e) {
            Logger.log("PandaSocket", "WorkThread | no codec > " + e);
            return null;
        }
    }
}
