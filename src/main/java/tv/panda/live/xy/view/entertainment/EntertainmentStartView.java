/*
 * Shows the running-contest card: two switchable panels (open and scroll) with rank, votes, group
 * and a live countdown, and either panel opens the contest web page on tap. Constructors inflate,
 * then find views, then attach listeners; the order matters because the listeners dereference
 * views found in the step before. bindInfo fills the text fields from EntertainmentInfo and
 * restarts countdownTask, which counts remainingSeconds down once per second on the view's handler
 * until it goes negative. onDetachedFromWindow stops the tick so it does not keep running once the
 * view leaves the window.
 */
package tv.panda.live.xy.view.entertainment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.panda.live.biz.bean.EntertainmentInfo;
import tv.panda.live.xy.R;
import tv.panda.live.xy.activity.WebViewActivity;

public class EntertainmentStartView extends RelativeLayout {
    TextView rankNumberText,  voteNumberText, timeText, groupText, rankText, ticketText, popUpText, popDownText, titleText;
    /**
     * Seconds left in the countdown, set by bindInfo and decremented by countdownTask; a negative
     * value stops the ticking.
     */
    long remainingSeconds;
    TextView openButton, scrollButton;
    View openBg, scrollBg;
    public EntertainmentStartView(Context context) {
        super(context);
        inflateLayout();
        findViews();
        setClickListeners();
    }

    public EntertainmentStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        findViews();
        setClickListeners();
    }

    public EntertainmentStartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        findViews();
        setClickListeners();
    }

    private void setClickListeners() {
        //切换按钮点击事件
        this.openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // openButton shows the open panel and hides the scroll panel, and the visibility
                // check turns repeated taps into no-ops.
                if(openBg.getVisibility() != View.VISIBLE){
                    openBg.setVisibility(View.VISIBLE);
                    scrollBg.setVisibility(View.GONE);
                }
            }
        });
        this.scrollButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // scrollButton does the reverse; checking only openBg relies on the two panels
                // being in opposite states, which both toggle handlers maintain.
                if(openBg.getVisibility() != View.GONE){
                    openBg.setVisibility(View.GONE);
                    scrollBg.setVisibility(View.VISIBLE);
                }
            }
        });
        openBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url_key", "https://m.stream.example/sp/wulin2017.html?from=tuiguang");
                intent.putExtra("title_key","2017星河直播武林盛会");
                getContext().startActivity(intent);
            }
        });
        scrollBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url_key", "https://m.stream.example/sp/wulin2017.html?from=tuiguang");
                intent.putExtra("title_key","2017星河直播武林盛会");
                getContext().startActivity(intent);
            }
        });
    }

    private void findViews() {
        openBg = findViewById(R.id.entertainment_open_bg);
        scrollBg = findViewById(R.id.entertainment_scroll_bg);
        openButton = (TextView) findViewById(R.id.layout_open);
        scrollButton = (TextView) findViewById(R.id.layout_scroll);
        voteNumberText = (TextView)findViewById(R.id.xy_scroll_vote_number);
        rankNumberText = (TextView)findViewById(R.id.xy_scroll_rank_number);
        timeText = (TextView)findViewById(R.id.entertainment_time);
        groupText = (TextView)findViewById(R.id.entertainment_group);
        rankText = (TextView)findViewById(R.id.entertainment_rank_text);
        ticketText = (TextView)findViewById(R.id.entertainment_ticket);
        popUpText = (TextView)findViewById(R.id.pop_up_text);
        popDownText = (TextView)findViewById(R.id.pop_down_text);
        titleText = (TextView)findViewById(R.id.entertainment_title);
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.pl_libxy_layout_xy_entertainment_statview, this);
    }



    /**
     * Each run shows the current value, schedules itself one second later, then decrements. A
     * start of 3 displays 3, 2, 1 and 0, and the fifth run sees -1 and stops without rescheduling.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (remainingSeconds < 0 ||  timeText == null){
                return;
            }
            timeText.setText(EntertainmentInfo.formatDuration(remainingSeconds));
            getHandler().postDelayed(countdownTask, 1000);
            remainingSeconds--;
        }
    };
    //绑定相关数据
    public void bindInfo(EntertainmentInfo entertainmentInfo ){
        if (entertainmentInfo == null){
            return;
        }
        //排名
        rankNumberText.setText(entertainmentInfo.getRank() + "");
        voteNumberText.setText(entertainmentInfo.getVoteText());
        //比赛时间
        timeText.setText(entertainmentInfo.getTimeText());
        // The value is stored here but only starts ticking from the post at the end of this
        // method; until the first tick, timeText shows getTimeText().
        remainingSeconds = entertainmentInfo.getRemainingSeconds();
        // An empty or null group falls back to a fixed placeholder label.
        if(!TextUtils.isEmpty(entertainmentInfo.getGroup())){
            groupText.setText(entertainmentInfo.getGroup());
        }else {
            groupText.setText("未分组");
        }
        //排名
        rankText.setText(entertainmentInfo.getRank() + "");
        //票数
        ticketText.setText("票数：" + entertainmentInfo.getVoteText());
        popUpText.setText(entertainmentInfo.getPopUpText() + "");
        popDownText.setText(entertainmentInfo.getPopDownText() + "");
        titleText.setText(entertainmentInfo.getTitle() + " 剩余时间");
        // Removing before posting keeps a single tick chain alive; without it, binding twice would
        // run two chains and count down two seconds per second.
        removeCallbacks(countdownTask);
        post(countdownTask);

    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so the countdown does not outlive the view's attachment.
        getHandler().removeCallbacks(countdownTask);
        super.onDetachedFromWindow();
    }
}
