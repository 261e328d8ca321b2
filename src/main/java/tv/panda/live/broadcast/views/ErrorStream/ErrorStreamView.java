/*
 * Error panel with a reconnect button, shown over the live screen. A click fetches a new stream
 * URL from StreamApi for the room and channel held in UserSession and the platform from setPlat.
 * On success it sends 900 to the Handler and gives the RTMP URL to the hosting LiveCallback, which
 * then starts the stream; on failure it shows a toast. The button label shows a waiting text while
 * the request runs and is reset in both outcomes.
 */
package tv.panda.live.broadcast.views.ErrorStream;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.net.api.StreamApi;
import tv.panda.live.broadcast.callback.LiveCallback;
import tv.panda.live.broadcast.UserSession;

public class ErrorStreamView extends FrameLayout implements View.OnClickListener{

    protected Context context;
    protected LiveCallback listener;
    private Handler handler;

    private Button reconnectButton;
    /**
     * Passed unchanged to requestStreamUrl; it is null until setPlat is called.
     */
    private String plat;

    public ErrorStreamView(Context context) {
        super(context);
        initView(context);
    }

    public ErrorStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ErrorStreamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void initView(Context mContext) {
        if (isInEditMode())
            return;
        context = mContext;
        // The hosting Context must implement LiveCallback; otherwise construction throws
        // ClassCastException.
        this.listener = (LiveCallback) context;
        LayoutInflater.from(context).inflate(R.layout.xy_view_error_stream, this, true);
        findViewById(R.id.root_ll_xy_view_error_stream).setOnClickListener(this);//分发掉，避免后面穿透

        reconnectButton = (Button) findViewById(R.id.btn_xy_view_error_stream_reconnect);
        reconnectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks on the root container also arrive here and fall through the switch, which
        // consumes the tap without action.
        switch (view.getId()){
            case R.id.btn_xy_view_error_stream_reconnect://重新链接
                reconnect();
                break;
        }
    }

    /**
     * 重新拉地址
     */
    private void reconnect(){
        reconnectButton.setText("正在准备中...");
        // The session's room and channel info must already be loaded, since both are dereferenced
        // directly.
        String rid = UserSession.getInstance().getRoomInfo().roomId;
        String chId = UserSession.getInstance().getChannelInfo().channelId;

        StreamApi.getInstance().requestStreamUrl(context.getApplicationContext(), rid, chId, plat, new StreamApi.StreamCallback() {
            @Override
            public void onSuccess(String rtmpUrl, String originUrl, String streamId) {
                reconnectButton.setText("重新连接");
                // Unlike the click paths, the handler and listener are null-checked here, so a
                // missing one just skips that step.
                if (handler != null)
                    handler.sendEmptyMessage(900);
                if (listener != null){
                    // The URL is set before startStream so the stream starts with the newly
                    // fetched address.
                    listener.setRtmpUrl(rtmpUrl);
                    listener.startStream();
                }
            }

            @Override
            public void onFailure(String code, String errMsg) {
                reconnectButton.setText("重新连接");
                // A non-empty errMsg is formatted together with the code; otherwise a generic
                // failure string with only the code is shown.
                if (!TextUtils.isEmpty(errMsg))
                    Toast.makeText(context, context.getString(R.string.error_,errMsg,code), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, context.getString(R.string.status_notify_getrtmp_failed,code), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setPlat(String plat){
        this.plat = plat;
    }
}
