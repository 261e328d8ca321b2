/*
 * Shows a full-screen card telling the user whether an answer was right, then closes itself. The
 * public constructor chains to the private one, which inflates the layout before context and
 * isRight are stored, so anything that reads those fields has to wait until onCreate. onCreate
 * registers with EventBus, binds the views, starts a 4-second timer that dismisses the dialog, and
 * loads the right-answer or wrong-answer image. The dialog also closes on the close area, on back
 * press, or when a XueBaEvent with status 2 arrives. onDetachedFromWindow unregisters from
 * EventBus and cancels the timer.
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
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.panda.live.image.ImageLoader;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;

public class XueBaAnswerDialog extends Dialog implements View.OnClickListener {

    public XueBaAnswerDialog(Context context, boolean isRight) {
        this(context, R.style.pl_libutil_translucent_no_title);
        this.context = context;
        this.isRight = isRight;
    }

    private XueBaAnswerDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    private void initView() {
        View convertView = getLayoutInflater().inflate(R.layout.pl_libxy_xy_xb_answer_layout, null);
        // Must come before setContentView, because Android rejects window features requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(convertView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Back press may close the card, but taps outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setWindowAlpha();
        bindViews();
        setCloseListener();
        startTimer();
        loadCardImage();
    }

    private void loadCardImage() {
        // 262.3 by 181 dp, converted to pixels, is passed to the image loader as the target size.
        int width = (int)DisplayUtil.dpToPx(context, 262.3f);
        int height = (int)DisplayUtil.dpToPx(context, 181f);

        // The image loads only while the hosting Activity is not finishing. A non-Activity context
        // skips the load, which leaves the card empty.
        if(null != context && context instanceof Activity){
            Activity mActivity = (Activity) context;
            if(!mActivity.isFinishing()){
                // If isRight is true the right-answer drawable is shown, otherwise the error
                // drawable.
                ImageLoader.getInstance().loadResource(cardImage, (float) width, (float) height, isRight ? R.drawable.pl_libxy_xy_xb_answer_right : R.drawable.pl_libxy_xy_xb_answer_error);
            }
        }
    }

    private RelativeLayout closeLayout;
    private SimpleDraweeView cardImage;
    private void bindViews() {
        closeLayout = (RelativeLayout) findViewById(R.id.rl_xy_xb_answer_close);
        cardImage = (SimpleDraweeView) findViewById(R.id.iv_xy_xb_answer_card);
    }

    private CountDownTimer timer;
    private void startTimer(){
        // Runs 4000 ms with 1000 ms ticks. The ticks do nothing, and onFinish closes the card
        // about four seconds after onCreate.
        timer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        timer.start();
    }


    private void setCloseListener() {
        closeLayout.setOnClickListener(this);
    }

    /**
     * Defaults to false until the public constructor sets it, and is read only in loadCardImage.
     */
    private boolean isRight = false;
    /**
     * Stored by the public constructor after the private one has already built the view, so it is
     * still null during initView.
     */
    private Context context;
    private void setWindowAlpha() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                // An alpha of 1.0 makes the window fully opaque.
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_xy_xb_answer_close){
            // The timer is cancelled here as well as in onDetachedFromWindow.
            dismiss();
            cancelTimer();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register call in onCreate, so status events stop reaching the card once
        // it leaves the window.
        EventBus.getDefault().unregister(this);
        cancelTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(XueBaEvent mEvent) {
        if(null != mEvent){
            // Only status 2 closes the card; any other status is ignored.
            if(2 == mEvent.status){
                dismiss();
            }
        }
    }

    private void cancelTimer(){
        // timer is null until startTimer runs, which is why it is checked first.
        if (timer != null) {
            timer.cancel();
        }
    }
}
