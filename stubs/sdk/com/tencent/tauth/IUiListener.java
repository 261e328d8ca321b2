package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ open SDK's result listener (no registry serves the SDK): how a QQ
 * share or login tells its caller it completed, failed or was cancelled.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
