/*
 * Shows an agreement panel and passes the user's choice to the Handler given through setHandler.
 * The panel is inflated and filled with the title and HTML content from UserSession only when the
 * session reports that an agreement is required; otherwise the frame stays empty. Back sends
 * message 1001. Agree posts the agreement through StreamApi and clears the session's agreement
 * data, and the callback then sends 1000. The handler must be set before any click, because it is
 * used without a null check.
 */
package tv.panda.live.broadcast.views.Agreement;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.net.api.StreamApi;
import tv.panda.live.broadcast.UserSession;
import tv.panda.logger.Logger;

public class AgreementView extends FrameLayout implements View.OnClickListener{
    protected Context context;
    protected Handler handler;

    /**
     * Log tag for the failure message in requestAgreement.
     */
    private final String tag = AgreementView.class.getSimpleName();
    private TextView titleView;
    private TextView contentView;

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

    private void initView(Context mContext) {
        if (isInEditMode())
            return;
        // 没有申请条约，则显示
        if (!UserSession.getInstance().isAgreementRequired())
            return;

        // context is stored only on the inflated path, which is also the only path that creates
        // the agree button that leads to requestAgreement.
        this.context = mContext;
        LayoutInflater.from(this.context).inflate(R.layout.xy_angreement_view, this, true);
        findViewById(R.id.agree).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);

        titleView.setText(UserSession.getInstance().getAgreementTitle());
        // The content is parsed as HTML, so markup in the session text is rendered rather than
        // shown literally.
        contentView.setText(Html.fromHtml(UserSession.getInstance().getAgreementContent()));

        findViewById(R.id.back).setOnClickListener(this);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    private void requestAgreement() {
        StreamApi.getInstance().agree(context.getApplicationContext(), new StreamApi.AgreementCallback() {
            @Override
            public void onSuccess() {
                // Success and failure both send 1000, so the receiver handles either outcome the
                // same way; a failure is only logged.
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailure(String code, String errMsg) {
                Logger.d(tag, "code:" + code + ", " + errMsg);
                handler.sendEmptyMessage(1000);
            }
        });
    }

    private void onAgree(){
        requestAgreement();
        // The session's agreement data is cleared as soon as the request starts, without waiting
        // for the callback.
        UserSession.getInstance().setAgreement(false, "", "");
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than back and agree fall through without effect.
        switch (v.getId()){
            case R.id.back:

                handler.sendEmptyMessage(1001);
                break;
            case R.id.agree:
                onAgree();
                break;
        }
    }
}
