/*
 * Shows a room-page entrance for the welfare activity and drives its red-packet dialog. After
 * setPacketInfo, startHongbaoCheck runs one progress query, may start a repeating poll on this
 * view's Handler, and asks whether an unclaimed packet exists, opening a HongbaoDialog if so. Each
 * progress query fills the earned and step-progress text when the entrance is on, and records the
 * returned group in lastGroup. showDialogForGroup compares an incoming group with lastGroup and
 * moves the shared dialog into its redeem state. Polling stops only through stopPolling, called by
 * the owner or after a query fails with code 2104.
 */
package tv.panda.live.xy.views.ActivityHongBao;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.xy.R;

/**
 * 显示在房间页面的 显示福利活动入口的 View
 * 此类包括
 *     福利活动的显示
 *     福利活动查询请求
 *     福利活动红包状态请求
 *     福利活动的天天星入口
 */
public class ActivityEntranceView extends RelativeLayout {
    /**
     * Holds the last non-null value passed to setPacketInfo. It is read by startHongbaoCheck, by
     * every progress callback and by the poll task, so it must be set before startHongbaoCheck.
     */
    private XYBiz.PacketInfo packetInfo;//福利活动的天天星入口状态信息
    /**
     * Created lazily and shared by the unclaimed-packet check and showDialogForGroup, so both
     * paths drive one dialog.
     */
    private HongbaoDialog hongbaoDialog;//福利活动的入口View 点击出现 的Dialog
    private TextView expView;//福利活动当前已完成任务（已经养成担猫多少钻）
    private TextView progressView;//当天总任务进度显示
    private Context context;//当前的 context
    /**
     * Null until a progress query succeeds, so before then showDialogForGroup never matches.
     */
    private String lastGroup;//每次刷新福利活动的分组 与传入的分组比较，相同时需要弹窗
    /**
     * Poll delay in milliseconds, used when packetInfo.interval is 0. A non-zero interval is taken
     * as seconds and multiplied by 1000, so 5 becomes 5000 ms.
     */
    private final long defaultInterval = 10000;//默认轮询时间间隔

    public ActivityEntranceView(Context context) {
        super(context);
        initView(context);
    }

    public ActivityEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActivityEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pl_libxy_layout_activity_entrance_view, this, true);
        expView = (TextView) contentView.findViewById(R.id.tv_hongbao_exp);
        progressView = (TextView) contentView.findViewById(R.id.tv_hongbao_exp_progress);
    }

    /**
     * 设置福利活动的天天星入口
     * @param packetInfo
     */
    public void setPacketInfo(XYBiz.PacketInfo packetInfo) {
        // A null argument keeps the earlier info instead of clearing it.
        if (packetInfo != null) {
            this.packetInfo = packetInfo;
        }
    }

    /**
     * 刚进入房间需要一次查询
     */
    public void startHongbaoCheck() {
        // Nothing runs unless the activity state is 1. The progress query still runs when the
        // entrance is off; its callback then only records the group.
        if (packetInfo != null && packetInfo.activityState == 1) {
            //第一次进入房间 执行第一次活动查询
            refreshActivityState();
            //判断是否开启 轮询
            if (packetInfo.activityState == 1 && packetInfo.entranceState == 1) {
                // Only the first run is scheduled here, because pollTask reposts itself after each
                // run.
                handler.postDelayed(pollTask, packetInfo.interval == 0 ? defaultInterval : packetInfo.interval * 1000);
            }
            //查询是否有未领取的福利
            XYBiz.getInstance().getRedPacketStatus(getContext(), "CheckHongB", new XYBiz.LuckStageCallback() {
                @Override
                public void onSuccess(XYBiz.LuckInfo hongbaoInfo) {
                    // The dialog opens only when packetValue is exactly 1. Any other value, a null
                    // result or a failure leaves it closed.
                    if (hongbaoInfo != null && hongbaoInfo.packetValue == 1) {
                        if (hongbaoDialog == null) {
                            hongbaoDialog = new HongbaoDialog(context);
                        }
                        hongbaoDialog.show();
                    }
                }

                @Override
                public void onFailure(String retCode, String msg) {
                }
            });
        }
    }

    /**
     * 请求福利活动的查询数据
     * 更新入口的进度显示
     */
    private void refreshActivityState() {
        XYBiz.getInstance().getLuckStage(getContext(), "CheckAcitivityState", new XYBiz.LuckStageCallback() {
            @Override
            public void onSuccess(XYBiz.LuckInfo hongbaoInfo) {
                //判断天天星的活动开启状态
                if (packetInfo.entranceState == 1) {
                    // This is the only place the entrance is made visible.
                    setVisibility(VISIBLE);
                    long current = hongbaoInfo.current;
                    long stepmax = hongbaoInfo.stepMax;
                    //设置当前的入口的显示
                    expView.setText(formatNumber(hongbaoInfo.exp));//显示已经养成了多少钻
                    // For example, current 8500 and stepMax 25000 display as "8500/2.5W".
                    progressView.setText(formatNumber(current) + "/" + formatNumber(stepmax));//格式化任务进度显示
                }
                // The group is recorded even when the entrance is off, so showDialogForGroup can
                // still match it.
                lastGroup = hongbaoInfo.group;
            }

            @Override
            public void onFailure(String code, String msg) {
                //返回 2104 时停止轮询
                if (!TextUtils.isEmpty(code) && "2104".equals(code)) {
                    stopPolling();
                }
            }
        });
    }

    /**
     * 可以理解为当前养成 了多少钻依然是一个较大的数字，因为单位需要改为了  W。
     * @param data
     * @return
     */
    private String formatNumber(long data) {
        // Values below 10000 print unchanged. Larger values are divided by 10000, cut toward zero
        // to at most one decimal and given a W suffix: 12345 gives "1.2W", and 20000 gives "2W"
        // because the pattern drops a trailing zero.
        String strexp;
        if (data < 10000) {
            strexp = String.valueOf(data);
        } else {
            DecimalFormat dec = new DecimalFormat("#.#W");
            dec.setRoundingMode(RoundingMode.DOWN);
            strexp = dec.format(data * 1.0d / 10000);
        }
        return strexp;
    }

    /**
     * 显示兑换按钮 的状态 弹出框
     * @param group
     */
    public void showDialogForGroup(String group) {
        // group must not be null, because equals is called on it.
        if (group.equals(lastGroup)) {
            // The dialog work is posted, so it runs on the Looper of the thread that built this
            // view, whatever the caller's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (hongbaoDialog == null) {
                        hongbaoDialog = new HongbaoDialog(context);
                    }
                    // An open dialog already in redeem state is left as it is, so its rob button
                    // is not reset.
                    if (hongbaoDialog.isShowing() && hongbaoDialog.getState() == HongbaoDialog.STATE_REDEEM) {
                        //兑换状态中不能展示

                    } else if (hongbaoDialog.isShowing() && hongbaoDialog.getState() == HongbaoDialog.STATE_RESULT) {
                        //统计完成状态 转到兑换状态
                        hongbaoDialog.setState(HongbaoDialog.STATE_REDEEM);
                    } else {
                        //其他状态
                        hongbaoDialog.show();
                        // Switching to redeem also restores the rob button and hides any earlier
                        // result views.
                        hongbaoDialog.setState(HongbaoDialog.STATE_REDEEM);
                    }
                }
            });
            // Every matching group also triggers a fresh progress query.
            refreshActivityState();
        }
    }

    /**
     * Created during construction, so it is bound to that thread's Looper; pollTask and
     * showDialogForGroup both run there.
     */
    Handler handler = new Handler();

    /**
     * 配置房间入口界面的 天天星进度展示 信息更新 定时任务
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            refreshActivityState();
            // packetInfo.interval is read on every run, so a later setPacketInfo changes the next
            // delay.
            handler.postDelayed(pollTask, packetInfo.interval == 0 ? defaultInterval : packetInfo.interval * 1000);
        }
    };

    /**
     * 停止轮询
     */
    public void stopPolling() {
        if (handler != null) {
            handler.removeCallbacks(pollTask);
        }
    }
}
