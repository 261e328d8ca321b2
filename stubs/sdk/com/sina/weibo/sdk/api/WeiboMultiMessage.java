package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK (3.x share API; no registry serves it): a share of text and an
 * image.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
