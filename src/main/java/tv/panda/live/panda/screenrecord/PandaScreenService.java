/*
 * Runs screen-recording live sessions and joins them to the room's danmu chat. EventBus events
 * start and stop recording, join the room and show or hide a floating overlay. DanmuManager
 * callbacks feed chat, gifts and online counts into that overlay, and raise notifications while
 * the app is not in the foreground. Overlay updates and numeric status codes from DanmuNetEvent go
 * through a ServiceHandler that registerListeners creates in onCreate. A TrafficThread reports
 * upload speed once per second. onDestroy removes the registrations, notifications, thread,
 * overlay and chat connections that earlier steps set up.
 */
package tv.panda.live.panda.screenrecord;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import kd2.push.MiopBindException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.panda.session.AppSession;
import tv.panda.live.biz.PandaBiz;
import tv.panda.live.log.Logger;
import tv.panda.live.panda.R;
import tv.panda.live.panda.event.DanmuClosedEvent;
import tv.panda.live.panda.event.DanmuNetEvent;
import tv.panda.live.panda.event.LiveClosedEvent;
import tv.panda.live.panda.event.NoticeEvent;
import tv.panda.live.panda.event.RecordToggleEvent;
import tv.panda.live.panda.event.RoomJoinEvent;
import tv.panda.live.panda.event.SpeedEvent;
import tv.panda.live.panda.danmu.DanmuManager;
import tv.panda.live.panda.data.PushMessage;
import tv.panda.live.panda.gamepk.event.GamePkMessageEvent;
import tv.panda.live.panda.screenrecord.activity.RecordCompleteActivity;
import tv.panda.live.panda.screenrecord.activity.ScreenRecordDanmuActivity;
import tv.panda.live.panda.screenrecord.event.FloatVisibilityEvent;
import tv.panda.live.panda.screenrecord.view.FloatLayoutView;
import tv.panda.live.util.GpsPrefs;
import tv.panda.live.util.LiveStateManager;
import tv.panda.live.util.NetworkMonitor;
import tv.panda.live.util.ScreenKeeper;
import tv.panda.live.util.WeakHandler;
import tv.panda.live.wukong.DanmuClient;

public class PandaScreenService extends RecordService implements DanmuManager.DanmuConnectListener,
                                                                 DanmuManager.DanmuMessageListener,
                                                                 DanmuManager.OnlineNumberListener,
                                                                 DanmuManager.SystemNoticeListener,
                                                                 DanmuManager.IdleListener,
                                                                 FloatLayoutView.ClickCallback,
                                                                 NetworkMonitor.ActivityListener {
    /**
     * A ServiceHandler assigned in registerListeners; every overlay update, retry task and speed
     * report is posted through it, so it must exist before DanmuManager callbacks arrive.
     */
    private Handler               handler;
    private Notification.Builder  notificationBuilder;
    private Notification          notification;
    /**
     * Created on the first enabled RecordToggleEvent; later enable events keep the existing
     * instance.
     */
    private TrafficThread         trafficThread;
    /**
     * Created and connected only on the first RoomJoinEvent, using the cookies read at that time.
     */
    private DanmuClient           danmuClient;
    /**
     * Becomes null after destroyFloatView, which is why every use below checks it first.
     */
    FloatLayoutView floatView;
    private boolean recording;

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkMonitor.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        // Paired with setMode(0) in onDestroy.
        ScreenKeeper.getInstance().setMode(2);

        // Also creates the handler, so this must come before anything that posts to it.
        registerListeners();
        floatView = new FloatLayoutView(getApplicationContext());
        // Stays hidden until a FloatVisibilityEvent arrives while the float view preference is on.
        floatView.setVisibility(View.INVISIBLE);
        floatView.setIFloatViewClickCallback(this);
    }

    @Override
    public void onDestroy() {
        // Listeners are removed first so that no new DanmuManager callbacks post overlay work
        // during teardown.
        unregisterListeners();
        NetworkMonitor.getInstance().removeListener(this);
        ScreenKeeper.getInstance().setMode(0);

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Id 1 is the message notification from showNotification; id 2 is the foreground
            // notification from showRecordingNotification.
            notificationManager.cancel(1);
            notificationManager.cancel(2);
        }
        if (trafficThread != null) {
            // Ends the traffic thread's loop; the thread also stops by itself once its service
            // reference is cleared.
            trafficThread.quitLooper();
        }
        destroyFloatView();
        stopForeground(true);
        EventBus.getDefault().unregister(this);
        DanmuManager.getInstance().stop();
        if (danmuClient != null) {
            danmuClient.close();
        }
        super.onDestroy();
    }

    /**
     * Releases the overlay and clears the field; a second call does nothing because floatView is
     * already null.
     */
    public void destroyFloatView() {
        if (floatView != null) {
            floatView.release();
        }
        floatView = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordToggleEvent event) {
        // Enabling puts the service in the foreground, starts speed reporting once and sets live
        // state 2. Disabling sets state 0, stops the recorder and opens the completion screen.
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context.
        if (event.enabled) {
            showRecordingNotification(1);
            if (trafficThread == null) {
                trafficThread = new TrafficThread(this);
                trafficThread.start();
            }
            recording = true;
            LiveStateManager.getInstance().setState(2);
            Toast.makeText(getApplicationContext(), "手游直播开始", Toast.LENGTH_LONG).show();
        } else {
            showRecordingNotification(0);
            recording = false;
            LiveStateManager.getInstance().setState(0);
            ScreenRecordManager.getInstance().stop();
            startActivity(new Intent(this, RecordCompleteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RoomJoinEvent event) {
        String rid = AppSession.getInstance().getRoomInfo().rid;
        String roomId = AppSession.getInstance().getRoomId();
        // Both the room info rid and the session room id are passed; the DanmuClient below uses
        // only rid.
        DanmuManager.getInstance().setRoom(getApplicationContext(), rid, roomId);   // 连接聊天室

        String cookies = PandaBiz.getCookies(getApplicationContext());
        // A later RoomJoinEvent reuses the existing client and does not reconnect with new
        // cookies.
        if (danmuClient == null) {
            danmuClient = new DanmuClient();
            danmuClient.connect(this, rid, cookies);
        }
        postStatusMessage("开始连接房间弹幕");
        postStatusMessage("获取弹幕服务器地址...");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowHideFloatView(FloatVisibilityEvent hideShowFloatEvent) {
        // When the preference is off, visibility is left unchanged; a hide request uses GONE
        // rather than INVISIBLE.
        if (GpsPrefs.isFloatViewEnabled()) {
            floatView.setVisibility(hideShowFloatEvent.visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Without a threadMode this runs on the posting thread. It only forwards event.what to
     * ServiceHandler, where codes 2002, 2005 and 2004 are acted on.
     */
    @Subscribe
    public void onScreenRecordNetEvent(DanmuNetEvent event){
        handler.sendEmptyMessage(event.what);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LiveClosedEvent event) {
        showNotification("系统通知：", "星光手游直播已断开");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DanmuClosedEvent event) {
        showNotification("系统通知：", "弹幕已断开");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GamePkMessageEvent msgEvent) {
        // Empty text, a null event or a destroyed overlay drop the message.
        if (msgEvent != null && !TextUtils.isEmpty(msgEvent.text) && floatView != null) {
            PushMessage pushMessage = new PushMessage();
            pushMessage.time = System.currentTimeMillis();
            // The text appears in the overlay as a header-type entry in white, stamped with the
            // current time.
            pushMessage.type = PushMessage.MsgReceiverType.MSG_HEADER;
            pushMessage.color = "#FFFFFF";
            pushMessage.content = msgEvent.text;
            floatView.addDanmu(pushMessage);
        }
    }

    private void postStatusMessage(String str) {
        EventBus.getDefault().post(new NoticeEvent(str));
    }

    private void postToWorker(Runnable r) {
        handler.post(r);
    }

    /**
     * These counters last for the lifetime of the service. Only reconnectCount is reset, in
     * onDanmuRetry; addressRefreshCount and retryCount only grow.
     */
    int reconnectCount = 0;
    int addressRefreshCount = 0;
    int retryCount = 0;

    /**
     * Trace of successive calls: the first only increments the count. Calls 2 to 4 post a
     * reconnecting status, taking the count to 4. The fifth resets the count and, on the first
     * such cycle only, refreshes the server address and restarts. Each later fifth call instead
     * posts the failure status and a DanmuClosedEvent, but it still restarts DanmuManager.
     */
    @Override
    public void onDanmuRetry() {
        postToWorker(() -> {
            if (reconnectCount == 0) {
                reconnectCount++;
            } else if (reconnectCount <= 3) {
                postStatusMessage("正在重新连接弹幕服务器...");
                reconnectCount++;
            } else {
                reconnectCount = 0;
                if (addressRefreshCount < 1) {
                    DanmuManager.getInstance().refreshAddress(getApplicationContext());
                    addressRefreshCount++;
                    postStatusMessage("重新获取弹幕服务器地址...");
                    try {
                        // A failed restart is only logged; the next retry callback continues the
                        // cycle.
                        DanmuManager.getInstance().start();
                    } catch (Exception e) {
                        Logger.error("RecordService", e.toString());
                    }
                }else {
                    postStatusMessage("弹幕服务器连接失败，请退出直播间重试");
                    EventBus.getDefault().post(new DanmuClosedEvent());
                    try {
                        DanmuManager.getInstance().start();
                    } catch (Exception e) {
                        Logger.error("RecordService", e.toString());
                    }
                }
            }
        });
    }

    @Override
    public void onDanmuConnected(String userId) {
        postStatusMessage("直播间弹幕连接成功");
    }

    @Override
    public void onDanmuConnectFailed(String userId, Throwable cause) {
        // For a MiopBindException, DanmuManager is restarted every time, and the address is
        // refreshed after the restart only for the first three such failures (retryCount 0, 1, 2).
        // Any other cause reports the chat as closed without retrying.
        if (cause instanceof MiopBindException) {
            handler.post(() -> {
                try {
                    DanmuManager.getInstance().start();
                } catch (Exception e) {
                    Logger.error("RecordService", e.toString());
                }
                if (retryCount < 3) {
                    DanmuManager.getInstance().refreshAddress(getApplicationContext());
                    postStatusMessage("重新获取弹幕服务器地址...");
                }
                retryCount++;
            });
        } else {
            EventBus.getDefault().post(new DanmuClosedEvent());
        }
    }

    @Override
    public void openDanmuScreen() {
        Intent intent = new Intent(this, ScreenRecordDanmuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The choice is saved first so that it persists, then applied to the running recorder.
     */
    @Override
    public void onAudioToggle(boolean isChecked) {
        GpsPrefs.setAudioEnabled(isChecked);
        ScreenRecordManager.getInstance().setAudioEnabled(isChecked);
    }

    @Override
    public void onRecordStopped() {
        // This service's own RecordToggleEvent subscriber also handles the disabled event:
        // notification, live state and the completion screen. The recorder is then released and
        // the service asks to stop, which leads to onDestroy.
        EventBus.getDefault().post(new RecordToggleEvent(false, false, true));
        recording = false;
        ScreenRecordManager rs = ScreenRecordManager.getInstance();
        rs.stop();
        rs.release(getApplicationContext());
        stopSelf();
    }

    /**
     * Value 1 builds a notification and enters the foreground with id 2; any other value leaves
     * the foreground and removes it. Id 2 stays separate from id 1, which showNotification reuses.
     */
    private void showRecordingNotification(int value) {
        Intent notificationIntent = new Intent(this, ScreenRecordDanmuActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


        if (value == 1) {
            notificationBuilder = new Notification.Builder(this).setTicker("服务开启").setSmallIcon(R.drawable.pl_libres_ic_launcher);
            notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
            notification = notificationBuilder.setContentIntent(pendingIntent).setContentTitle("星光主播版").setContentText("星光手游直播").build();
            startForeground(2, notification);
        } else {
            stopForeground(true);
        }
    }


    /**
     * Receives the service through the WeakReference passed to WeakHandler and casts it back in
     * handleServiceMessage.
     */
    private static class ServiceHandler extends WeakHandler {
        ServiceHandler(WeakReference<Object> weakReference) {
            super(weakReference);
        }

        /**
         * Codes 2002, 2005 and 2004 all clear the recording flag and the live state and stop the
         * recorder. Only 2002 and 2005 show a toast. Any other code is ignored.
         */
        @Override
        protected void handleServiceMessage(Object obj, Message msg) {
            PandaScreenService service = (PandaScreenService)obj;
            ScreenRecordManager rs = ScreenRecordManager.getInstance();
            super.handleMessage(msg);
            switch (msg.what) {
                case 2002:
                    service.showRecordingNotification(0);
                    service.recording = false;
                    LiveStateManager.getInstance().setState(0);
                    rs.stop();
                    Toast.makeText(service, "启动手游直播失败，请重新尝试。", Toast.LENGTH_LONG).show();
                    break;
                case 2005:
                    service.showRecordingNotification(0);
                    service.recording = false;
                    LiveStateManager.getInstance().setState(0);
                    rs.stop();
                    Toast.makeText(service, "网络已断开，请重新尝试。", Toast.LENGTH_LONG).show();
                    break;
                case 2004:
                    service.showRecordingNotification(0);
                    service.recording = false;
                    LiveStateManager.getInstance().setState(0);
                    rs.stop();
                    break;
                default:
                    break;
            }
        }
    }

    private void registerListeners() {
        // Wraps this service in a WeakReference, so queued messages do not hold the service
        // itself.
        handler = new ServiceHandler(new WeakReference<Object>(this));
        DanmuManager.getInstance().addMessageListener(this);
        DanmuManager.getInstance().addConnectListener(this);
        DanmuManager.getInstance().addOnlineListener(this);
        DanmuManager.getInstance().addNoticeListener(this);
        DanmuManager.getInstance().addIdleListener(this);
    }

    private void unregisterListeners() {
        DanmuManager.getInstance().removeMessageListener(this);
        DanmuManager.getInstance().removeConnectListener(this);
        DanmuManager.getInstance().removeOnlineListener(this);
        DanmuManager.getInstance().removeNoticeListener(this);
        DanmuManager.getInstance().removeIdleListener(this);
    }

    /*
     * 显示弹幕
     */
    @Override
    public void showDanmuMessage(final PushMessage pushMessage) {
        String name = pushMessage.userName;
        String content = pushMessage.content;

        // The notification depends on the danmu preference, but the overlay update below is always
        // posted.
        if (GpsPrefs.isDanmuEnabled()) {
            showNotification(name, content);
        }
        handler.post(() -> {
            if (floatView != null) {
                floatView.addDanmu(pushMessage);
            }
        });
    }

    private void showNotification(String name, String content) {
        // Does nothing while the app is in the foreground. All calls share id 1, so each new
        // message replaces the previous notification; it plays the default notification sound and
        // cancels itself when tapped.
        if (!NetworkMonitor.isInForeground()) {
            Notification.Builder mBuilder = new Notification.Builder(this);
            mBuilder.setTicker(!TextUtils.isEmpty(content) ? content : "");
            mBuilder.setSmallIcon(R.drawable.pl_libshare_share_icon);
            mBuilder.setContentTitle(TextUtils.isEmpty(name) ? "" : name);
            mBuilder.setContentText(TextUtils.isEmpty(content) ? "" : content);
            mBuilder.setWhen(System.currentTimeMillis());

            Intent intent = new Intent(this, ScreenRecordDanmuActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setAutoCancel(true);
            mBuilder.setPriority(Notification.PRIORITY_MAX);

            Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(ringUri);

            Notification notification = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            if (mNotificationManager != null && notification != null) {
                mNotificationManager.notify(1, notification);
            }
        }
    }

    /*
     * 显示礼物特效
     */
    @Override
    public void showGiftMessage(PushMessage pushMessage) {
        String name = pushMessage.userName;
        String content = pushMessage.content;

        if (GpsPrefs.isDanmuEnabled()) {
            showNotification(name, "赠送了 " + content + " 竹子");
        }
        handler.post(() -> {
            if (floatView != null) {
                floatView.addGift(pushMessage);
            }
        });
    }

    @Override
    public void showComboGift(PushMessage pushMessage) {
        String giftName = pushMessage.giftName;
        String userName = pushMessage.userName;
        String count = pushMessage.content;
        // The count is shown only if it parses to a positive integer. For example, content "5"
        // gives "… X 5", while "0" or "abc" ends with "X " and nothing after it; a parse failure
        // leaves cnt at 0 and is only printed.
        if (GpsPrefs.isGiftEnabled()) {
            int cnt = 0;
            try {
                cnt = Integer.parseInt(count);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showNotification(userName, ("送了" + giftName + " X " + (cnt > 0 ? count : "")));
        }
        handler.post(() -> {
            if (floatView != null) {
                floatView.addCombo(pushMessage);
            }
        });
    }

    @Override
    public void onOnlineNumber(String num) {
        // Only the overlay shows the online number; no notification is raised.
        handler.post(() -> {
            if (floatView != null) {
                floatView.setOnLinePersonNumber(num);
            }
        });
    }

    @Override
    public void onSystemNotice(String content, String uid) {
        showNotification("系统通知:", content);
    }

    @Override
    public void onIdle() {

    }

    /*
     *   每秒调用一次
     *    上报发送速度(KB/s)
     */
    void reportSpeed(long speed) {
        // Called from TrafficThread. Posting through handler means SpeedEvent is sent from the
        // handler's thread instead of the traffic thread.
        handler.post(() -> EventBus.getDefault().post(new SpeedEvent(speed)));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.info("RecordService", "应用处于前台+|++++");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.info("RecordService", "应用处于后台+|++++");
    }

    /**
     * 计算服务占用流量线程
     */
    static class TrafficThread extends Thread {
        private final String                   threadName = "WorkThread";
        /**
         * Bound to this thread's own looper; null until run starts.
         */
        Handler                                handler;
        /**
         * Cumulative transmitted byte count for this app's uid, read at the previous tick.
         */
        long                                   lastTxBytes = 0;
        Runnable                               tickTask = null;
        WeakReference<PandaScreenService> serviceRef;

        TrafficThread(PandaScreenService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void run() {
            setName(threadName);
            // Looper.prepare must come before new Handler() so that the handler attaches to this
            // thread rather than failing for lack of a looper.
            Looper.prepare();
            handler = new Handler();
            lastTxBytes = TrafficStats.getUidTxBytes(Process.myUid());

            // Each tick turns the bytes sent since the last reading into whole KB by integer
            // division: 5000 bytes gives 4, and 1023 bytes gives 0.
            tickTask = () -> {
                // 计算流量
                long sendData = TrafficStats.getUidTxBytes(Process.myUid()) - lastTxBytes;
                lastTxBytes = TrafficStats.getUidTxBytes(Process.myUid());
                long speed = sendData / 1024;
                PandaScreenService service = serviceRef.get();
                // Once the service has been collected, the loop is ended instead of rescheduling,
                // so the thread can finish.
                if (service == null) {
                    quitLooper();
                } else {
                    service.reportSpeed(speed);
                    handler.postDelayed(tickTask, 1000);
                }
            };
            // The first report comes after one second; Looper.loop blocks until quitLooper is
            // called.
            handler.postDelayed(tickTask, 1000);
            Looper.loop();
        }

        void quitLooper() {
            // Does nothing if run has not yet created the handler.
            if (handler != null) {
                handler.getLooper().quit();
            }
        }
    }

}
