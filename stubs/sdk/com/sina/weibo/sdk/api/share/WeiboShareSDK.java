package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo share SDK (3.x share API; no registry serves it). Weibo is an outside app
 * and service, not rebuilt: this hands a share to the installed Weibo app (package com.sina.weibo)
 * as an intent, and reads the app's answer from the intent it sends back (its result code, message
 * and the request's transaction).
 */
public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String EXTRA_APP_KEY = "_weibo_appKey";
    public static final String EXTRA_APP_PACKAGE = "_weibo_appPackage";
    public static final String EXTRA_TRANSACTION = "_weibo_transaction";
    public static final String EXTRA_TEXT = "_weibo_message_text";
    public static final String EXTRA_ACTION_URL = "_weibo_message_action_url";
    public static final String EXTRA_IMAGE = "_weibo_message_image";
    public static final String EXTRA_RESP_CODE = "_weibo_resp_errcode";
    public static final String EXTRA_RESP_MSG = "_weibo_resp_errstr";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp() {
                // Only checks that the Weibo app is installed, unlike the SDK, whose registerApp
                // also registers the app key with the Weibo app.
                return isWeiboAppInstalled();
            }

            @Override
            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                if (!isWeiboAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE)
                        .putExtra(EXTRA_APP_KEY, appKey).putExtra(EXTRA_APP_PACKAGE, context.getPackageName())
                        .putExtra(EXTRA_TRANSACTION, request.transaction);
                WeiboMultiMessage message = request.multiMessage;
                if (message != null && message.textObject != null) {
                    intent.putExtra(EXTRA_TEXT, message.textObject.text).putExtra(EXTRA_ACTION_URL, message.textObject.actionUrl);
                }
                if (message != null && message.imageObject != null) {
                    intent.putExtra(EXTRA_IMAGE, message.imageObject.imageData);
                }
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_RESP_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_RESP_CODE, -1);
                response.errMsg = intent.getStringExtra(EXTRA_RESP_MSG);
                response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
