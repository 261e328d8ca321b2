package tv.panda.live.broadcast.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import tv.panda.live.event.EventMessage;
import tv.panda.live.util.PreferenceUtil;

/**
 * The WeChat SDK delivers its callbacks to an activity with this class name in the wxapi package.
 * It handles share results and then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWxApi;

    private int mShareComeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation, defaulting to 0 when never stored. The value is passed into every
        // EventMessage posted from this activity.
        mShareComeType = PreferenceUtil.getInt(getApplicationContext(), "SHARE_COME_TYPE", 0);
        mWxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        mWxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        // handleIntent dispatches the callback to onReq or onResp.
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent in step with the newest callback when the activity
        // is reused.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseResp) {
        // Incoming requests are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only success and user cancel post an event. They differ in the third EventMessage flag.
        // Any other code closes without posting.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //分享成功
                EventBus.getDefault().post(new EventMessage(mShareComeType, true, true));
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //取消分享
                EventBus.getDefault().post(new EventMessage(mShareComeType, true, false));
                finish();
                break;
            default:
                finish();
        }
    }
}
