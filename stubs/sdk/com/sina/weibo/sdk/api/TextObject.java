package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK (3.x share API; no registry serves it): the text of a share and
 * the link it points to.
 */
public class TextObject {
    public String text;
    public String actionUrl;
}
