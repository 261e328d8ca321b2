/*
 * Shows a help button that starts and stops a remote assistance session and, while one is active,
 * answers assistance commands arriving over the push socket. Tapping while idle opens a
 * HelpDialog, and confirming it sends a start request; success turns the button on, shows a tip
 * and schedules an automatic stop. While assisting, screenshot and speed-test commands are passed
 * to AssistBiz and push parameters go to the PushStatsListener; otherwise they are ignored. The
 * socket listener is registered on attach and removed on detach, and detach also ends any active
 * session.
 */
package tv.panda.live.xy.views.Help;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import tv.panda.live.biz.xingyan.AssistBiz;
import tv.panda.live.push.xingyan.XySocketManager;
import tv.panda.live.xy.R;
import tv.panda.live.xy.view.HelpDialog;
import tv.panda.session.AppSession;
import tv.panda.statistic.rbistatistics.utils.BaseUtils;

public class HelpView extends FrameLayout implements
        View.OnClickListener,
        XySocketManager.CommandListener {

    private Context context;

    /**
     * True from a successful start until stopAssist or onOptimizeFinished; it gates every socket
     * command handler and chooses what a click does.
     */
    private boolean assisting = false;

    /**
     * Optional; onPushParams checks it for null before forwarding.
     */
    private PushStatsListener helpListener;

    /**
     * Posted when a start succeeds and removed on detach and before each repost, so at most one
     * auto stop is pending.
     */
    private Runnable autoStopTask = new Runnable() {
        @Override
        public void run() {
            stopAssist();
        }
    };

    /**
     * Stays null until setAppPlat is called; it is passed unchanged to the start, close and
     * speed-test requests.
     */
    private String appPlat;

    /**
     * Stays null in the layout editor preview, because init skips inflation there.
     */
    private View tipView;

    public HelpView(Context context) {
        super(context);
        init(context);
    }

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HelpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates with attachToRoot true, so help_btn and help_tip become children of this view and
     * findViewById can reach them later.
     */
    private void init(Context context) {
        this.context = context;
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.pl_libxy_xy_view_help, this, true);
            findViewById(R.id.help_btn).setOnClickListener(this);

            tipView = findViewById(R.id.help_tip);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Commands reach this view only while it is attached to a window.
        XySocketManager.getInstance().addCommandListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending auto stop first; stopAssist then sends a close request only if a
        // session is active.
        removeCallbacks(autoStopTask);
        XySocketManager.getInstance().removeCommandListener(this);
        stopAssist();
    }

    @Override
    public void onOptimizeFinished() {
        // The callback may arrive off the UI thread, so the view changes are posted; unlike
        // stopAssist, this clears the flag without sending a close request.
        post(new Runnable() {
            @Override
            public void run() {
                assisting = false;
                setHelpBackground(R.drawable.pl_libxy_help_off);
                Toast.makeText(getContext(), "优化完成", Toast.LENGTH_SHORT).show();

                tipView.setVisibility(GONE);
            }
        });
    }

    @Override
    public void onScreenshotRequested(final String url) {
        if (assisting) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The cast needs the view's context to be an Activity.
                    AssistBiz.getInstance().uploadScreenShot((Activity) getContext(), "takeScreenShot", url);
                }
            });
        }
    }

    @Override
    public void onSpeedTest(String type, String url) {
        if (assisting) {
            // Reported directly from the callback thread, using the session's current rid and
            // ptTime.
            String rid = AppSession.getInstance().getUserInfo().rid;
            String ptTime = AppSession.getInstance().getAuth().ptTime;
            AssistBiz.getInstance().reportSpeed(getContext(), "speedTest", rid, ptTime, appPlat, type, url);
        }
    }

    @Override
    public void onPushParams(int fps, int bit, int width, int height, String pushUrl) {
        // Forwards only when all four dimensions are positive and the URL is non-empty; for
        // example, fps 0 during a stall is dropped.
        if (assisting && (fps > 0 && bit > 0 && width > 0 && height > 0) &&
                !TextUtils.isEmpty(pushUrl) && helpListener != null) {
            helpListener.onPushStats(fps, bit, width, height, pushUrl);
        }
    }

    @Override
    public void onClick(View v) {
        if (assisting) {
            stopAssist();
        } else {
            // prompt
            final HelpDialog dlg = new HelpDialog(context);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // A result of 1 means the user confirmed; any other result leaves the view
                    // idle.
                    if (dlg.result == 1) {
                        String rid = AppSession.getInstance().getUserInfo().rid;
                        String ptTime = AppSession.getInstance().getAuth().ptTime;
                        String guid = BaseUtils.getGuid(getContext());

                        AssistBiz.getInstance().startAssist(getContext(), "openAssit", rid, ptTime, appPlat, guid,
                                new AssistBiz.AssistCallback() {
                                    @Override
                                    public void onSuccess() {
                                        assisting = true;
                                        // If the view left its window before the response arrived,
                                        // detach cleanup has already run, so the session is closed
                                        // at once; the flag is set first so stopAssist actually
                                        // sends the close.
                                        if (getWindowToken() == null) {
                                            stopAssist();
                                            return;
                                        }
                                        setHelpBackground(R.drawable.pl_libxy_help_on);

                                        removeCallbacks(autoStopTask);
                                        // 30 × 60 × 1000 = 1,800,000 ms, so the session closes
                                        // itself after 30 minutes.
                                        postDelayed(autoStopTask, 30 * 60 * 1000);

                                        tipView.setVisibility(VISIBLE);
                                    }

                                    @Override
                                    public void onFailure(String status, String errMsg) {
                                        Toast.makeText(getContext(),
                                                getResources().getString(R.string.pl_libxy_help_open_failed),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            });
            dlg.show();
        }
    }

    /**
     * Does nothing unless a session is active, so repeated calls (button, detach, auto stop) send
     * one close. The UI is reset before the request, and the request's result is ignored, so the
     * view is off whatever the server answers.
     */
    public void stopAssist() {
        if (assisting) {
            assisting = false;
            setHelpBackground(R.drawable.pl_libxy_help_off);

            tipView.setVisibility(GONE);

            String rid = AppSession.getInstance().getUserInfo().rid;
            String ptTime = AppSession.getInstance().getAuth().ptTime;
            AssistBiz.getInstance().closeAssist(getContext(), "closeAssit", rid, ptTime, appPlat, new AssistBiz.AssistCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(String status, String errMsg) {

                }
            });
        }
    }

    private void setHelpBackground(@DrawableRes int resourceId) {
        // Looks up help_btn on each call instead of caching it.
        View childView = findViewById(R.id.help_btn);
        childView.setBackgroundResource(resourceId);
    }

    public void setAppPlat(String appPlat) {
        this.appPlat = appPlat;
    }

    public void setHelpListener(PushStatsListener helpListener) {
        this.helpListener = helpListener;
    }

    /**
     * Receives validated push stream parameters while a session is active.
     */
    public interface PushStatsListener {
        void onPushStats(int fps, int bit, int width, int height, String pushUrl);
    }
}
