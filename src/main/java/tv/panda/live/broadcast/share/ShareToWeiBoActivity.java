/*
 * Shares the current room to Weibo and reports the outcome to the activity that started it.
 * onCreate reads a ShareWeiBoBean from the intent and finishes at once if there is none. When the
 * bean has an image URL, the image is loaded asynchronously and the share is sent from the
 * listener callback that ends the load; otherwise it is sent straight away. shareToWeiBo builds a
 * text and image message and sends it through the Weibo API held in a static field. The Weibo
 * client comes back through onNewIntent and onResponse, and both lead to sendShareResult, which
 * sets the result and finishes.
 */
package tv.panda.live.broadcast.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.UserSession;
import tv.panda.logger.Logger;

public class ShareToWeiBoActivity extends Activity implements IWeiboHandler.Response {

    /**
     * Static, and reassigned on every shareToWeiBo call; onNewIntent reads it, so a share must
     * have run before the Weibo client returns.
     */
    private static IWeiboShareAPI mWeiBoShareAPI;
    private Context mContext;
    private String mRoomUrl;
    private ShareWeiBoBean mBean;
    /**
     * Stays null unless the image load completes, in which case shareToWeiBo falls back to the
     * bundled share_icon.
     */
    private Bitmap mHeadBitmap;

    private static final String TAG = "ShareToWeiBoActivity";
    private static final String SHARE_TAG = "share_tag";
    private String ImageURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;


        // Built from the room id in the user session; it is appended to the share text and used as
        // the text's action URL.
        mRoomUrl = "http://www.livestream.example/" + UserSession.getInstance().getRoomId();
        Intent intent = getIntent();
        if (intent != null) {
            // The starting intent must carry the bean under this key; ImageURL is read only when
            // the bean exists.
            mBean = intent.getParcelableExtra("SHARE_TO_WEI_BO_DATA");
            if (mBean != null) {
                ImageURL = mBean.imageUrl;
            }
        }
        // With no bean there is nothing to share, so the activity closes without setting any
        // result.
        if (mBean == null) {
            finish();
            return;
        }
        if (!TextUtils.isEmpty(ImageURL)) {
            DisplayImageOptions options  = options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            // Failure, cancellation and completion all send the share, so a broken image still
            // shares the text; only completion supplies a bitmap.
            ImageLoader.getInstance().loadImage(
                    ImageURL, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            com.orhanobut.logger.Logger.t(TAG).d((Object) "onLoadingStarted");
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            com.orhanobut.logger.Logger.t(TAG).d((Object) "onLoadingFailed");
                            shareToWeiBo(mBean.content, mRoomUrl, mHeadBitmap);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            mHeadBitmap = bitmap;

                            com.orhanobut.logger.Logger.t(TAG).d((Object) "onLoadingComplete");
                            shareToWeiBo(mBean.content, mRoomUrl, mHeadBitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            com.orhanobut.logger.Logger.t(TAG).d((Object) "onLoadingCancelled");
                            shareToWeiBo(mBean.content, mRoomUrl, mHeadBitmap);
                        }
                    });
        } else {
            shareToWeiBo(mBean.content, mRoomUrl, mHeadBitmap);
        }

    }

    /**
     * 微博分享
     */
    public boolean shareToWeiBo(String content, String shareUrl, Bitmap iconBitmap) {

        // The API object is created on each share and registered only when the Weibo app is
        // installed, but the request below is sent either way.
        mWeiBoShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
        if (mWeiBoShareAPI.isWeiboAppInstalled()) {
            mWeiBoShareAPI.registerApp();
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        Logger.d("share", "content: " + content);
        TextObject mediaObject = null;
        // With empty content no text object is attached, so the room URL is left out too.
        // Otherwise the text is the content followed directly by the URL with no separator:
        // content "Watch" and room URL U give "WatchU".
        if (!TextUtils.isEmpty(content)) {
            mediaObject = new TextObject();
            mediaObject.text = content + shareUrl;
            mediaObject.actionUrl = shareUrl;
            weiboMessage.textObject = mediaObject;
        }

        if (iconBitmap == null) {
            // The cast requires the share_icon resource to be a BitmapDrawable.
            iconBitmap = ((BitmapDrawable)ContextCompat.
                    getDrawable(mContext, R.drawable.share_icon)).getBitmap();
        }

        if (iconBitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(iconBitmap);
            weiboMessage.imageObject = imageObject;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as this request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // onCreate ignores this boolean; the share outcome arrives later through onNewIntent and
        // onResponse.
        return mWeiBoShareAPI.sendRequest(request);
    }

    /**
     * 微博客户端返回时调用
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing this as the handler routes a parsed response to onResponse, which sets the
        // result; status 1 is reported only when the intent could not be handled.
        boolean isSuccess = mWeiBoShareAPI.handleWeiboResponse(intent, this);
        com.orhanobut.logger.Logger.t(SHARE_TAG).d((Object) ("isSuccess:" + isSuccess));
        if (!isSuccess) {
            sendShareResult(1);
        }

        // sendShareResult may already have called finish; the activity closes in either case.
        finish();
    }

    /**
     * 微博分享回调结果
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            com.orhanobut.logger.Logger.t(SHARE_TAG).d((Object) ("errCode:" + baseResponse.errCode));
            com.orhanobut.logger.Logger.t(SHARE_TAG).d((Object) ("errMsg:" + baseResponse.errMsg));
            // The Weibo client's errCode becomes the status extra as it is, while a null response
            // maps to status 2.
            sendShareResult(baseResponse.errCode);
        } else {
            sendShareResult(2);
        }
    }

    /**
     * 通过 setResult 返回分享结果并关闭页面
     */
    private void sendShareResult(int status) {
        Intent intent = new Intent();
        intent.putExtra("WEI_BO_SHARE_STATUS", status);
        // The result code is 9999 whatever the outcome, so callers must read WEI_BO_SHARE_STATUS
        // to tell success from failure.
        setResult(9999,intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
