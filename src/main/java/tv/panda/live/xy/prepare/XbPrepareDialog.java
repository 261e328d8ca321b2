/*
 * Shows a full-screen prompt with a title image and a five-second countdown, then opens a
 * XueBaDoingDialog for the stored qid. The public constructor chains to the private one, which
 * inflates the layout before context, qid and imageUrl are assigned, so those fields are only read
 * later, in onCreate when the dialog is shown. onCreate registers with the default EventBus, binds
 * the views, loads the image and starts the timer. The timer ending, the start button or the close
 * area all dismiss the dialog and cancel the timer. A XueBaEvent with status 2 also closes it, and
 * detaching unregisters the bus and cancels the timer.
 */
package tv.panda.live.xy.prepare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.panda.live.image.ImageLoader;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;

public class XbPrepareDialog extends Dialog implements View.OnClickListener {


    private ImageView startButton;
    private RelativeLayout closeLayout;
    private SimpleDraweeView titleImage;
    private TextView timeText;
    private CountDownTimer countDownTimer;
    private String imageUrl;
    private String qid;
    /**
     * Set after the first start click so that a repeated click, or the timer's automatic click,
     * never opens a second XueBaDoingDialog.
     */
    private boolean started;
    private Context context;

    public XbPrepareDialog(Context context, String qid, String img) {
        this(context, R.style.pl_libutil_translucent_no_title);
        this.context = context;
        this.imageUrl = img;
        this.qid = qid;

    }

    private XbPrepareDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();

    }

    private void initView() {
        View convertView = getLayoutInflater().inflate(R.layout.pl_libxy_xy_xb_prepare_layout, null);
        // Window features must be requested before setContentView, so the order of these calls
        // matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(convertView);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back can cancel the dialog, but taps outside it cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Paired with the unregister in onDetachedFromWindow; without that call the bus would keep
        // delivering events to a dismissed dialog.
        EventBus.getDefault().register(this);
        resetWindowAlpha();
        findViews();
        bindListeners();
        // Needs context and imageUrl, which the public constructor sets only after initView has
        // run.
        loadTitleImage();
        startCountdown();
    }

    /**
     * 重置window的透明度
     */
    private void resetWindowAlpha() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        }
    }

    private void findViews() {
        startButton = (ImageView) findViewById(R.id.iv_xy_xb_start_test);
        closeLayout = (RelativeLayout) findViewById(R.id.rl_xy_xb_prepare_close);
        titleImage = (SimpleDraweeView) findViewById(R.id.iv_xy_xb_title);
        timeText = (TextView) findViewById(R.id.tv_xy_xb_time);

    }

    private void bindListeners() {
        startButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    private void loadTitleImage(){
        // The 143.3 x 134.7 dp target is converted to pixels before the load.
        int w = (int) DisplayUtil.dpToPx(context, 143.3f);
        int h = (int) DisplayUtil.dpToPx(context, 134.7f);
        // The image is only requested when the dialog belongs to an Activity that is not
        // finishing; otherwise the title image is left empty.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                ImageLoader.getInstance().displayImage(titleImage, w, h, imageUrl);
            }
        }
    }

    private void startCountdown(){
        // Five seconds with a tick each second; integer division shows whole seconds, so a tick at
        // 4990 ms left shows 4.
        countDownTimer =  new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                timeText.setText(String.valueOf(millisUntilFinished/1000));
                timeText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pl_libxy_xy_xb_time_count_anim));
            }
            public void onFinish() {
                timeText.setText("0");
                // Going through performClick reuses the start branch of onClick, so the timeout
                // behaves exactly like a tap.
                startButton.performClick();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_xy_xb_prepare_close) {
            dismiss();
            // Cancelling is needed even after dismiss, because the timer would still fire onFinish
            // and click start.
            cancelCountdown();
        } else if (v.getId() == R.id.iv_xy_xb_start_test) {
            dismiss();
            cancelCountdown();
            if(!started) {
                XueBaDoingDialog mXYXbDoingDialog = new XueBaDoingDialog(context, qid);
                mXYXbDoingDialog.show();
            }
            started = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(XueBaEvent event) {
        // Only status 2 closes the dialog; any other status is ignored.
        if ( event != null  && event.status == 2) {
            this.dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        cancelCountdown();
    }

    private void cancelCountdown(){
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }
}
