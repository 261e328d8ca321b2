/*
 * Shows an error panel with a reconnect button that asks XYBiz for a new push address. Pressing
 * the button changes its label while the request runs, and either callback restores it. On success
 * the master push URL goes to the ErrorViewListener. On failure a toast shows the error. appPlat
 * and the listener take effect only once they are set from outside.
 */
package tv.panda.live.xy.views.ErrorStream;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import tv.panda.session.AppSession;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.util.DeviceUtil;
import tv.panda.live.xy.R;

public class ErrorStreamView extends FrameLayout implements View.OnClickListener {

    protected Context context;

    private Button reconnectButton;

    private ErrorViewListener errorViewListener;

    private String appPlat;

    public ErrorStreamView(Context context) {
        super(context);
        init(context);
    }

    public ErrorStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ErrorStreamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }

        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.pl_libxy_xy_view_error_stream, this, true);

        // Giving the root a click listener makes it consume taps. onClick does nothing for it, so
        // touches on the panel stop here.
        findViewById(R.id.root_ll_xy_view_error_stream).setOnClickListener(this);

        reconnectButton = (Button) findViewById(R.id.btn_xy_view_error_stream_reconnect);
        reconnectButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_xy_view_error_stream_reconnect) {
            requestStream();
        } else if (v.getId() == R.id.root_ll_xy_view_error_stream) {

        }

    }

    /**
     * Reads the room id and ptTime from the current AppSession and the app's version name. It
     * passes appPlat as last set, which is null until setAppPlat is called.
     */
    private void requestStream() {
        reconnectButton.setText("正在准备中...");
        String rid = AppSession.getInstance().getUserInfo().rid;
        String ptTime = AppSession.getInstance().getAuth().ptTime;
        String version = DeviceUtil.getVersionName(getContext());

        XYBiz.getInstance().getPushUrl(context.getApplicationContext(), "ErrorStreamView_getPushUrl", rid, ptTime, appPlat, version, new XYBiz.PushUrlCallback() {
            @Override
            public void onSuccess(String masterPushUrl, String slavePushUrl, String xyId) {
                reconnectButton.setText("重新连接");
                if (errorViewListener != null) {
                    errorViewListener.onPushUrlObtained(masterPushUrl);
                }
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                reconnectButton.setText("重新连接");
                // With a message, the toast shows both the message and errno. With an empty or
                // null message, it falls back to a generic text holding only errno.
                if (!TextUtils.isEmpty(errmsg)) {
                    Toast.makeText(context, context.getString(R.string.pl_libres_error_, errmsg, errno), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.pl_libres_status_notify_getrtmp_failed, errno), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setAppPlat(String appPlat) {
        this.appPlat = appPlat;
    }

    public void setErrorViewListener(ErrorViewListener errorViewListener) {
        this.errorViewListener = errorViewListener;
    }

    public interface ErrorViewListener {
        void onPushUrlObtained(String masterPushUrl);
    }
}
