/*
 * Queues room entry messages and plays them one at a time over a frame animation and a welcome
 * banner. The atomic playing flag, claimed with compareAndSet inside a posted runnable, lets only
 * one message run at a time. The flag is released when an animation ends or is cancelled, or when
 * a message cannot be shown. Each of those paths calls playNext again, so the queue drains by
 * itself. Only entry ids with local frame files and source type "2" (a slide animator set) or "3"
 * (a frame animation with the banner tied to frame start and end) are accepted. The constructor
 * requests a token and then the effect list, so enqueue rejects every message until both the list
 * and its files are available.
 */
package tv.panda.live.xy.xyenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.PtTokenInfo;
import tv.panda.live.push.message.RoomMessage;
import tv.panda.live.xy.R;
import tv.panda.live.xy.xyenter.api.GiftApi;

public class EnterEffectsView extends FrameLayout implements Animator.AnimatorListener {
    private CommonEnterRoomFrameAnimView effectView;
    private WelcomeUserView nicknameView;
    private RelativeLayout container;
    /**
     * The queue is guarded by synchronizing on itself, because enqueue and the posted runner both
     * touch it.
     */
    private final LinkedList<RoomMessage> msgQueue = new LinkedList<>();
    /**
     * True while a message is on screen. Only the posted runner in playNext claims it from false.
     */
    private AtomicBoolean playing = new AtomicBoolean(false);
    /**
     * Set by show and cleared when the message's animation ends or is cancelled.
     */
    private RoomMessage currentMsg;
    private AnimatorSet animatorSet;

    public EnterEffectsView(@NonNull Context context) {
        super(context);
        this.initView();
    }

    public EnterEffectsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public EnterEffectsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    @RequiresApi(api = 21)
    public EnterEffectsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView();
    }
    private void initView() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.pl_libxy_xy_marquee_common_enter_room_layout, this, true);
        container = (RelativeLayout) findViewById(R.id.rl_enter_effect_container);
        // Kept hidden until an animation start makes it visible.
        container.setVisibility(INVISIBLE);
        effectView = (CommonEnterRoomFrameAnimView) findViewById(R.id.cerfav_enter_effect_view);
        nicknameView = (WelcomeUserView) findViewById(R.id.wuv_enter_effect_nickname);
        //请求进场特效
        if(effectView!=null){
            // On success the effect list is requested with the token's time and token. A failure
            // leaves the list unloaded, and canShow stays false.
            GiftApi.getInstance().requestPtToken(getContext(), "", new PandaBiz.PtTokenCallback() {
                @Override
                public void onSuccess(PtTokenInfo ptTokenInfo) {
                    effectView.requestEffects(ptTokenInfo.time, ptTokenInfo.token);
                }
                @Override
                public void onFailure(String s, String s1) {
                }
            });
        }
    }

    //make enter event to play  ,return true is cache and  anim to  play  otherwise return false
    public boolean enqueue(RoomMessage msg) {
        // Returns true only when the message is queued. A null message, an id that cannot be
        // shown, or a full queue returns false. The check is size > 50, so up to 51 messages wait.
        boolean flag =false;
        if (msg != null &&canShow(msg.enter)) {
            synchronized (this.msgQueue) {
                if (this.msgQueue.size() > 50) return flag;
                this.msgQueue.addLast(msg);
            }
            // Safe to call while a message is already playing: the runner's compareAndSet then
            // does nothing.
            playNext();
             flag=true;
        }
        return flag;
    }

    public RoomMessage getCurrentMsg() {
        return currentMsg;
    }

    private void playNext() {
        // Posting runs the dequeue and all view work on the UI thread, whatever thread called
        // enqueue.
        post(new Runnable() {
            @Override
            public void run() {
                // Only one runner can claim the flag. Others exit, and a later end callback drives
                // the queue again.
                if (playing.compareAndSet(false, true)) {
                    try {
                        RoomMessage msg;
                        synchronized (msgQueue) {
                            if (msgQueue.size() <= 0) {
                                playing.set(false);
                                return;
                            }
                            try {
                                msg = msgQueue.removeFirst();
                            } catch (NoSuchElementException ex) {
                                playing.set(false);
                                return;
                            }
                        }

                        // A null entry is skipped by releasing the flag and trying the next one.
                        if (msg == null) {
                            playing.set(false);
                            playNext();
                            return;
                        }
                        // show rechecks canShow at play time. Messages that fail are dropped one
                        // after another until one plays or the queue is empty.
                        boolean show = show(msg);
                        //特效礼物为空不显示动画，直接启动下一条
                        if (!show) {
                            playing.set(false);
                            playNext();
                        }
                    }  catch (Exception e) {
                        playing.set(false);
                        playNext();
                    }
                }
            }
        });
    }

    private boolean show(RoomMessage msg) {
        if (msg != null) {
            String enterId = msg.enter;
            if (this.canShow(enterId)) {
                //保存当前消息
                this.currentMsg = msg;
                // Frames are set before either animation path calls startAnim.
                effectView.setFiles(enterId);
                nicknameView.setWelcomeView(msg.from, effectView.getEnterSourceType(enterId), effectView.getEnterInfoDirection(enterId), effectView.getEnterInfoDec(enterId), msg.special);
                //判断进场类型
                if ("3".equals(effectView.getEnterSourceType(enterId))) {
                    startEnterAnimation();
                } else {
                    startSlide();
                }
                return true;
            }
        }
        return false;
    }
    /**
     * 跑马灯移动
     */
    private void startSlide() {
        // Timeline: a 0 ms no-op on the banner, then the container slides from its width to 0 in
        // 300 ms. It holds for 5000 ms (an animation from 0 to 0) and then leaves to -width in 800
        // ms, about 6.1 s in total.
        int start = container.getWidth();
        int pause = 0;
        int end = container.getWidth();
        ObjectAnimator stay = ObjectAnimator.ofFloat(nicknameView, "translationX", 0f, 0f).setDuration(0);
        ObjectAnimator come = ObjectAnimator.ofFloat(container, "translationX", start, pause).setDuration(300);
        ObjectAnimator pause2 = ObjectAnimator.ofFloat(container, "translationX", pause, 0).setDuration(5000);
        ObjectAnimator leave = ObjectAnimator.ofFloat(container, "translationX", 0f, -end).setDuration(800);
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(stay,come , pause2, leave);
        // This view's listener shows the container and starts the frames when the set starts, then
        // hides it and plays the next message when the set ends.
        animatorSet.addListener(this);
        animatorSet.start();
    }
    /**
     * 开始进入动画
     */
    private void startEnterAnimation() {
        // The width is read before the container becomes visible. It is the banner's slide
        // distance.
        final int width = container.getWidth();
        container.setVisibility(VISIBLE);
        // A zero-duration move from width to 0 places the container at 0 at once.
        ObjectAnimator come = ObjectAnimator.ofFloat(container, "translationX", width, 0f).setDuration(0);
        come.start();
        // The banner slides in when the frames start and out when they finish. Only the end or
        // cancel of that exit animation releases playing.
        effectView.setListener(new CommonEnterTextureFrameAnimView.FrameAnimListener() {
            @Override
            public void onFrameAnimStart() {
                ObjectAnimator come = ObjectAnimator.ofFloat(nicknameView, "translationX", width, 0).setDuration(300);
                come.start();
            }

            @Override
            public void onFrameAnimEnd() {
                ObjectAnimator leave = ObjectAnimator.ofFloat(nicknameView, "translationX", 0f, -width).setDuration(800);
                leave.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (container != null) {
                            container.setVisibility(INVISIBLE);
                        }
                        // The listener is cleared so the next message's startAnim does not replay
                        // this banner logic. startSlide never sets its own listener.
                        effectView.setListener(null);
                        playing.set(false);
                        currentMsg=null;
                        playNext();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (container != null) {
                            container.setVisibility(INVISIBLE);
                        }
                        effectView.setListener(null);
                        playing.set(false);
                        currentMsg=null;
                        playNext();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                leave.start();
            }
        });
        effectView.startAnim();
        playing.set(true);
    }
    private boolean canShow(String enterId) {
        // Requires a non-empty id, at least one expanded frame file, and source type "2" or "3".
        // Each call repeats the parcel lookups.
        return !TextUtils.isEmpty(enterId) && effectView.hasEffectFiles(enterId) && ("2".equals(effectView.getEnterSourceType(enterId)) || "3".equals(effectView.getEnterSourceType(enterId)));
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Runs for the slide set only. The frame path never attaches this listener.
        if (container != null) {
            container.setVisibility(VISIBLE);
        }
        effectView.startAnim();
        playing.set(true);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A cancelled AnimatorSet also reports end, so both handlers can post playNext. The
        // compareAndSet lets only one of those calls start a message.
        if (container != null) {
            container.setVisibility(INVISIBLE);
        }
        playing.set(false);
        currentMsg=null;
        playNext();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (container != null) {
            container.setVisibility(INVISIBLE);
        }
        playing.set(false);
        currentMsg=null;
        playNext();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }


}
