/*
 * Marquee banner that animates one GuardMsg at a time across the screen. startScroll moves work
 * onto the UI thread, makes the message current, rebuilds the single child layout only when the
 * message type changes, then binds text and backgrounds and starts an animation. Common and
 * guard-enter messages slide in from the right edge to a 5dp margin, pause one second, then slide
 * off to the left. Guard-buy messages are measured in a pre-draw pass, slide to the horizontal
 * centre, hold three seconds, then leave to the left by their own width. When an exit ends,
 * AnimationEndListener receives the message type, and delayed steps waiting in the handler are
 * cleared on detach.
 */
package tv.panda.live.xy.views.Pao;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import tv.panda.live.log.Logger;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.guard.room.GuardCountMsg;
import tv.panda.live.xy.guard.room.GuardMsg;
import tv.panda.live.xy.guard.room.MsgType;
import tv.panda.live.xy.view.card.CardMgr;
import tv.panda.live.xy.xyRoom.PaoIconUtils;
import tv.panda.session.AppSession;

/**
 * 跑马灯类
 */
public class PaoView extends RelativeLayout {
    /**
     * The one inflated child, replaced whenever the message type changes; its tag holds a
     * MarqueeViewHolder or a GuardViewHolder, matching the layout.
     */
    private View rootView;
    /**
     * Replaced on the UI thread in startScroll; click listeners and end callbacks read it when
     * they fire, so they act on the latest message.
     */
    private GuardMsg currentMsg;
    /**
     * Static, so it is shared by every PaoView instance and recomputed on each layout rebuild.
     */
    private static int screenWidth;
    /**
     * Set only by the common and guard-enter layouts, which are the only ones whose animations use
     * it.
     */
    private static float edgeMargin;
    private AnimationEndListener animatorListener;
    /**
     * Delays between animation phases go through this handler so onDetachedFromWindow can cancel
     * them together.
     */
    private Handler handler = new Handler();
    /**
     * Measured width of the guard-buy root layout; it is set in the pre-draw pass and used by the
     * centre and exit animations.
     */
    private int viewWidth;

    public PaoView(Context context) {
        super(context);
    }

    public PaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PaoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates with a null parent, so layout params (full screen width, 30dp high) are set
     * explicitly before adding.
     */
    private void showCommonView() {
        if (rootView != null) {
            removeView(rootView);
        }
        Context context = getContext();
        screenWidth = DisplayUtil.getScreenWidth(context);
        edgeMargin = DisplayUtil.dpToPx(context, 5.0F);
        rootView = LayoutInflater.from(context).inflate(R.layout.pl_libxy_xy_live_room_pao_ma_deng_layout, null);

        MarqueeViewHolder viewHolder = new MarqueeViewHolder();
        rootView.setTag(viewHolder);
        viewHolder.levelIcon = (ImageView) rootView.findViewById(R.id.iv_pao_level_icon);
        viewHolder.contentText = (TextView) rootView.findViewById(R.id.tv_xy_pao_ma_deng_content);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtil.getScreenWidth(context),
                (int) DisplayUtil.dpToPx(context, 30.0F));
        rootView.setLayoutParams(params);
        addView(rootView, params);
    }

    /**
     * Used for both month and year guard-enter messages; it is the same as the common layout apart
     * from its own layout file and a 35dp height.
     */
    private void showGuardView() {
        if (rootView != null) {
            removeView(rootView);
        }
        Context context = getContext();
        screenWidth = DisplayUtil.getScreenWidth(context);
        edgeMargin = DisplayUtil.dpToPx(context, 5.0F);
        rootView = LayoutInflater.from(context).inflate(R.layout.pl_libxy_xy_live_room_pao_ma_deng_guard_layout, null);

        MarqueeViewHolder viewHolder = new MarqueeViewHolder();
        rootView.setTag(viewHolder);
        viewHolder.levelIcon = (ImageView) rootView.findViewById(R.id.iv_pao_level_guard_icon);
        viewHolder.contentText = (TextView) rootView.findViewById(R.id.tv_xy_pao_ma_deng_guard_content);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtil.getScreenWidth(context),
                (int) DisplayUtil.dpToPx(context, 35.0F));
        rootView.setLayoutParams(params);
        addView(rootView, params);
    }

    /**
     * Width is WRAP_CONTENT, so the banner's width depends on the nickname and is read after
     * layout in bindGuardBuyView.
     */
    private void showGuardBuyView() {
        if (rootView != null) {
            removeView(rootView);
        }
        Context context = getContext();
        screenWidth = DisplayUtil.getScreenWidth(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.pl_libxy_guard_buy_pao_ma_deng_layout, null);

        GuardViewHolder viewHolder = new GuardViewHolder();
        rootView.setTag(viewHolder);
        viewHolder.rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pao_guard_root);
        viewHolder.levelIcon = (ImageView) rootView.findViewById(R.id.guardBuy1);
        viewHolder.contentText = (TextView) rootView.findViewById(R.id.guardBuy2);
        viewHolder.buyButton = (TextView) rootView.findViewById(R.id.guardBuy3);
        viewHolder.buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the anchor's own card using the session rid, only when the context is an
                // Activity that is not finishing.
                String hostRid = AppSession.getInstance().getUserInfo().rid;
                if (getContext() != null && getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    if (!activity.isFinishing()) {
                        CardMgr.getInstance().showCard(getContext(), CardMgr.CardType.TYPE_ANCHOR_SELF, hostRid);
                    }
                }
            }
        });
        viewHolder.contentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sender's audience card unless the sender is the current user; it reads
                // currentMsg at tap time.
                if (!currentMsg.rid.equals(AppSession.getInstance().getUserInfo().rid)) {
                    if (getContext() != null && getContext() instanceof Activity) {
                        Activity activity = (Activity) getContext();
                        if (!activity.isFinishing()) {
                            CardMgr.getInstance().showCard(activity, CardMgr.CardType.TYPE_AUDIENCE, currentMsg.rid);
                        }
                    }
                }
            }
        });
        viewHolder.nameStartBg = (TextView) rootView.findViewById(R.id.tv_guard_name_start_bg);
        viewHolder.nameEndBg = (ImageView) rootView.findViewById(R.id.iv_guard_name_end_bg);
        viewHolder.nickNameLayout = (LinearLayout) rootView.findViewById(R.id.ll_guard_nick_name_layout);
        viewHolder.contentEndBg = (ImageView) rootView.findViewById(R.id.iv_guard_content_end_bg);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) DisplayUtil.dpToPx(context, 40.0F));
        params.addRule(RelativeLayout.END_OF);
        rootView.setLayoutParams(params);
        addView(rootView, params);
    }

    /**
     * Month and year variants share a layout; any other type keeps the previous rootView.
     */
    private void setupView() {
        if (currentMsg.type == MsgType.COMMON) {
            showCommonView();
        } else if (currentMsg.type == MsgType.GUARD_ENTER_MONTH) {
            showGuardView();
        } else if (currentMsg.type == MsgType.GUARD_ENTER_YEAR) {
            showGuardView();
        } else if (currentMsg.type == MsgType.GUARD_BUY_MONTH) {
            showGuardBuyView();
        } else if (currentMsg.type == MsgType.GUARD_BUY_YEAR) {
            showGuardBuyView();
        }
    }


    /**
     * nextInt(3) gives 0 to 2, and %3 then +1 gives 1 to 3; 1 picks the first template, while 2
     * and 3 both reach the second text. For example, nextInt returning 2 gives res 3 and the
     * default branch.
     */
    private String buildWelcomeText(String nickName) {
        Random random = new Random();
        int res = random.nextInt(3) % 3 + 1;
        String msg;
        switch (res) {
            case 1:
                msg = "欢迎" + nickName + "来看主播啦！";
                break;
            case 2:
                msg = nickName + "来啦，热烈欢迎~";
                break;
            default:
                msg = nickName + "来啦，热烈欢迎~";
                break;
        }
        return msg;
    }

    private void setupClickListener() {
        // Because this runs only when the type changes, the listener stays in place for later
        // messages of the same type and reads currentMsg when tapped.
        if (currentMsg.type == MsgType.COMMON || currentMsg.type == MsgType.GUARD_ENTER_MONTH || currentMsg.type == MsgType.GUARD_ENTER_YEAR) {
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!currentMsg.rid.equals(AppSession.getInstance().getUserInfo().rid)) {
                        if (getContext() != null && getContext() instanceof Activity) {
                            Activity activity = (Activity) getContext();
                            if (!activity.isFinishing()) {
                                CardMgr.getInstance().showCard(getContext(), CardMgr.CardType.TYPE_AUDIENCE, currentMsg.rid);
                            }
                        }
                    }
                }
            });
        } else {
            rootView.setOnClickListener(null);
        }
    }

    public void startScroll(final GuardMsg msg, final boolean multi) {
        // May be called from any thread; the post makes sure the state change and view work run on
        // the UI thread.
        Logger.log("PaoView", "PaoMaDeng, startScroll, multi:" + multi + ", " + getTag());
        post(new Runnable() {
            @Override
            public void run() {
                GuardMsg oldMsg = currentMsg;
                currentMsg = msg;
                //针对相同类型的消息只设置一次View和Click事件
                if (oldMsg == null || oldMsg.type != msg.type) {
                    setupView();
                    setupClickListener();
                }
                // multi only shortens the slide-in, from 3000 to 2000 ms; guard-buy banners ignore
                // it.
                startScrollView(multi);
            }
        });
    }

    private void startScrollView(final boolean multi) {
        Logger.log("PaoView", "PaoMaDeng, startScrollView, multi:" + multi + ", " + getTag());
        if (currentMsg.type == MsgType.COMMON) {
            // COMMON messages must be GuardCountMsg instances, or this cast throws
            // ClassCastException.
            GuardCountMsg countMsg = (GuardCountMsg) currentMsg;
            // A negative count is shown as 0 and also picks the icons for 0.
            int count = countMsg.count < 0 ? 0 : countMsg.count;
            SpannableStringBuilder style = new SpannableStringBuilder(count + "   " + buildWelcomeText(countMsg.nickName) + "                          ");
            // Enlarges only the count digits to 15dp; for example, count 128 spans characters 0 to
            // 3.
            style.setSpan(new AbsoluteSizeSpan(15, true), 0, String.valueOf(count).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            MarqueeViewHolder viewHolder = (MarqueeViewHolder) rootView.getTag();
            // 给TextView设置样式文本
            viewHolder.contentText.setText(style);
            // The count chooses both background drawables through PaoIconUtils.
            viewHolder.contentText.setBackground(ContextCompat.getDrawable(getContext(), PaoIconUtils.getPaoOneIcon(count)));
            viewHolder.levelIcon.setBackground(ContextCompat.getDrawable(getContext(), PaoIconUtils.getPaoTwoIcon(count)));
            animateIn(multi);
        } else if (currentMsg.type == MsgType.GUARD_ENTER_MONTH) {
            MarqueeViewHolder viewHolder = (MarqueeViewHolder) rootView.getTag();
            setGuardEnterText(viewHolder);
            viewHolder.levelIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pl_libxy_guard_month_1_new));
            viewHolder.contentText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pl_libxy_guard_month_2_new));
            animateIn(multi);
        } else if (currentMsg.type == MsgType.GUARD_ENTER_YEAR) {
            MarqueeViewHolder viewHolder = (MarqueeViewHolder) rootView.getTag();
            setGuardEnterText(viewHolder);
            viewHolder.levelIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pl_libxy_guard_year_1_new));
            viewHolder.contentText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pl_libxy_guard_year_2_new));
            animateIn(multi);
        } else if (currentMsg.type == MsgType.GUARD_BUY_MONTH) {
            bindGuardBuyView(true);
        } else if (currentMsg.type == MsgType.GUARD_BUY_YEAR) {
            bindGuardBuyView(false);
        }
    }

    private void setGuardEnterText(MarqueeViewHolder viewHolder) {
        viewHolder.contentText.setText(buildWelcomeText(currentMsg.nickName) + "                          ");
    }

    /**
     * isMonth chooses the month or year drawables; the nickname goes into contentText, and the
     * button label is built from string resources with a coloured literal in the middle.
     */
    private void bindGuardBuyView(boolean isMonth) {
        final GuardViewHolder viewHolder = (GuardViewHolder) rootView.getTag();
        viewHolder.levelIcon.setBackground(ContextCompat.getDrawable(getContext(), isMonth ? R.drawable.pl_libxy_guard_month_1_new : R.drawable.pl_libxy_guard_year_1_new));
        viewHolder.nameStartBg.setBackground(ContextCompat.getDrawable(getContext(), isMonth ? R.drawable.pl_libxy_guard_buy_month_2_one : R.drawable.pl_libxy_guard_buy_year_2_one));
        viewHolder.contentText.setBackground(ContextCompat.getDrawable(getContext(), isMonth ? R.drawable.pl_libxy_guard_buy_month_2_one : R.drawable.pl_libxy_guard_buy_year_2_one));
        viewHolder.nameEndBg.setBackground(ContextCompat.getDrawable(getContext(), isMonth ? R.drawable.pl_libxy_guard_buy_month_2_two : R.drawable.pl_libxy_guard_buy_year_2_two));
        viewHolder.nickNameLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pl_libxy_guard_buy_3_one));
        viewHolder.buyButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pl_libxy_guard_buy_3_two));
        viewHolder.contentEndBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pl_libxy_guard_buy_3_three));
        viewHolder.contentText.setText(currentMsg.nickName);
        viewHolder.contentText.setTextColor(Color.parseColor("#3A3A3A"));

        final Resources res = getResources();
        String muBuy1 = res.getString(R.string.pl_libxy_guard_buy_msg_1);
        SpannableStringBuilder builder = new SpannableStringBuilder(res.getString(R.string.pl_libxy_guard_buy_msg_1));
        appendColoredText(builder, "主播", Color.parseColor("#FFDC96"));
        builder.append(res.getString(R.string.pl_libxy_guard_buy_msg_year_2));
        String muBuy2 = res.getString(R.string.pl_libxy_guard_buy_msg_year_2);
        // The span length is rebuilt from the same three pieces, so the 13dp size covers the whole
        // label.
        builder.setSpan(new AbsoluteSizeSpan(13, true), 0, (muBuy1 + "主播" + muBuy2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.buyButton.setText(builder);

        // The width is known only after layout, so a pre-draw listener removes itself first
        // (firing once), stores the width and starts animateToCenter; returning true lets that
        // frame draw.
        final ViewTreeObserver vto = viewHolder.rootLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                vto.removeOnPreDrawListener(this);
                viewWidth = viewHolder.rootLayout.getMeasuredWidth();
                Logger.log("PaoView", "mViewWidth:" + viewWidth);
                animateToCenter();
                return true;
            }
        });
    }

    private void appendColoredText(SpannableStringBuilder builder, CharSequence text, @ColorInt int color) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(ss);
    }

    private void animateIn(final boolean multi) {
        // Moves from the right screen edge to edgeMargin with deceleration; the update listener
        // shows the view at the start value and schedules animateOut 1 second after the end value.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "translationX", screenWidth, edgeMargin);
        animator.setDuration(multi ? 2000 : 3000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
        animator.setStartDelay(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float mValue = (Float) animation.getAnimatedValue();
                if (mValue == screenWidth) {
                    setVisibility(View.VISIBLE);
                }
                if (mValue == edgeMargin) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateOut();
                        }
                    }, 1000);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log("PaoView", "PaoMaDeng, onDetachedFromWindow, " + getTag());
        if (handler != null) {
            // A null token removes every pending delayed phase, so no exit starts after detach.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The listener is told the type of each message whose exit animation reaches its end value.
     */
    public void setAnimatorListener(AnimationEndListener l) {
        this.animatorListener = l;
    }

    private void animateOut() {
        // Moves from edgeMargin to one screen width off the left in 900 ms; the end callback fires
        // on the update that reports the final value.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "translationX", edgeMargin, -screenWidth);
        animator.setDuration(900);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float mValue = (Float) animation.getAnimatedValue();
                Logger.log("PaoView", "PAO:" + mValue);
                if (mValue == -screenWidth) {
                    if (animatorListener != null) {
                        animatorListener.onAnimationEnd(currentMsg.type);
                    }
                }
            }
        });
        animator.start();
    }

    private void animateToCenter() {
        // The target is int division; for example, a 1080 px screen and a 600 px banner give (1080
        // − 600) / 2 = 240.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "translationX", screenWidth, (screenWidth - viewWidth) / 2);
        animator.setDuration(2500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.setStartDelay(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float mValue = (Float) animation.getAnimatedValue();
                if (mValue == screenWidth) {
                    setVisibility(View.VISIBLE);
                }
                if (mValue == (screenWidth - viewWidth) / 2) {
                    // Holds the centred banner 3 seconds before it leaves.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateExit();
                        }
                    }, 3000);
                }
            }
        });
        animator.start();
    }

    private void animateExit() {
        // Continuing the example, moves from 240 to −600, a shift left by the banner's own width,
        // and then notifies the listener.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "translationX", (screenWidth - viewWidth) / 2, -viewWidth);
        animator.setDuration(2500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.setStartDelay(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float mValue = (Float) animation.getAnimatedValue();
                if (mValue == -viewWidth) {
                    if (animatorListener != null) {
                        animatorListener.onAnimationEnd(currentMsg.type);
                    }
                }
            }
        });
        animator.start();
    }

    public interface AnimationEndListener {
        void onAnimationEnd(MsgType msgType);
    }

    /**
     * Child views of the common and guard-enter layouts, stored as the root view's tag.
     */
    private static class MarqueeViewHolder {
        TextView contentText;
        ImageView levelIcon;
    }

    /**
     * Child views of the guard-buy layout; rootLayout is the view whose width is measured for
     * centring.
     */
    private static class GuardViewHolder {
        ImageView levelIcon;
        TextView contentText;
        TextView buyButton;
        TextView nameStartBg;
        ImageView nameEndBg;
        LinearLayout nickNameLayout;
        ImageView contentEndBg;
        RelativeLayout rootLayout;
    }
}
