/*
 * Builds share requests for WeChat, QQ, Qzone and Weibo and hands them to each platform's SDK. The
 * constructor creates and registers one WeChat API object, which both WeChat scenes reuse. QQ and
 * Weibo objects are made fresh on each share. The install checks ask WeChat's API about WeChat and
 * ask the package manager about the QQ and Weibo packages. The Weibo key and redirect URL are
 * exposed statically for use outside this class.
 */
package tv.panda.live.share;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Shares a room page to WeChat (moments or a friend), QQ, Qzone and Weibo through their SDKs.
 * WeChat answers through wxapi.WXEntryActivity, Weibo through the sharing activity's new intent,
 * QQ through the listener given.
 */
public class ShareHelper {
    static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
    static final String WEIBO_APP_KEY = "WB_APP_KEY_PLACEHOLDER";
    static final String WEIBO_REDIRECT_URL = "https://api.weibo.example/oauth2/default.html";

    private final Activity activity;
    /**
     * Registered once in the constructor, and every WeChat share goes through this instance.
     */
    private final IWXAPI wxApi;

    public ShareHelper(Activity activity) {
        this.activity = activity;
        this.wxApi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
        wxApi.registerApp(WX_APP_ID);
    }

    public static String getWeiboAppKey() {
        return WEIBO_APP_KEY;
    }

    public static String getWeiboRedirectUrl() {
        return WEIBO_REDIRECT_URL;
    }

    /**
     * An app counts as installed when the package manager knows its package name; a missing
     * package throws NameNotFoundException, which becomes false.
     */
    private boolean installed(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWeixinInstalled() {
        return wxApi.isWXAppInstalled();
    }

    public boolean isQqInstalled() {
        return installed("com.tencent.mobileqq");
    }

    public boolean isWeiboInstalled() {
        return installed("com.sina.weibo");
    }

    public void shareToWeixinMoments(String title, String content, String url, Bitmap thumb) {
        shareToWeixin(SendMessageToWX.Req.WXSceneTimeline, title, content, url, thumb);
    }

    public void shareToWeixinFriend(String title, String content, String url, Bitmap thumb) {
        shareToWeixin(SendMessageToWX.Req.WXSceneSession, title, content, url, thumb);
    }

    /**
     * Both public WeChat methods land here and differ only in the scene; a null thumb sends the
     * page without a preview image.
     */
    private void shareToWeixin(int scene, String title, String content, String url, Bitmap thumb) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = content;
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction label carries the current time, so requests made in different
        // milliseconds get different labels.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    /** QQ (or Qzone when qzone) gets the page with the image at imageUrl. */
    public void shareToQq(boolean qzone, String title, String content, String url, String imageUrl, IUiListener listener) {
        // The image goes to QQ as a URL here, not as a bitmap as it does for WeChat and Weibo.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        // A Tencent instance is built on the application context for each share, and the listener
        // passed in receives QQ's result.
        Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
        if (qzone) {
            tencent.shareToQzone(activity, params, listener);
        } else {
            tencent.shareToQQ(activity, params, listener);
        }
    }

    /**
     * Uses the activity passed in rather than the helper's own activity to build the share
     * handler.
     */
    public void shareToWeibo(Activity activity, String content, String url, Bitmap image) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject text = new TextObject();
        text.text = content;
        text.actionUrl = url;
        message.textObject = text;
        if (image != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(image);
            message.imageObject = imageObject;
        }
        // A new handler is made and registered on every call before the message is sent.
        WbShareHandler handler = new WbShareHandler(activity);
        handler.registerApp();
        handler.shareMessage(message, false);
    }
}
