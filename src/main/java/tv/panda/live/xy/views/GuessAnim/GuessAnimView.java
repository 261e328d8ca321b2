/*
 * Shows the finger-guessing opening animation when a GuessStartEvent arrives on EventBus. It hides
 * itself when the layout reports that the animation has ended. It subscribes while attached to a
 * window and serves the layout's callbacks for level badges and avatars. On hiding, it posts an
 * AnimationEndEvent(true).
 */
package tv.panda.live.xy.views.GuessAnim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.panda.live.image.ImageLoader;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelBadges;
import tv.panda.xingyan.giftanimlib.view.FingerGuessingBeginLayout;

public class GuessAnimView  extends FrameLayout implements FingerGuessingBeginLayout.BeginLayoutCallback {

    private FingerGuessingBeginLayout guessLayout;

    private Context context;

    public GuessAnimView(Context context) {
        super(context);
        init(context);
    }

    public GuessAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuessAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        if (isInEditMode()) {
            return;
        }

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.pl_libxy_xy_view_guessanim, this, true);
        guessLayout = (FingerGuessingBeginLayout) findViewById(R.id.layout_finger_guessing_begin);
        guessLayout.setCqLoadImageCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters only if registered, since registration happens in each onAttachedToWindow.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, so the visibility and layout changes here happen on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GuessStartEvent event) {
        if (event != null) {
            setVisibility(VISIBLE);
            guessLayout.showBegin(event.message);
        }
    }

    @Override
    public void loadLevel(boolean b, SimpleDraweeView simpleDraweeView, String image, String level) {
        // A level that is not an integer leaves 0: "12" gives 12, while "abc" or null gives 0.
        int iLevel = 0;
        try {
            iLevel = Integer.parseInt(level);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The flag picks the host badge when true and the user badge when false.
        if (b) {
            LevelBadges.loadHostLevelIcon(simpleDraweeView, image, iLevel, context);
        } else {
            LevelBadges.loadUserLevelIcon(simpleDraweeView, image, iLevel, context);
        }
    }

    @Override
    public void loadAvatar(SimpleDraweeView avatar, float layoutWidth, float layoutHeight, String avatarUrl) {
        ImageLoader.getInstance().loadUrl(avatar, layoutWidth, layoutHeight, avatarUrl);
    }

    @Override
    public void onEndHidden() {
        // GONE means the view takes no layout space until the next start event makes it visible
        // again.
        setVisibility(GONE);
        EventBus.getDefault().post(new AnimationEndEvent(true));
    }
}
