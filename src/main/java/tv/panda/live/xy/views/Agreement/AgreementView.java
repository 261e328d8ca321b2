/*
 * Shows an agreement prompt on entering a room, with a title and HTML content taken from
 * AppSession. It inflates only outside the layout editor, and only when AppSession says an
 * agreement should be shown. Agree posts the agreement, clears the session's agreement flag and
 * texts at once, and calls onAgreed whether the request succeeds or fails. Back sends message 1001
 * to the handler supplied through setHandler.
 */
package tv.panda.live.xy.views.Agreement;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.panda.session.AppSession;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.log.Logger;
import tv.panda.live.xy.R;

/**
 * 进入房间显示的 授权请求
 */
public class AgreementView extends FrameLayout implements View.OnClickListener {

    /**
     * Set only when the layout is inflated, and null otherwise.
     */
    protected Context context;
    protected Handler handler;
    private TextView contentView;
    private TextView titleView;
    private final String tag = AgreementView.class.getSimpleName();

    public void setAgreementListener(AgreementListener agreementListener) {
        this.agreementListener = agreementListener;
    }
    private AgreementListener agreementListener;

    public AgreementView(Context context) {
        super(context);
        initView(context);
    }

    public AgreementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AgreementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        if (isInEditMode()) {
            return;
        }
        // When skipped, the view stays empty and has no click listeners.
        if (!AppSession.getInstance().isShowAgreement()) {
            return;
        }
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.pl_libxy_xy_angreement_view, this, true);
        findViewById(R.id.agree).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        titleView.setText(AppSession.getInstance().getAgreementTitle());
        // The content is parsed as HTML by Html.fromHtml.
        contentView.setText(Html.fromHtml(AppSession.getInstance().getAgreementContent()));
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * 请求授权
     */
    private void requestAgreement() {
        // Uses the application context of the context stored in initView.
        XYBiz.getInstance().postAgreement(context.getApplicationContext(), "agree", new XYBiz.AgreeCallback() {
            @Override
            public void onAgreeSuccess() {
                if (agreementListener != null) {
                    agreementListener.onAgreed();
                }
            }

            @Override
            public void onFailure(String retCode, String errorMessage) {
                // A failure is logged and still reported as agreed, so the listener gets the same
                // call for both outcomes.
                Logger.error(tag, "code:" + retCode + ", " + errorMessage);
                if (agreementListener != null) {
                    agreementListener.onAgreed();
                }
            }
        });
    }

    /**
     * 主播同意授权
     */
    private void agree() {
        requestAgreement();
        // The session flag is cleared right after the request is sent, without waiting for its
        // result.
        AppSession.getInstance().setAgreement(false, "", "");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agree) {//同意
            agree();
        } else if (v.getId() == R.id.back) {//返回
            // setHandler must be called before back is tapped, since handler is used without a
            // check.
            handler.sendEmptyMessage(1001);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public interface AgreementListener {
        void onAgreed();
    }
}
