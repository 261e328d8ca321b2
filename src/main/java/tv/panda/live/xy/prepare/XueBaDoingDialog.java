/*
 * Runs one timed quiz question: it fetches the question for qid, lists its options and sends the
 * chosen one. onCreate registers with EventBus, binds the views and the option list, then calls
 * loadQuestion. A valid question is shown and starts a 30-second countdown, while an invalid
 * question or a failed request closes the dialog. The user picks an option through
 * XueBaTitleAdapter, which sets answered, and submits with the submit button. When the countdown
 * ends, timeUp is set and submitAnswer runs by itself, closing this dialog at once and leaving the
 * server's reply to open a XueBaAnswerDialog or show a toast.
 */
package tv.panda.live.xy.prepare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.panda.live.biz.bean.quiz.Quiz;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;

public class XueBaDoingDialog extends Dialog implements View.OnClickListener, XueBaTitleAdapter.OnItemListener{
    /**
     * qid names the question to fetch. context must be an Activity, or showQuestion draws nothing.
     */
    public XueBaDoingDialog(Context context, String qid) {
        this(context, R.style.pl_libutil_translucent_no_title);
        this.context = context;
        this.qid = qid;
    }

    private XueBaDoingDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    private void initView() {
        View convertView = getLayoutInflater().inflate(R.layout.pl_libxy_xy_xb_doing_title, null);
        // Window features must be requested before setContentView.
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
        // Back press may close the dialog, but taps outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Registered here and unregistered in onDetachedFromWindow. While registered, a XueBaEvent
        // with status 2 closes the dialog.
        EventBus.getDefault().register(this);
        bindViews();
        bindClick();
        initList();
        loadQuestion();
    }

    private TextView titleView;
    private TextView scoreView;
    private ImageView submitView;
    private TextView timeView;
    private RelativeLayout closeLayout;
    private RecyclerView recyclerView;
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_xy_xb_doing_tile);
        scoreView = (TextView) findViewById(R.id.tv_xy_xb_doing_score);
        submitView = (ImageView) findViewById(R.id.iv_xy_xb_doing_submit);
        timeView = (TextView) findViewById(R.id.tv_xy_xb_doing_time);
        closeLayout = (RelativeLayout) findViewById(R.id.rl_xy_xb_doing_close_layout);

        recyclerView = (RecyclerView) findViewById(R.id.rv_xy_xb_doing_list);

        // The submit button starts with its inactive image and switches image on the first option
        // click.
        submitView.setBackgroundResource(R.drawable.pl_libxy_xy_xb_start_un);
    }

    private CountDownTimer timer;
    private void startTimer(){
        // A 30 s countdown with 1 s ticks. It starts only after a valid question has been shown.
        timer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction; for example, 29,400 ms left shows as 29.
                timeView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // From here on, timeUp blocks manual submits, and the current selection, if any,
                // is sent automatically.
                timeUp = true;
                submitAnswer();
            }
        };
        timer.start();
    }

    private String qid;
    private Context context;
    /**
     * Set to true only by the countdown's onFinish. Once it is set, onClick ignores the submit
     * button.
     */
    private boolean timeUp;
    private void bindClick() {
        submitView.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    private XueBaTitleAdapter adapter;
    private void initList() {
        // Reset before the question loads.
        timeUp = false;
        adapter = new XueBaTitleAdapter(context);
        adapter.setOnItemListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Passes 10 dp, converted to pixels, to SpaceItemDecoration to space the option rows.
        recyclerView.addItemDecoration(new SpaceItemDecoration((int)DisplayUtil.dpToPx(context, 10.0F)));
    }


    /**
     * False until the first option click. The submit button submits only once this is true.
     */
    private boolean answered = false;
    @Override
    public void onItemClick(View view, int position, String id, String answer) {
        // The button image changes only on the first click; later clicks just keep answered true.
        if(!answered){
            submitView.setBackgroundResource(R.drawable.pl_libxy_xy_xb_title_submit);
        }
        answered = true;
    }

    private void showQuestion(final Quiz mBean) {
        // The question is drawn only when the context is an Activity that is not finishing.
        // runOnUiThread puts the view updates on the UI thread, whatever thread delivered the
        // callback.
        if(null != context && context instanceof Activity){
            Activity mActivity = (Activity) context;
            if(!mActivity.isFinishing()){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Options are appended to whatever the adapter already holds.
                        adapter.addItems(mBean.options);
                        titleView.setText(mBean.title);
                        // A null or empty score hides the score view but keeps its space.
                        // Otherwise the view shows the score followed by 分; for example, "5"
                        // becomes "5分".
                        if(TextUtils.isEmpty(mBean.score)){
                            scoreView.setVisibility(View.INVISIBLE);
                        }else {
                            scoreView.setVisibility(View.VISIBLE);
                            scoreView.setText(mBean.score + "分");
                        }
                    }
                });
            }
        }
    }

    private void loadQuestion() {
        XYBiz.getInstance().getSuperQuestion(context, "XbDoingDialog_getXueBaiQuestion", qid, new XYBiz.SuperQuestionCallback() {
            @Override
            public void onSuccess(Quiz mBean) {
                // The question must pass isValidQuestion. The timer starts only on this path, so
                // cancelTimer on the other paths finds it null and skips it.
                if(isValidQuestion(mBean)){
                    showQuestion(mBean);
                    startTimer();
                }else {
                    dismiss();
                    cancelTimer();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                dismiss();
                cancelTimer();
                // With a server message, the toast fills the format resource with the message and
                // code; without one, it shows fixed text.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(getContext(), getContext().getString(R.string.pl_libres_error_, message, code), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "题目获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void submitAnswer() {
        // With no option chosen, nothing is sent and the dialog just closes. This can only happen
        // when the countdown ends before a pick, since the button needs answered to be true.
        if(adapter.isSelected()){
            String qid = adapter.getSelectedQid();
            String answer = adapter.getSelectedNumber();
            // The request sends the option's own qid and its number from the adapter, not this
            // dialog's qid field, which the local variable shadows.
            XYBiz.getInstance().submitAnswer(context, "postXueBaiAnswer", qid, answer, new XYBiz.AnswerCallback() {
                @Override
                public void onSuccess(XYBiz.AnswerStatus mBean) {
                    // SUCCESS opens the right-answer card, FAILURE the wrong-answer card, and
                    // REPEAT a toast; any other status shows nothing.
                    if(mBean == XYBiz.AnswerStatus.SUCCESS){
                        // This dialog is dismissed right after the request is sent, so the card is
                        // built on the stored context.
                        new XueBaAnswerDialog(context, true).show();
                    }else if(mBean == XYBiz.AnswerStatus.FAILURE) {
                        new XueBaAnswerDialog(context, false).show();
                    }else if(mBean == XYBiz.AnswerStatus.REPEAT){
                        Toast.makeText(getContext(), "不能重复答题", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(getContext(), getContext().getString(R.string.pl_libres_error_, message, code), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "答题失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Closes without waiting for the reply.
            dismiss();
            cancelTimer();
        }else {
            dismiss();
            cancelTimer();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_xy_xb_doing_close_layout){
            dismiss();
            cancelTimer();
        }else if(v.getId() == R.id.iv_xy_xb_doing_submit) {
            // A manual submit needs time left and an option picked; otherwise the click does
            // nothing.
            if(!timeUp){
                if(answered){
                    submitAnswer();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Stops the countdown so that onFinish cannot submit after the dialog has left the window.
        cancelTimer();
    }

    private void cancelTimer(){
        if (timer != null) {
            timer.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(XueBaEvent mEvent) {
        if(null != mEvent){
            // Only status 2 closes the dialog; other statuses are ignored.
            if(2 == mEvent.status){
                dismiss();
            }
        }
    }

    private boolean isValidQuestion(Quiz mBean) {
        // Rejects a null quiz, a blank or whitespace-only qid, and a null or empty option list.
        // For example, a qid of "  " trims to "" and fails.
        return null != mBean && !TextUtils.isEmpty(mBean.qid) && !mBean.qid.trim().equals("") && null != mBean.options && mBean.options.size() > 0;
    }
}
