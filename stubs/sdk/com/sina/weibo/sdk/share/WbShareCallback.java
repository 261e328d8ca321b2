package com.sina.weibo.sdk.share;

/**
 * Stand-in for the Weibo SDK's share result listener (4.x API; no registry serves it).
 */
public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
