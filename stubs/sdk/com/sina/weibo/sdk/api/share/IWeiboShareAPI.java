package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/**
 * Stand-in for the Weibo share SDK (3.x share API; no registry serves it): the app's channel to the
 * Weibo app.
 */
public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean registerApp();

    /** Hands the share to the Weibo app; false when there is none. */
    boolean sendRequest(SendMultiMessageToWeiboRequest request);

    /** Reads the Weibo app's answer from the intent it came back with; false when it holds none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
