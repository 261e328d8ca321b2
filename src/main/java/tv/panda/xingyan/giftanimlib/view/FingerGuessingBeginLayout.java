/*
 * Shows a two-part overlay for one finger-guessing round and moves it through a timed sequence.
 * showBegin parses the JSON message and fills the host and player name, level and avatar views,
 * with images loaded through the callback. It also prepares the end panel's background and winner
 * views, then posts PlayStartTask one second later. When the play view reports onFinished,
 * BeginHideTask, EndShowTask and EndHideTask follow on the shared handler after 2000, 500 and 3000
 * ms. onEndHidden fires once the end panel's hide animation ends.
 */
package tv.panda.xingyan.giftanimlib.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.xingyan.giftanimlib.R;
import tv.panda.xingyan.giftanimlib.model.FingerGuessingBeginMsg;
import tv.panda.xingyan.giftanimlib.util.JsonUtils;

public class FingerGuessingBeginLayout extends LinearLayout implements FingerGuessingPlayView.PlayViewCallback {

    /**
     * FrameLayout created in onFinishInflate; it stacks the begin and end views on top of each
     * other, and both start invisible.
     */
    private ViewGroup contentContainer;
    private Context context;
    private String matchXid;
    private View beginView;
    private View endView;

    private TextView hostNameView;
    private SimpleDraweeView hostLevelView;
    private SimpleDraweeView hostAvatarView;
    private TextView playerNameView;
    private SimpleDraweeView playerLevelView;
    private SimpleDraweeView playerAvatarView;

    private View winnerLayout;
    private TextView winnerNameView;
    private SimpleDraweeView winnerLevelView;
    private SimpleDraweeView winnerAvatarView;

    private View endBackground;
    private Handler handler;
    /**
     * Package-visible so PlayStartTask can start playback; it is looked up only after both
     * inflated layouts are attached, so the lookup can reach them.
     */
    FingerGuessingPlayView playView;
    private BeginLayoutCallback callback;

    /**
     * Hooks supplied by the host: loading of level icons and avatars, and notice that the end
     * panel's hide animation has ended.
     */
    public interface BeginLayoutCallback {
        void onEndHidden();

        void loadLevel(boolean isHost, SimpleDraweeView view, String url,
                       String level);

        void loadAvatar(SimpleDraweeView view, float width, float height, String url);
    }

    public FingerGuessingBeginLayout(Context context) {
        super(context);
    }

    public FingerGuessingBeginLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerGuessingBeginLayout(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        handler = new Handler();
    }

    /**
     * A null id is ignored, so the last non-null value is kept.
     */
    public void setXid(String mXid) {
        if (null != mXid) {
            matchXid = mXid;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Turning off clipping here and on the container lets children draw beyond their parents'
        // bounds.
        setClipChildren(false);
        setClipToPadding(false);
        contentContainer = new FrameLayout(getContext());
        addView(contentContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentContainer.setClipChildren(false);
        contentContainer.setClipToPadding(false);
        beginView = inflate(getContext(), R.layout.xy_finger_guessing_begin, null);
        contentContainer.addView(beginView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        beginView.setVisibility(View.INVISIBLE);

        hostNameView = (TextView) findViewById(R.id.xy_finger_guessing_host_name);
        hostLevelView = (SimpleDraweeView)

                findViewById(R.id.xy_finger_guessing_host_level);
        hostAvatarView = (SimpleDraweeView)

                findViewById(R.id.xy_fingerguessing_host_avatar);
        playerNameView = (TextView) findViewById(R.id.xy_finger_guessing_use_name);
        playerLevelView = (SimpleDraweeView)

                findViewById(R.id.xy_finger_guessing_user_level);
        playerAvatarView =

                (SimpleDraweeView) findViewById(R.id.xy_fingerguessing_user_avatar);

        endView = inflate(getContext(), R.layout.xy_finger_guessing_end, null);
        contentContainer.addView(endView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        endView.setVisibility(View.INVISIBLE);
        endBackground = findViewById(R.id.xy_finger_guessing_end_bg);
        winnerLayout = findViewById(R.id.xy_finger_guessing_winner_layout);
        winnerNameView = (TextView) findViewById(R.id.xy_finger_guessing_winner_name);
        winnerLevelView =

                (SimpleDraweeView) findViewById(R.id.xy_finger_guessing_winner_level);
        winnerAvatarView =

                (SimpleDraweeView) findViewById(R.id.xy_fingerguessing_win_avatar);
        playView = (FingerGuessingPlayView) findViewById(R.id.xy_finger_guessing_play_view);

    }

    /**
     * Returns with no view changes when inflation has not run, the body is null, or the parsed
     * message lacks a host or player. Avatars are requested at 43 by 43 in whatever unit the
     * callback uses.
     */
    public void showBegin(String msgBody) {
        if (null == beginView || null == msgBody) {
            return;
        }
        FingerGuessingBeginMsg xyMsg = JsonUtils.fromJson2(msgBody, FingerGuessingBeginMsg.class);
        if (null == xyMsg || null == xyMsg.host || null == xyMsg.player) {
            return;
        }
        beginView.setVisibility(View.VISIBLE);
        hostNameView.setText(xyMsg.host.nickName);
        // Without a callback, only the names are set; level and avatar images stay as they were.
        if (null != callback) {
            callback.loadLevel(true, hostLevelView, xyMsg.host.levelicon, xyMsg.host.userlevel);
            callback.loadAvatar(hostAvatarView, 43, 43, xyMsg.host.avatar);
        }

        playerNameView.setText(xyMsg.player.nickName);
        if (null != callback) {
            callback.loadLevel(false, playerLevelView, xyMsg.player.levelicon, xyMsg.player.userlevel);
            callback.loadAvatar(playerAvatarView, 43, 43, xyMsg.player.avatar);
        }

        Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.xy_anim_scale_alpha_show);
        beginView.startAnimation(showAnim);

        // Prepares the end panel now. If either side's ret is "1", the ping background is used and
        // the winner views are hidden. Otherwise the win background is shown and the side whose
        // ret is "0" fills the winner views, with the host checked first. If neither ret is "0",
        // the winner views show whatever they held before.
        if ("1".equals(xyMsg.host.ret) || "1".equals(xyMsg.player.ret)) {
            endBackground.setBackgroundResource(R.drawable.xy_fingerguessing_ping_bg);
            winnerLayout.setVisibility(View.GONE);
            winnerAvatarView.setVisibility(View.GONE);
        } else {
            endBackground.setBackgroundResource(R.drawable.xy_fingerguessing_win_bg);
            winnerLayout.setVisibility(View.VISIBLE);
            winnerAvatarView.setVisibility(View.VISIBLE);
            if ("0".equals(xyMsg.host.ret)) {
                winnerNameView.setText(xyMsg.host.nickName);
                if (null != callback) {
                    callback.loadLevel(true, winnerLevelView, xyMsg.host.levelicon, xyMsg.host.userlevel);
                    callback.loadAvatar(winnerAvatarView, 43, 43, xyMsg.host.avatar);
                }
            } else if ("0".equals(xyMsg.player.ret)) {
                winnerNameView.setText(xyMsg.player.nickName);
                if (null != callback) {
                    callback.loadLevel(false, winnerLevelView, xyMsg.player.levelicon, xyMsg.player.userlevel);
                    callback.loadAvatar(winnerAvatarView, 43, 43, xyMsg.player.avatar);
                }
            }
        }
        // Posted on the view's own queue rather than the handler. After 1000 ms, PlayStartTask
        // starts the play view with this layout as its finish callback.
        postDelayed(PlayStartTask.create(this, xyMsg), 1000);
    }

    @Override
    public void onFinished() {
        if (null == beginView || beginView.getVisibility() != View.VISIBLE) {
            return;
        }
        handler.postDelayed(BeginHideTask.create(this), 2000);
    }

    final void hideBegin() {
        Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.xy_anim_scale_alpha_hide);
        beginView.startAnimation(hideAnim);
        // Set invisible right after the animation starts: a ViewGroup still draws a child that has
        // an animation, so the hide plays out and the view stays hidden afterwards.
        beginView.setVisibility(View.INVISIBLE);
        // The end panel is shown 500 ms after the begin view starts hiding.
        handler.postDelayed(EndShowTask.create(this), 500);
    }

    final void showEnd() {
        // By now the play view's frame counter is back at -1, so this redraw draws it as a plain
        // image view.
        playView.redraw();
        endView.setVisibility(View.VISIBLE);
        // Scales from 0 to 1 on both axes about the view's centre over 500 ms with a bounce.
        // Fill-after is off, so the view returns to its untransformed size when done.
        ScaleAnimation showEndAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        showEndAnim.setDuration(500);
        showEndAnim.setInterpolator(new BounceInterpolator());
        showEndAnim.setFillAfter(false);
        endView.startAnimation(showEndAnim);

        // The end panel stays up for 3000 ms before hideEnd runs.
        handler.postDelayed(EndHideTask.create(this), 3000);
    }

    final void hideEnd() {
        if (null == endView) {
            return;
        }
        Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.xy_anim_scale_alpha_hide);
        endView.startAnimation(hideAnim);
        endView.setVisibility(View.INVISIBLE);
        // onEndHidden fires only when the hide animation ends, so the host hears after the hide
        // rather than when visibility changes.
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null != callback) {
                    callback.onEndHidden();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Replaces any earlier callback; passing null stops image loading and the end notice.
     */
    public void setCqLoadImageCallback(BeginLayoutCallback mCqAnimationPageCallback) {
        this.callback = mCqAnimationPageCallback;
    }

}
