/*
 * Shows a Halloween event badge made of a level image, a progress bar and a current/max text. On
 * creation the view hides itself, requests status over HTTP for the session user's xid and rid,
 * and registers for socket updates; onDetachedFromWindow undoes both. HTTP results and socket
 * updates both end in setData, which shows the view only when status is 1. Socket updates are
 * written into currentBean on the main thread, so they are dropped until one bean with status 1
 * has been shown.
 */
package tv.panda.live.xy.xyhalloween;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.panda.session.AppSession;
import tv.panda.live.push.message.RateConfig;
import tv.panda.live.push.xingyan.XySocketManager;
import tv.panda.live.xy.R;
import tv.panda.live.xy.xyhalloween.api.HalloweenApi;
import tv.panda.live.xy.xyhalloween.bean.HalloweenBean;

public class HalloweenView extends RelativeLayout implements XySocketManager.HalloweenListener {

    /**
     * Kept for inflating the layout and for passing to the status request.
     */
    private Context context;

    private ProgressBar progressBar;
    private TextView bloodText;
    private ImageView levelImage;

    /**
     * Bound to the main looper so socket callbacks can touch the views.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last bean shown with status 1; socket updates change it in place. It stays null until such a
     * bean arrives.
     */
    private HalloweenBean currentBean;


    public HalloweenView(Context context) {
        super(context);
        init(context);
    }

    public HalloweenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HalloweenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // In the layout editor nothing is inflated, requested or registered, so the child view
        // fields stay null there.
        if (!isInEditMode()) {
            LayoutInflater.from(this.context).inflate(R.layout.pl_libxy_xy_room_halloween, this, true);
            levelImage = findViewById(R.id.iv_halloween_level);
            progressBar = findViewById(R.id.pb_halloween_progress);
            bloodText = findViewById(R.id.tv_halloween_blood);
            // Hidden until setData receives a bean with status 1.
            setVisibility(View.GONE);
            // The session user's xid is sent as the host id together with the user's rid.
            requestStatus(AppSession.getInstance().getUserInfo().xid, AppSession.getInstance().getUserInfo().rid);
            XySocketManager.getInstance().addHalloweenListener(this);
        }
    }

    /**
     * On failure the view is hidden; a successful call with a null bean leaves visibility
     * unchanged.
     */
    public void requestStatus(String hostId, String rid) {
        HalloweenApi.getInstance().fetchStatus(context, "halloween", hostId, rid, new HalloweenApi.HalloweenCallback(){
            @Override
            public void onSuccess(HalloweenBean bean) {
                if (bean != null) {
                    setData(bean);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the API singleton means the next view builds a fresh HalloweenApi; removing the
        // listener stops updates reaching a detached view.
        HalloweenApi.clearInstance();
        XySocketManager.getInstance().removeHalloweenListener(this);
    }

    /**
     * Status other than 1 hides the view without touching currentBean. From step 5 on, fixed text
     * is shown and the bar is emptied; below step 5 progress is scaled to 0..1000.
     */
    public void setData(HalloweenBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.status != 1) { //非万圣节
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            currentBean = bean;
            levelImage.setImageResource(getLevelResId(bean.step));
            if (bean.step >= 5) {
                bloodText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
                bloodText.setText("甜心宝贝");
                progressBar.setProgress(0);
            } else {
                double max = bean.max;
                double current = bean.current;
                int progress;
                // Example: current 2500 with max 10000 gives 250. Current at or above max, or a
                // max of zero or less, gives 1000; current of zero or less gives 0.
                if (current >= max) {
                    progress = 1000;
                } else if (max <= 0) {
                    progress = 1000;
                } else if (current <= 0) {
                    progress = 0;
                } else {
                    progress = (int) (1000 * current / max);
                }
                // Smaller text once either value reaches 1000000, where the number has seven or
                // more digits.
                if (max >= 1000000 || current >= 1000000) {
                    bloodText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 5);
                } else {
                    bloodText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
                }
                // Both values are truncated to int, so 2500.7 shows as 2500.
                bloodText.setText(String.format("%d/%d", (int) current, (int) max));
                progressBar.setProgress(progress);
            }
        }
    }

    /**
     * Null runnables are ignored. The runnable is always posted, even from the main thread, so it
     * runs later rather than immediately.
     */
    protected void runOnMainThread(Runnable r) {
        if (r != null) {
            handler.post(r);
        }
    }

    /**
     * 获取等级的资源
     *
     * @param level 等级
     */
    private int getLevelResId(int level) {
        // Clamping to 1..5 means 0 shows level 1 and 7 shows level 5, so the switch cases cover
        // every input.
        if (level < 1) {
            level = 1;
        }
        if (level > 5) {
            level = 5;
        }
        switch (level) {
            case 1:
                return R.drawable.pl_libxy_xy_halloween_level_1;
            case 2:
                return R.drawable.pl_libxy_xy_halloween_level_2;
            case 3:
                return R.drawable.pl_libxy_xy_halloween_level_3;
            case 4:
                return R.drawable.pl_libxy_xy_halloween_level_4;
            case 5:
                return R.drawable.pl_libxy_xy_halloween_level_5;
            default:
                return R.drawable.pl_libxy_xy_halloween_level_1;
        }
    }

    @Override
    public void onHalloweenUpdate(final RateConfig bean) {
        // Null updates are ignored before any work is posted.
        if (bean == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Read on the main thread, where setData also writes currentBean.
                final HalloweenBean temp = currentBean;
                if (temp == null) {
                    return;
                }
                // Fields are copied from the socket message: countLimit to maxStep, countStep to
                // step, maxValue to max and minValue to current. Status is left as it was, so the
                // view stays visible.
                temp.maxStep = bean.countLimit;
                temp.step = bean.countStep;
                temp.max = bean.maxValue;
                temp.current = bean.minValue;
                setData(temp);
            }
        });
    }
}
