package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK (3.x share API; no registry serves it): the Weibo app's answer to
 * a share (errCode 0 when shared).
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
