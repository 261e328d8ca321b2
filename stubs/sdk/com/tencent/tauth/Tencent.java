package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Tencent QQ open SDK's entry (no registry serves the SDK): a share to QQ or
 * Qzone is recorded here, as the QQ app would take it, and the listener is told it completed. As
 * the SDK does, the sharing activity is started for a result with the share's request code (10103
 * QQ, 10104 Qzone), which comes back to its onActivityResult.
 */
public class Tencent {
    /** The shares made: each one's parameters, with "target" "qq" or "qzone". */
    public static final List<Bundle> shares = new CopyOnWriteArrayList<>();
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, 10103, "qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, 10104, "qzone", params, listener);
    }

    private void share(Activity activity, int requestCode, String target, Bundle params, IUiListener listener) {
        Bundle share = new Bundle(params);
        share.putString("target", target);
        share.putString("appId", appId);
        shares.add(share);
        activity.startActivityForResult(new Intent("com.tencent.mobileqq.share." + target).putExtras(params), requestCode);
        if (listener != null) {
            try {
                listener.onComplete(new JSONObject().put("ret", 0));
            } catch (org.json.JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
            }
        }
    }
}
