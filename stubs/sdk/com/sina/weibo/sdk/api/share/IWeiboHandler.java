package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK (3.x share API; no registry serves it): who gets the Weibo app's
 * answers.
 */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
