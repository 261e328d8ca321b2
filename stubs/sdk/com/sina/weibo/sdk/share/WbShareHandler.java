package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Weibo SDK's share handler (4.x API; no registry serves it). A share is recorded
 * here, as the Weibo app would take it, and its result comes back to the sharing activity as the
 * app's does: a new intent with the result code (0 done), which doResultIntent hands to the
 * callback.
 */
public class WbShareHandler {
    static final String RESULT = "_weibo_resp_errcode";
    /** The shares made. */
    public static final List<WeiboMultiMessage> shares = new CopyOnWriteArrayList<>();
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void setProgressColor(int color) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        shares.add(message);
        activity.startActivity(new Intent(activity, activity.getClass()).putExtra(RESULT, 0)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /** Reads a share result intent; an intent without one is left alone. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(RESULT)) {
            return;
        }
        int code = intent.getIntExtra(RESULT, -1);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
