/*
 * Posted runnables run as usual and other messages go to handleServiceMessage, but only while the
 * weakly held owner is reachable. Once the owner is collected, every message, runnables included,
 * is dropped.
 */
package tv.panda.live.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A main-thread handler that hands messages to its owner only while the owner is alive. */
public abstract class WeakHandler extends Handler {
    private final WeakReference<Object> owner;

    public WeakHandler(WeakReference<Object> owner) {
        // Bound to the main looper, so every message is handled on the main thread, whichever
        // thread creates the handler.
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void dispatchMessage(Message msg) {
        Object target = owner.get();
        if (target != null) {
            if (msg.getCallback() != null) {
                super.dispatchMessage(msg);
            } else {
                handleServiceMessage(target, msg);
            }
        }
    }

    protected abstract void handleServiceMessage(Object owner, Message msg);
}
