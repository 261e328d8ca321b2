/*
 * Drives one on-screen combo gift row. bindView fills a recycled view from the gift message, show
 * slides it in, and once the slide ends the number animation runs and then starts a timeout. When
 * the timeout fires, the item becomes quittable and asks the content layout to play convergence.
 * onComboEnded, which StarBurstEmitter calls after its last star is removed, stops the flame,
 * slides the row out and reports it through onItemFinished. updateMsg replays the number and
 * restarts the timeout for a further combo on the same row, and setPosition shifts the row
 * vertically relative to the slot it was bound in.
 */
package tv.panda.live.xy.sdk.combo;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import tv.panda.live.image.ImageLoader;
import tv.panda.live.xy.R;
import tv.panda.live.xy.sdk.experience.TexturePlayView;
import tv.panda.live.xy.sdk.model.GiftInfo;
import tv.panda.live.xy.sdk.model.GiftMsgData;
import tv.panda.live.xy.view.card.CardMgr;

/**
 * Function : 礼物Item
 */

public class ComboGiftItem implements ComboListener {
    public View itemView;                    // ItemView

    /**
     * Current slot index; it is compared with originalPos to work out the vertical offset.
     */
    public int position;

    public GiftMsgData msgData = new GiftMsgData();

    private Context context;

    private ComboNumView numView;

    private SimpleDraweeView senderAvatar;

    private SimpleDraweeView giftImage;

    private ComboTimerTask comboTimer;

    /**
     * Replaced on every startTimer call and cancelled in onComboEnded.
     */
    private Timer timer;

    private GiftContentLayout contentLayout;

    /**
     * Slot at bind time; every setPosition offset is measured from here.
     */
    private int originalPos = 0; // item创建的时候未知

    private Handler handler;

    /**
     * Horizontal travel in pixels. Slide-in ends at this translationX and slide-out starts from
     * it.
     */
    private int slideWidth;

    private int itemHeight;

    private int itemSpacing;

    /***
     * 自适应礼物CombItem停留时间
     */
    private int durationMs = DEFAULT_TIMEOUT;

    /**
     * Set to true only by the timer task, on the Timer thread. It is reset to false in bindView
     * and updateMsg, and onComboEnded does nothing while it is false.
     */
    private boolean isQuitAble = false;

    private View flameLayout;

    private ImageView comboBg ;

    /***
     * 超时以后自动隐藏
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    /**
     * A zero count or combo is raised to 1 so the number animation has something to show. new
     * Handler() binds to the calling thread's Looper, so the constructor must run on such a
     * thread, normally the UI thread.
     */
    public ComboGiftItem(Context context, GiftContentLayout contentLayout, GiftMsgData msgData) {
        this.context = context;
        this.contentLayout = contentLayout;
        this.msgData = msgData;
        if(this.msgData.data.count==0){
            this.msgData.data.count = 1;
        }
        if(this.msgData.data.combo==0){
            this.msgData.data.combo = 1;
        }
        handler = new Handler();
        slideWidth = context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_hid)+ context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_left);
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_height);
        itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_juli);
    }

    /**
     * Must run before show, updateMsg or onComboEnded, because those use itemView, numView and
     * flameLayout, which are set here.
     */
    public void bindView(View contentView, final int pos) {
        // A rebound item stays non-quittable until its new timeout fires.
        setQuitAble(false);
        // Both positions start equal, so the row sits at translationY 0 until setPosition changes
        // position.
        this.originalPos = pos;
        this.position = pos;
        this.itemView = contentView;

        numView = (ComboNumView) itemView.findViewById(R.id.combo_num_view);
        senderAvatar = (SimpleDraweeView) itemView.findViewById(R.id.img_sender_avatar);
        giftImage = (SimpleDraweeView) itemView.findViewById(R.id.img_git_img);

        GiftInfo info = contentLayout.getGiftInfo(msgData.data.gift_id);

        ImageLoader.getInstance().loadUrl(senderAvatar, 31.0f, 31.0f, msgData.data.head);
        if (info != null) {
            ImageLoader.getInstance().loadUrl(giftImage, 52.5f, 35.0f, info.icon.android.assign);
            // effective is read as whole seconds. For example, "2" gives 2000 ms, which is at most
            // 2000, so it becomes 3000; "5" stays 5000. Without gift info the 3000 ms default
            // stays.
            durationMs = Integer.parseInt(info.effective) * 1000;
            if (2000 >= durationMs) {
                durationMs += 1000;
            }
        }

        ((TextView)itemView.findViewById(R.id.txt_gift_send_nickName)).setText(msgData.from.nick);
        ((TextView)itemView.findViewById(R.id.txt_gift_send_giftname)).setText(msgData.data.gift_name+" ");

        flameLayout = itemView.findViewById(R.id.xy_combo_flame_play_layout);
        comboBg  =  (ImageView)   itemView.findViewById(R.id.xy_gift_combo_bg);
        // cmbtag "1" and "2" show a static background and hide the flame; "3" hides the background
        // and starts flame playback. Any other value leaves both views as they were.
        if(comboBg !=null && msgData.data.cmbtag !=null){
            if(msgData.data.cmbtag.equals("1")){
                comboBg.setVisibility(View.VISIBLE);
                comboBg.setImageResource(R.drawable.pl_libxy_xy_gift_combo_bg_1);
                flameLayout.setVisibility(View.GONE);
            }else if(msgData.data.cmbtag.equals("2")){
                comboBg.setVisibility(View.VISIBLE);
                comboBg.setImageResource(R.drawable.pl_libxy_xy_gift_combo_bg_2);
                flameLayout.setVisibility(View.GONE);
            }else if(msgData.data.cmbtag.equals("3") && flameLayout !=null){
                comboBg.setVisibility(View.GONE);
                flameLayout.setVisibility(View.VISIBLE);
                ((TexturePlayView)flameLayout).startPlayback();
            }
        }

        // Tapping the row opens the audience card for the sender's rid.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardMgr.getInstance().showCard(context, CardMgr.CardType.TYPE_AUDIENCE, msgData.from.rid);
            }
        });
    }

    public void setPosition(int pos) {
        this.position = pos;
        updatePosition();
    }

    /**
     * The offset is measured from originalPos, not from the previous position. For example,
     * itemHeight 60 and itemSpacing 10 with originalPos 0 and position 2 give translateY(-140),
     * which moves the row up two slots. A position below originalPos moves it down.
     */
    private void updatePosition() {
        if (originalPos != position) {
            int nTasnslateOneSize = itemHeight + itemSpacing;
            if (position > originalPos) { // 向上送
                int nPos = position - originalPos;
                translateY(-(nTasnslateOneSize * nPos));
            } else { // 向下送
                int nPos = originalPos - position;
                translateY(nTasnslateOneSize * nPos);
            }

        } else {
            translateY(0);
        }
    }

    /***
     * 连连被显示了, 更新数据
     *
     * @param giftMsgData
     */
    public void updateMsg(GiftMsgData giftMsgData) {
        // The old level_old is carried onto the replacement message. Then the same zero fixes and
        // cmbtag handling as bindView are applied before the number replays.
        setQuitAble(false);
        int level_old_temp = msgData.data.level_old;
        msgData = giftMsgData;
        msgData.data.level_old = level_old_temp;
        if(msgData.data.count==0){
            msgData.data.count = 1;
        }
        if(msgData.data.combo==0){
            msgData.data.combo = 1;
        }
        if(comboBg !=null && msgData.data.cmbtag !=null){
            if(msgData.data.cmbtag.equals("1")){
                comboBg.setVisibility(View.VISIBLE);
                comboBg.setImageResource(R.drawable.pl_libxy_xy_gift_combo_bg_1);
                flameLayout.setVisibility(View.GONE);
            }else if(msgData.data.cmbtag.equals("2")){
                comboBg.setVisibility(View.VISIBLE);
                comboBg.setImageResource(R.drawable.pl_libxy_xy_gift_combo_bg_2);
                flameLayout.setVisibility(View.GONE);
            }else if(msgData.data.cmbtag.equals("3") && flameLayout !=null){
                comboBg.setVisibility(View.GONE);
                flameLayout.setVisibility(View.VISIBLE);
                ((TexturePlayView)flameLayout).startPlayback();
            }
        }

        // Replaying the number also restarts the timeout, so each new combo extends the row's stay
        // by durationMs after the number animation.
        showComboNum();
    }

    /**
     * Function : 显示
     */
    public void show() {
        slideIn();
    }

    /**
     * Function : 隐藏
     */
    public void hide() {
        slideOutAndRecycle();
    }

    /**
     * Function : 动画隐藏显示
     */
    private void slideIn() {
        // Moves the row from translationX 0 to slideWidth over 300 ms. Only the end event is used,
        // and it triggers the number animation.
        ObjectAnimator anim = ObjectAnimator.ofFloat(itemView, "translationX", 0, slideWidth);
        anim.setDuration(300);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The 1 ms delay runs showComboNum in a later handler message instead of inside
                // the animator callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showComboNum();
                    }
                }, 1);
            }
        });
    }

    private void translateY(int y) {
        if (itemView != null) {
            // Each call animates from translationY 0 to y, so y is an absolute offset from the
            // bound slot, not a delta from the current position.
            ObjectAnimator anim = ObjectAnimator.ofFloat(itemView, "translationY", 0, y);
            anim.setDuration(300);
            anim.start();
        }
    }

    /**
     * Function : 显示数字动画,区分单个显示和连连显示
     */

    private void showComboNum() {
        numView.setVisibility(View.VISIBLE);
        // Passes combo - count (for example, combo 5 and count 2 give 3), count and 3000 to the
        // number view. The duration it returns delays startTimer, so the timeout counts from the
        // end of that animation.
        int duration = numView.startNumberScroll(msgData.data.combo - msgData.data.count, msgData.data.count, 3000);
        numView.postDelayed(new Runnable() {

            @Override
            public void run() {
                startTimer();
            }
        }, duration);

        // 执行数字的跳动
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // The number pops from 1.5x to normal size about its centre in 200 ms and does not keep
        // the final transform.
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setFillAfter(false);
        numView.startAnimation(scaleAnimation);
    }

    /**
     * Function : 隐藏ContentView，并切回收到空闲消息队列
     */
    private void slideOutAndRecycle() {
        // Slides from slideWidth to -slideWidth, then hands the item back to the layout through
        // onItemFinished. With no bound view, it reports straight away.
        if (itemView != null) {
            // 设置为屏幕外
            ObjectAnimator anim = ObjectAnimator.ofFloat(itemView, "translationX", slideWidth, -slideWidth);
            anim.setDuration(300);
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Posting moves the layout callback out of the animator's end callback and
                    // into a later handler message.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (contentLayout != null) {
                                contentLayout.onItemFinished(ComboGiftItem.this);
                            }
                        }
                    });
                }
            });
        } else {
            if (contentLayout != null) {
                contentLayout.onItemFinished(ComboGiftItem.this);
            }
        }

    }

    @Override
    public void onComboEnded(ComboGiftItem item) {
        // Ignored until the timeout has fired. A convergence end that arrives after updateMsg has
        // cleared the flag therefore leaves a continuing combo on screen.
        if (isQuitAble()) {
            if (contentLayout != null) {
                // Hands the final message to setProgressBar before the row leaves.
                contentLayout.setProgressBar(msgData);
            }
            if (msgData.data.cmbtag != null && flameLayout != null && msgData.data.cmbtag.equals("3")) {
                ((TexturePlayView) flameLayout).stop();
            }
            // Cancelling the Timer ends its thread, so no further timeout fires for this row.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            // The slide-out starts 200 ms after the combo ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideOutAndRecycle();
                }
            }, 200);

        }
    }

    /**
     * Holds only weak references, so a pending timeout does not keep the item or layout reachable.
     * If the item has been collected, run does nothing; if the layout has been collected, only the
     * flag is set.
     */
    private static class ComboTimerTask extends TimerTask {

        WeakReference<ComboGiftItem> itemRef;

        WeakReference<GiftContentLayout> layoutRef;

        ComboTimerTask(ComboGiftItem item, GiftContentLayout layout) {
            this.itemRef = new WeakReference<>(item);
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void run() {
            final ComboGiftItem item = itemRef.get();
            if (item != null) {
                // This runs on the Timer thread. The flag is set here, while playConvergence is
                // posted to the number view so that it runs on the UI thread.
                item.setQuitAble(true);
                item.numView.post(new Runnable() {
                    @Override
                    public void run() {
                        GiftContentLayout layout = layoutRef.get();
                        if (layout != null) {
                            layout.playConvergence(item);
                        }
                    }
                });

            }
        }

    }

    /**
     * Each call creates a new Timer and cancels the previous task and Timer, so only the latest
     * combo's timeout reaches playConvergence.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        if (comboTimer != null) {
            comboTimer.cancel();
        }
        comboTimer = new ComboTimerTask(this, contentLayout);
        // One-shot: the task runs once, durationMs after scheduling.
        timer.schedule(comboTimer, durationMs);
    }

    private boolean isQuitAble() {
        return isQuitAble;
    }

    private void setQuitAble(boolean quitAble) {
        isQuitAble = quitAble;
    }
}
