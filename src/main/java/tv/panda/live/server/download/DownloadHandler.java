/*
 * Delivers download state messages on the handler's looper thread, so listener callbacks run there
 * rather than on the thread that posted them. Each message carries a DownloadMessage with the
 * info, the state and any error. handleMessage passes it first to the global listener, if one is
 * set, then to the listener attached to the info, and dispatchState maps the state to callbacks.
 */
package tv.panda.live.server.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicReference;

import tv.panda.live.dlog.DLogger;
import tv.panda.live.server.listener.DownloadListener;

public class DownloadHandler extends Handler {
    private AtomicReference<DownloadListener> globalListener = new AtomicReference<>();

    public DownloadHandler() {
    }

    public DownloadHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a DownloadMessage or null; any other object throws ClassCastException
        // here.
        DownloadHandler.DownloadMessage messageBean = (DownloadHandler.DownloadMessage) msg.obj;
        if (messageBean != null) {
            DownloadInfo info = messageBean.info;
            String errorMsg = messageBean.errorMsg;
            Exception exception = messageBean.exception;
            DMState state = messageBean.state;
            DownloadListener global = this.globalListener.get();
            if (global != null) {
                this.dispatchState(global, info, state, errorMsg, exception);
            }

            // info must be set on the message, as getListener is called on it without a check.
            DownloadListener listener = info.getListener();
            if (listener != null) {
                this.dispatchState(listener, info, state, errorMsg, exception);
            }
        } else {
            DLogger.log("DownloadHandler DownloadInfo null");
        }

    }

    // Every state reports progress; finished and failed downloads additionally report completion or the error.
    private void dispatchState(DownloadListener listener, DownloadInfo info, DMState state, String errorMsg, Exception exception) {
        // A null state, or any state other than these four, FINISH and ERROR, falls through both
        // checks and calls no callback.
        if (state != DMState.NONE && state != DMState.WAITING && state != DMState.DOWNLOADING && state != DMState.PAUSE) {
            if (state == DMState.FINISH) {
                listener.onProgress(info);
                listener.onComplete(info);
            } else if (state == DMState.ERROR) {
                listener.onProgress(info);
                listener.onError(info, errorMsg, exception);
            }
        } else {
            listener.onProgress(info);
        }

    }

    public static class DownloadMessage {
        public String errorMsg;
        public Exception exception;
        public DownloadInfo info;
        /**
         * Package-private, so only code in this package can set the state.
         */
        DMState state;

        public DownloadMessage() {
        }
    }
}
