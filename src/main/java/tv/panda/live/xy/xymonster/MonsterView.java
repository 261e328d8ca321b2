/*
 * Shows a live monster challenge as an icon, a rounded progress bar and a text value, and drives
 * its phases from server state. Construction inflates the layout, hides the view and fetches
 * status through MonsterApi. Each MonsterBean ends up in setData on the main looper, whether it
 * was loaded, pushed over the socket through onPushUpdate, or decremented by the one-second timer.
 * setData picks the phase from status, step and leftTime, redraws, starts or stops the timer, and
 * reports transitions to an optional MonsterListener. Detaching from the window tears down the
 * alive flag's timer, the socket registration and pending posts.
 */
package tv.panda.live.xy.xymonster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

import tv.panda.session.AppSession;
import tv.panda.live.log.Logger;
import tv.panda.live.push.xingyan.XySocketManager;
import tv.panda.live.push.message.LimitConfig;
import tv.panda.live.xy.R;
import tv.panda.live.xy.xymonster.bean.MonsterBean;
import tv.panda.live.xy.xymonster.biz.MonsterApi;
import tv.panda.live.xy.xymonster.views.StrokeTextView;

public class MonsterView extends LinearLayout implements XySocketManager.HitMonsterListener {
    private static final int WHITE_COLOR = Color.parseColor("#ffffff");
    /**
     * 当前 context
     */
    private Context context;
    private View containerView;
    private View winView;
    private AppCompatImageView monsterImage;
    private StrokeTextView valueText;
    private ProgressBar progressBar;

    /**
     * Every runOnMainThread post goes through this handler, so detaching can clear its whole
     * queue.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * At most one countdown timer exists at a time. startTimer creates it and stopTimer clears it;
     * both are synchronized because the timer thread also calls stopTimer.
     */
    private Timer timer;
    /**
     * Latest bean given to setData. It is kept by reference, so the timer and push updates change
     * it in place.
     */
    private MonsterBean monster;
    private MonsterListener listener;
    /**
     * True outside the countdown phase, which shows dragon images, and false while counting down,
     * which shows egg images. getStepImageRes reads it, so it must be flipped before applyStep is
     * called.
     */
    private boolean alive = true;


    public MonsterView(Context context) {
        super(context);
        init(context);
    }

    public MonsterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MonsterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        if (!isInEditMode()) {
            LayoutInflater.from(this.context).inflate(R.layout.pl_libxy_xy_room_monster, this, true);

            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);

            containerView = findViewById(R.id.ll_monster_container);
            winView = findViewById(R.id.iv_monster_win);
            monsterImage = (AppCompatImageView) findViewById(R.id.iv_monster);
            progressBar = (ProgressBar) findViewById(R.id.pb_progress);
            valueText = (StrokeTextView) findViewById(R.id.stv_values);

            // Sets the inner text color and the outline color of step 1, before any data sets the
            // real step.
            valueText.setTextColors(Color.parseColor("#ffffff"), getStepColor(1));
            // Progress runs from 0 to 1000. Secondary progress stays full, so the track layer of
            // createProgressDrawable is always drawn whole.
            progressBar.setMax(1000);
            progressBar.setSecondaryProgress(1000);
            // Stays hidden until setData sees status 1.
            setVisibility(GONE);
            // 加载状态
            loadMonster(AppSession.getInstance().getUserInfo().xid, AppSession.getInstance().getUserInfo().rid);
        }
    }

    /**
     * @param xid  星颜 id
     * @param rid  房间 id
     */
    public void loadMonster(String xid, String rid) {
        MonsterApi.getInstance().loadStatus(context, "monster", xid, rid, new MonsterApi.MonsterCallback() {
            @Override
            public void onMonster(MonsterBean bean) {
                if (bean != null) {
                    // Step visuals are applied here even when setData later finds the step
                    // unchanged, for example when a bean with the same step is already shown.
                    monsterImage.setImageResource(getStepImageRes(bean.step));
                    progressBar.setProgressDrawable(createProgressDrawable(getStepColor(bean.step), WHITE_COLOR));
                    valueText.setOutterColor(getStepColor(bean.step));
                    setData(bean);
                    if (listener != null) {
                        // The listener gets a copy, so changing it does not alter the bean that
                        // the view and the timer keep using.
                        listener.onLoaded(MonsterView.this, new MonsterBean(bean));
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // A failed load hides the view and ends any countdown already running.
                setVisibility(GONE);
                stopTimer();
            }
        });
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 重置实例为 null
        MonsterApi.reset();
        // Stops socket pushes from reaching a detached view; setData registers again if the view
        // later shows status 1.
        XySocketManager.getInstance().removeHitMonsterListener(this);
        this.listener = null;
        stopTimer();
        // Drops setData runs queued by the timer or by pushes, which would otherwise redraw after
        // detach.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPushUpdate(final LimitConfig bean) {
        // Runs on the caller's thread. The bean is changed in place on the main looper, where
        // setData reads it.
        if (bean != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final MonsterBean temp = monster;
                    if (temp == null) {
                        return;
                    }
                    // Compared before step is overwritten, so setData redraws the step only when
                    // the multiplier really differs.
                    final boolean isStepChanged = temp.step != bean.multiplier;
                    temp.step = bean.multiplier;
                    temp.max = bean.maxAmount;
                    // Push fields map onto the bean: multiplier to step, maxAmount to max,
                    // maxTotal to current.
                    temp.current = bean.maxTotal;
                    // The push's "lefttime" is in seconds, as in the status reply.
                    temp.leftTime = bean.durationSeconds;
                    if (listener != null) {
                        // The copy is taken before setData runs, so any callbacks that setData
                        // fires come after onUpdate.
                        listener.onUpdate(MonsterView.this, new MonsterBean(temp));
                    }
                    setData(temp, isStepChanged);
                }
            });
        }
    }


    public void setData(MonsterBean data) {
        if (data != null) {
            // With no previous bean every step counts as changed, so the first data always applies
            // its step visuals.
            final boolean isStepChanged = this.monster == null || this.monster.step != data.step;
            setData(data, isStepChanged);
        }
    }

    /**
     * Chooses the phase. A status other than 1 hides the view; step 4 or more shows the win view;
     * otherwise a positive leftTime is the countdown, and zero or less is the fight, where
     * progress shows current against max.
     */
    public void setData(MonsterBean data, boolean isStepChanged) {
        if (data != null) {
            this.monster = data;
            if (isStepChanged) {
                applyStep(data.step);
            }
            if (data.status != 1) {
                // 不对外显示
                setVisibility(GONE);
                stopTimer();
            } else {
                setVisibility(VISIBLE);
                // Registers on every call that reaches this branch, whether it comes from a load,
                // a timer tick or a push.
                XySocketManager.getInstance().addHitMonsterListener(this);
                // 已经胜利了
                if (data.step >= 4) {
                    containerView.setVisibility(GONE);
                    winView.setVisibility(VISIBLE);
                    stopTimer();
                    if (listener != null) {
                        listener.onWin(this, data);
                    }
                }
                // 还没胜利，在挑战中
                else {
                    containerView.setVisibility(VISIBLE);
                    winView.setVisibility(GONE);
                    // Countdown phase. Only the first call to enter it while alive is true flips
                    // alive to false and fires onStart; applyStep is repeated there so the egg
                    // images replace the dragon ones.
                    if (data.leftTime > 0) {
                        if (alive) {
                            alive = false;
                            applyStep(data.step);
                            if (listener != null) {
                                listener.onStart(this, data);
                            }
                        }
                        // Example: leftTime 125 gives min 2 and sec 5, shown as 02:05.
                        long min = data.leftTime / 60;
                        long sec = data.leftTime % 60;
                        valueText.setText(String.format("怪兽出没 %s:%s", padTime(min), padTime(sec)));
                        // The bar stays full for the whole countdown.
                        progressBar.setProgress(1000);
                        // onTick fires only on the call that created the timer. On later ticks the
                        // timer is already running, startTimer returns false and no onTick is
                        // sent.
                        if (startTimer()) {
                            if (listener != null) {
                                listener.onTick(this, data);
                            }
                        }
                    }
                    // count down to 0，需要打死怪兽了
                    else {
                        // Entering the fight phase from a countdown sets alive back to true, stops
                        // the timer, restores the dragon images and fires onEnd once.
                        if (!alive) {
                            alive = true;
                            stopTimer();
                            applyStep(data.step);
                            if (listener != null) {
                                listener.onEnd(this, data);
                            }
                        }
                        // Progress uses a 0 to 1000 scale, and a max of zero or less counts as
                        // full, which avoids a division by zero. Example: current 2500 of max
                        // 10000 gives 250, a quarter of the bar.
                        int progress = 0;
                        if (data.current >= data.max) {
                            progress = 1000;
                        } else if (data.max <= 0) {
                            progress = 1000;
                        } else if (data.current <= 0) {
                            progress = 0;
                        } else {
                            progress = (int)(1000 * data.current / data.max);
                        }
                        // Both values are cast to int, so any fractional part is dropped from the
                        // text.
                        valueText.setText(String.format("%d/%d", (int)data.current, (int)data.max));
                        progressBar.setProgress(progress);
                    }
                }
            }
        }
    }

    /**
     * This always posts, even from the main thread, so the runnable runs on a later loop pass and
     * never inline.
     */
    protected void runOnMainThread(Runnable r) {
        if (r != null) {
            handler.post(r);
        }
    }

    public MonsterListener getMonsterListener() {
        return this.listener;
    }

    public void setMonsterListener(MonsterListener monsterListener) {
        this.listener = monsterListener;
    }

    /**
     * 停止定时器
     *
     * @return 是否停止了定时器，如果之前并未存在有效的定时器，返回 false.
     */
    private synchronized boolean stopTimer() {
        boolean result = false;
        if (timer != null) {
            // Cancel lets a task that is already running finish, but schedules no further runs.
            timer.cancel();
            timer = null;
            result = true;
        }
        return result;
    }

    /**
     * 开始定时器
     *
     * @return 是否开始了定时器，如果之前已经存在有效的定时器，返回 false.
     */
    private synchronized boolean startTimer() {
        boolean result = false;
        if (timer == null) {
            timer = new Timer();
            try {
                // The first run comes one second after the start, then one every second at a fixed
                // rate.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread: leftTime is decremented on the shared bean
                        // here, while setData, which reads it, runs later on the main looper. When
                        // the bean is missing or its status is not 1, the timer stops itself.
                        final MonsterBean temp = monster;
                        if (temp != null && temp.status == 1) {
                            temp.leftTime--;
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    setData(temp);
                                }
                            });
                        } else {
                            stopTimer();
                        }
                    }
                }, 1000, 1000);
                result = true;
            } catch(Throwable e) {
                // If scheduling throws, the error is logged, the new timer is discarded and false
                // is returned.
                Logger.printMessage("MonsterView", e.getMessage());
                stopTimer();
            }
        }
        return result;
    }


    /**
     * apply monsterImage, progressBar and valueText colors
     *
     * @param step clamped to [1, 3]
     */
    private void applyStep(int step) {
        monsterImage.setImageResource(getStepImageRes(step));
        progressBar.setProgressDrawable(createProgressDrawable(getStepColor(step), WHITE_COLOR));
        valueText.setOutterColor(getStepColor(step));
    }

    /**
     *  @param step clamped to [1, 3]
     *  @return 获取step对应的resId
     */
    private int getStepImageRes(int step) {
        // Example: step 0 maps to 1, and the win step 4 maps to 3, so a won monster uses the
        // step-3 images.
        int dstStep = step > 0 ? step : 1;
        dstStep = dstStep > 3 ? 3 : dstStep;
        int res = 0;
        switch(dstStep) {
            case 1:
            default:
                res = alive ? R.drawable.pl_libxy_xy_monster_dragon_blue : R.drawable.pl_libxy_xy_monster_egg_blue;
                break;
            case 2:
                res = alive ? R.drawable.pl_libxy_xy_monster_dragon_purple : R.drawable.pl_libxy_xy_monster_egg_purple;
                break;
            case 3:
                res = alive ? R.drawable.pl_libxy_xy_monster_dragon_red : R.drawable.pl_libxy_xy_monster_egg_red;
                break;
        }
        return res;
    }

    /**
     *  @param step clamped to [1, 3]
     *  @return 获取step对应的color
     */
    private int getStepColor(int step) {
        int dstStep = step > 0 ? step : 1;
        dstStep = dstStep > 3 ? 3 : dstStep;
        int res = 0;
        switch(dstStep) {
            case 1:
                res = Color.parseColor("#245cda");
                break;
            case 2:
                res = Color.parseColor("#762bdc");
                break;
            case 3:
                res = Color.parseColor("#d81e3e");
                break;
            default:
                res = Color.parseColor("#245cda");
                break;
        }
        return res;
    }

    private String padTime(long data) {
        // Pads to two digits below 10: 5 becomes 05, while 12 stays 12.
        return data < 10 ? "0" + data : String.valueOf(data);
    }

    /**
     * Builds a two-layer bar. Each rounded rectangle is wrapped in a ClipDrawable clipped from the
     * left, and the layer ids let ProgressBar set the track's clip level from secondary progress
     * and the colored fill's level from progress.
     */
    private Drawable createProgressDrawable(int progressColor, int secondColor) {
        Drawable[] layers = new Drawable[2];
        GradientDrawable secondProgress = new GradientDrawable();
        secondProgress.setColor(secondColor);
        secondProgress.setCornerRadius(50f);

        GradientDrawable progress = new GradientDrawable();
        progress.setColor(progressColor);
        progress.setCornerRadius(50f);

        layers[0] = new ClipDrawable(secondProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        layers[1] = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setId(0, android.R.id.secondaryProgress);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }


    /**
     * 关于 socket 怪兽的 listener
     */
    public interface MonsterListener {

        /**
         * 初始加载时的回调
         */
        void onLoaded(MonsterView monsterView, MonsterBean data);
        /**
         * 倒计时开始
         */
        void onStart(MonsterView monsterView, MonsterBean data);
        /**
         * 倒计时的执行
         */
        void onTick(MonsterView monsterView, MonsterBean data);
        /**
         * 倒计时结束
         */
        void onEnd(MonsterView monsterView, MonsterBean data);

        /**
         * 怪兽状态 socket 更新时
         */
        void onUpdate(MonsterView monsterView,  MonsterBean data);
        /**
         * 怪兽打死后回调
         */
        void onWin(MonsterView monsterView, MonsterBean data);
    }

}
