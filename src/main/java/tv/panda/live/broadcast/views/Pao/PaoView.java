/*
 * Shows a single welcome banner: a level number, a randomly chosen welcome line for a named user,
 * and level-based artwork. The banner slides in from the right edge, pauses for one second, then
 * slides off to the left. Callers first call setData and then startScroll. The enter animation's
 * final frame schedules the exit animation on the view's Handler. The exit animation's final frame
 * fires the OnScrollFinishedListener. Clicking the banner opens that user's info dialog.
 */
package tv.panda.live.broadcast.views.Pao;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import tv.panda.common.util.ScreenUtils;
import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.UserSession;
import tv.panda.live.broadcast.view.UserInfoDialog;
import tv.panda.live.broadcast.xyRoom.LevelResources;
import tv.panda.logger.Logger;

/**
 * Each instance wraps one inflated banner row. Its constructors must call initView before
 * setupClickListener, because the click listener is attached to rootView, which only initView
 * creates.
 */
public class PaoView extends RelativeLayout {
    private final static String TAG = PaoView.class.getSimpleName();

    private OnScrollFinishedListener scrollFinishedListener;
    private View rootView;
    private PaoViewHolder viewHolder;
    private int itemHeight;

    private Context context;
    /**
     * These two fields are static, so all instances share them, and every constructor overwrites
     * them with the current screen width.
     */
    private static int screenWidth;
    private static float visibleX;

    /**
     * Level passed to setData. A negative value is shown as 0.
     */
    private int number;
    private String userId;
    private String userName;
    private String avatarUrl;

    /**
     * Runs the delayed start of the exit animation, and onDetachedFromWindow clears it.
     */
    private Handler handler = new Handler();

    public PaoView(Context context) {
        super(context);
        initView(context);
        setupClickListener();
    }

    public PaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        setupClickListener();
    }

    public PaoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        setupClickListener();
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public PaoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
        setupClickListener();
    }

    private void initView(Context context) {
        this.context = context;
        screenWidth = ScreenUtils.getScreenWidth(this.context);
        // Resting translationX is the screen width plus 5dp. On a 1080px screen at density 3 that
        // is 1080 + 15 = 1095, which leaves the banner's left edge 15px in from the parent's left,
        // since leftMargin is -screenWidth.
        visibleX = screenWidth + ScreenUtils.dp2px(this.context, 5f);
        itemHeight = (int) ScreenUtils.dp2px(this.context, 35f);
        RelativeLayout.LayoutParams layoutParams = null;
        if (rootView == null) {
            rootView = LayoutInflater.from(this.context).inflate(R.layout.xy_live_room_pao_ma_deng_layout, null, false);
            viewHolder = new PaoViewHolder();
            viewHolder.levelIcon = (ImageView) rootView.findViewById(R.id.iv_pao_level_icon);
            viewHolder.content = (TextView) rootView.findViewById(R.id.tv_xy_pao_ma_deng_content);
            layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this.context), itemHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_END);
            // Starts the screen-wide row one full width to the left, so translationX alone
            // positions it. A value of screenWidth puts it at the parent's left edge, and 0 hides
            // it completely off the left.
            layoutParams.leftMargin = -ScreenUtils.getScreenWidth(this.context);
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (PaoViewHolder) rootView.getTag();
        }
        rootView.setLayoutParams(layoutParams);
        addView(rootView, layoutParams);

    }

    private String buildWelcomeText(String senderName) {
        String result;
        // nextInt(3) gives 0 to 2, and +1 maps this to 1 to 3. An index of 3 falls to the default
        // branch, whose text matches case 2, so that text is picked about two times in three.
        int index = new Random().nextInt(3) % 3 + 1;
        switch (index) {
            case 1:
                result = "欢迎" + senderName + "来看主播啦!";
                break;
            case 2:
                result = senderName + "来啦,热烈欢迎~";
                break;
            default:
                result = senderName + "来啦,热烈欢迎~";
                break;
        }
        return result;
    }

    private void setupClickListener() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is skipped when the banner's user is the signed-in user. userId must
                // already be set by setData before any click.
                if (!userId.equals(UserSession.getInstance().getUserInfo().userId)) {
                    // 若是进来点开PaoView 如果绑定的这个人是他自己 就不要弹出新的框框了
                    UserInfoDialog userInfoDialog = new UserInfoDialog(context,
                            userId, avatarUrl);
                    userInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    });
                    // The dialog is shown only from a live Activity context, so a finishing
                    // Activity gets no window.
                    if (context != null && context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (!activity.isFinishing()) {
                            userInfoDialog.show();
                        }
                    }
                }
            }
        });
    }

    public interface OnScrollFinishedListener {
        public void onScrollFinished();
    }

    /**
     * Only stores the values. Nothing is drawn until startScroll runs showContent.
     */
    public void setData(int level, String sendName, String userId, String avatarUrl) {
        this.number = level;
        this.userName = sendName;
        this.userId = userId;
        this.avatarUrl = avatarUrl;
    }

    public void startScroll(final boolean multi) {
        Logger.debug(TAG, "PaoMaDeng, startScroll, multi:" + multi
                + ", " + getTag());
        // Defers the drawing and the animation to a posted Runnable on the UI thread, instead of
        // running them in the caller's frame.
        post(new Runnable() {
            @Override
            public void run() {
                showContent(multi);
            }
        });
    }

    private void showContent(final boolean multi) {
        Log.d(TAG, "PaoMaDeng, startScrollView, multi:" + multi
                + ", " + getTag());
        int shownNumber = number < 0 ? 0 : number;

        // The text is "<level>   <welcome text>" followed by a long run of trailing spaces. The
        // span below covers only the level digits. For level 12, it covers characters 0 to 2.
        SpannableStringBuilder msg = new SpannableStringBuilder("" + shownNumber + "   "
                + buildWelcomeText(userName) + "                          ");
        //设置 数字的字体大小
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(15, true);

        msg.setSpan(sizeSpan, 0, String.valueOf(shownNumber).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolder.content.setText(msg);

        // LevelResources picks both drawables from the clamped level, so a negative level uses the
        // artwork for level 0.
        viewHolder.content
                .setBackground(ContextCompat.getDrawable(context, LevelResources.getContentBackground(shownNumber)));
        viewHolder.levelIcon.setBackground(
                ContextCompat.getDrawable(context, LevelResources.getLevelIcon(shownNumber)));

        startEnterAnimation(multi);
    }

    /**
     * Animates translationX from twice the screen width, fully off the right edge, to visibleX.
     * The banner decelerates as it settles.
     */
    private void startEnterAnimation(boolean multi) {
        // 动画 执行 显示出跑马灯 自右向左
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "translationX",
                new float[]{screenWidth * 2, visibleX});
        // Takes 2 seconds when several banners are queued (multi) and 3 seconds otherwise.
        animator.setDuration(multi ? 2000 : 3_000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
        animator.setStartDelay(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float pos = (Float) animation.getAnimatedValue();
                Logger.debug(TAG, "Pao1:" + pos);
                // The animated value equals visibleX only at the final frame, which is the cue to
                // hold the banner on screen for 1000 ms before it exits.
                if (pos == visibleX) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //进场停留时间
                            startExitAnimation();
                        }
                    }, 1000);
                }
            }
        });
        animator.start();
        // Added after start(), this listener only logs the end of the animation and does not drive
        // the sequence.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.debug(TAG, "PaoMaDeng, onAnimationEnd, "
                        + getTag());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(TAG, "PaoMaDeng, onDetachedFromWindow, "
                + getTag());
        // Removes the pending exit start, so a detached banner never begins its exit animation and
        // never reports completion.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 动画结束监听器
     *
     * @param listener 回调接口
     */
    public void setAnimatorListener(OnScrollFinishedListener listener) {
        this.scrollFinishedListener = listener;
    }

    /**
     * Moves the banner from its resting position to translationX 0, off the left edge, in 900 ms,
     * speeding up and then slowing down.
     */
    private void startExitAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "translationX",
                new float[]{visibleX, 0});
        animator.setDuration(900);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float x = (Float) animation.getAnimatedValue();
                Logger.debug(TAG, "PAO:" + x);
                // Completion is reported when the value reaches exactly 0 on the final frame,
                // provided a listener was registered through setAnimatorListener.
                if (x == 0 && scrollFinishedListener != null) {
                    scrollFinishedListener.onScrollFinished();
                }
            }
        });
        animator.start();
    }

    /**
     * Cached on rootView's tag, so initView can reuse the child lookups if rootView already
     * exists.
     */
    private static class PaoViewHolder {
        TextView content;
        ImageView levelIcon;
    }
}
