/*
 * A dialog with a rob button: a tap asks the server for the red-packet result and switches to a
 * result view showing either the coins won or a no-coin image. state records which view is active,
 * STATE_REDEEM for the rob button or STATE_RESULT. Entering the result makes the dialog cancelable
 * and schedules a dismissal after 3 seconds. That dismissal fires only if the dialog is still
 * showing and still in result state, so a setState back to redeem in the meantime keeps it open.
 * ActivityEntranceView reads getState to decide whether to show the dialog or reset it.
 */
package tv.panda.live.xy.views.ActivityHongBao;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;

/**
 * 天天星入口按钮点击 显示的dialog 显示兑换界面 的 View
 */
public class HongbaoDialog extends Dialog {

    private RelativeLayout robLayout;
    private ImageView robButton;
    private LinearLayout haveCoinLayout;
    private TextView coinNumberView;
    private ImageView noCoinView;
    public static final int STATE_RESULT = 4;//显示结果阶段
    public static final int STATE_REDEEM = 3;//显示兑换按钮
    /**
     * Public and starts as redeem. Only setState also resets the views; a direct write to this
     * field changes the value alone.
     */
    public int state = STATE_REDEEM;

    public HongbaoDialog(@NonNull Context context) {
        super(context, R.style.pl_libxy_dialog_corner_style);
        initView();
    }

    private void initView() {

        View layoutView = getLayoutInflater().inflate(R.layout.pl_libxy_dialog_activity_hongbao, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutView);
        // Starts non-cancelable, so the user must tap the rob button; only a result makes it
        // cancelable.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.CENTER);
        robLayout = (RelativeLayout) findViewById(R.id.rl_hb_rob_hb);
        robButton = (ImageView) findViewById(R.id.iv_hb_rob);
        haveCoinLayout = (LinearLayout) findViewById(R.id.ll_hb_have_mo_bi);
        coinNumberView = (TextView) findViewById(R.id.tv_hb_maobi_number);
        noCoinView = (ImageView) findViewById(R.id.iv_hb_no_mao_bi);
        robButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap sends a new request, and the rob layout hides only when a response
                // arrives.
                XYBiz.getInstance().getRedPacketStatus(getContext(), "robHongb", new XYBiz.LuckStageCallback() {
                    @Override
                    public void onSuccess(XYBiz.LuckInfo hongbaoInfo) {
                        // Here packetValue is the number of coins won; a null result or 0 means
                        // nothing was won.
                        if (hongbaoInfo == null || hongbaoInfo.packetValue == 0) {
                            robLayout.setVisibility(View.GONE);
                            noCoinView.setVisibility(View.VISIBLE);
                        } else {
                            robLayout.setVisibility(View.GONE);
                            haveCoinLayout.setVisibility(View.VISIBLE);
                            showWinNumber(String.valueOf(hongbaoInfo.packetValue));
                        }
                        // For STATE_RESULT, setState only records the value, which is why the
                        // views are set above.
                        setState(STATE_RESULT);
                        setCancelable(true);
                        setCanceledOnTouchOutside(true);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Both checks stop it from closing a dialog that was already
                                // dismissed or reset to redeem within the 3 seconds.
                                if (isShowing() && state == STATE_RESULT) dismiss();
                            }
                        }, 3000);
                    }

                    @Override
                    public void onFailure(String code, String error) {
                        // A failure shows the same no-coin view as a zero result.
                        robLayout.setVisibility(View.GONE);
                        noCoinView.setVisibility(View.VISIBLE);
                        setState(STATE_RESULT);
                        setCancelable(true);
                        setCanceledOnTouchOutside(true);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isShowing() && state == STATE_RESULT) dismiss();
                            }
                        }, 3000);
                    }
                });
            }
        });
    }

    /**
     * Bound to the Looper of the thread that constructs the dialog, which runs the delayed
     * dismissals.
     */
    Handler handler = new Handler();


    public void showWinNumber(String winNumber) {
        // The spans depend on this layout. For winNumber "50" the string has length 10: indices
        // 0–1 are the label, 3–7 are a space, the number and two spaces, and 8–9 are the unit.
        // Index 2, a space, stays unstyled.
        String showString = "抢到  " + winNumber + "  猫币";
        SpannableString spannableString = new SpannableString(showString);
        // The label is drawn at 20.2dp in white.
        spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtil.dpToPx(getContext(), 20.2f)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The number and the spaces around it are drawn at 27dp in the activity colour.
        spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtil.dpToPx(getContext(), 27.0f)), 3, showString.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.pl_libxy_activity_text_color)), 3, showString.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtil.dpToPx(getContext(), 20.2f)), showString.length() - 2, showString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), showString.length() - 2, showString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        coinNumberView.setText(spannableString);
    }

    public void setState(int state) {
        this.state = state;
        // Only redeem resets the views; callers set the result views before switching to
        // STATE_RESULT.
        if (state == STATE_REDEEM) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            robLayout.setVisibility(View.VISIBLE);
            haveCoinLayout.setVisibility(View.GONE);
            noCoinView.setVisibility(View.GONE);
        }
    }

    public int getState() {
        return this.state;
    }
}
