/*
 * Runs the screen-record live session as a foreground service: onCreate wires the danmu message
 * handler to this service's chat, gift and audience callbacks, builds the chat and gift panels,
 * adds the floating button and posts the ready notification. EventBus events drive the rest: a
 * float view event opens a control panel at the button, a start event switches the notification,
 * starts the speed thread and starts the DanmuManager, and net events become uiHandler message
 * codes. Callbacks and the speed thread hand their view work to uiHandler, so cached texts and
 * panel views are updated on the main looper.
 */
package tv.panda.live.broadcast.screenrecord;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.panda.live.broadcast.PandaApplication;
import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.ConferenceListener;
import tv.panda.live.broadcast.UserSession;
import tv.panda.live.broadcast.activity.HomeActivity;
import tv.panda.live.broadcast.api.room.GiftRankRepository;
import tv.panda.live.broadcast.danmu.DanmuManager;
import tv.panda.live.broadcast.danmu.handler.AudienceCountListener;
import tv.panda.live.broadcast.danmu.handler.ChatMessageListener;
import tv.panda.live.broadcast.danmu.handler.DanmuMessageHandler;
import tv.panda.live.broadcast.danmu.handler.GiftMessageListener;
import tv.panda.live.broadcast.event.FloatViewEvent;
import tv.panda.live.broadcast.event.ScreenRecordNetEvent;
import tv.panda.live.broadcast.event.StartRecordScreenEvent;
import tv.panda.live.broadcast.model.DanmakuMessageType;
import tv.panda.live.broadcast.screenrecord.chat.ChatFloatView;
import tv.panda.live.broadcast.screenrecord.gift.GiftFloatView;
import tv.panda.live.broadcast.util.ScreenUtils;
import tv.panda.live.broadcast.view.RoomManagerDialog;

/**
 * Receives the danmu handler's chat, system, gift and audience callbacks itself, so the service is
 * the single sink that feeds both float panels and the audience counter.
 */
public class PandaScreenService extends BaseScreenService implements ChatMessageListener, GiftMessageListener, AudienceCountListener,ConferenceListener
{
    private PandaApplication app;
    /**
     * Floating button added to the window in onCreate; it anchors the control panel and is the
     * reference point for centering the chat and gift panels.
     */
    private FloatButton screenRecorder = null;
    private ChatFloatView chatFloatView ;
    private GiftFloatView giftFloatView ;
    private DanmuMessageHandler messageClient ;

    /**
     * Given messageClient in initHandlersAndViews, started on each record start event and stopped
     * in onDestroy.
     */
    private DanmuManager recordController = null;
    private FloatPanelClickListener floatClickListener = null;
    private Notification.Builder notificationBuilder;
    private Notification notification = null;
    private PopupWindow floatPanelWindow = null;
    /**
     * Picks which of start or pause the control panel shows; set by the start event and cleared by
     * the pause, stop and uiHandler stop paths.
     */
    private boolean recording = false;
    /**
     * Created in onCreate, which runs on the main thread, so everything posted here touches views
     * on the main looper.
     */
    private Handler uiHandler;

    /**
     * Last known audience and speed texts, kept because the panel is inflated anew on each open
     * and must start with current values.
     */
    private String audienceText = "0";
    private String netSpeedText = "0KB/s";
    /**
     * True from the end of showFloatPanel until the popup's dismiss listener runs; the audience
     * and speed updates write to the views only while it holds.
     */
    private boolean floatPanelShowing = false;
    /**
     * Point at the views of the most recently inflated panel; after a dismiss they stay set but
     * are no longer written, because floatPanelShowing is false.
     */
    private TextView audienceView = null;
    private TextView netSpeedView = null;
    /**
     * Set from inside NetSpeedThread, so it stays null until recording first starts; onDestroy
     * checks it before quitting its looper.
     */
    private Handler workHandler = null;
    /**
     * Created at most once per service instance; later start events reuse the running thread.
     */
    private NetSpeedThread netSpeedThread = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        app = (PandaApplication) getApplication();
        // Paired with the unregister at the end of onDestroy.
        EventBus.getDefault().register(this);
        // Live mode is 2 for the life of this service and is reset to 0 in onDestroy.
        app.setLiveMode(2);

        // Must run before any event arrives, because the event handlers and onDestroy use
        // uiHandler and recordController, which are created here.
        initHandlersAndViews();

        screenRecorder = new FloatButton(getApplicationContext());
        screenRecorder.addToWindow();
        // Puts the service in the foreground right away with the ready text.
        initNotification();
    }


    @Override
    public void onDestroy()
    {
        app.setLiveMode(0);
        if(workHandler != null)
        {
            // Quitting the worker looper makes Looper.loop in NetSpeedThread return, so the thread
            // ends and any pending speed tick is dropped.
            workHandler.getLooper().quit();
        }
        // The button is taken off the window before its reference is cleared.
        screenRecorder.removeFromWindow();
        screenRecorder = null;
        recordController.stop();
        if(chatFloatView.isShowing()) chatFloatView.dismiss();
        if(giftFloatView.isShowing()) giftFloatView.dismiss();
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onFloatViewEvent(FloatViewEvent event)
    {
        showFloatPanel(event.view);
    }

    @Subscribe
    public void onStartRecordSreenEvent(StartRecordScreenEvent event)
    {
        // A false value is ignored here; stopping goes through the panel buttons or the uiHandler
        // codes.
        if(event.started == true)
        {
            //启动前台服务
            updateForegroundNotification(1);
            //启动刷新网速的任务
            if(netSpeedThread == null)
            {
                netSpeedThread = new NetSpeedThread();
                netSpeedThread.start();
            }

            recording = true;
            recordController.start(getApplicationContext());
        }
    }

    @Subscribe
    public void onScreenRecordNetEvent(ScreenRecordNetEvent event)
    {
        // The event code becomes msg.what; uiHandler acts only on 2002, 2004 and 2005 and drops
        // any other code. Posting moves the work to the main looper whichever thread posted the
        // event.
        uiHandler.sendEmptyMessage(event.code);
    }


    private void initNotification()
    {
        // The builder is kept in a field because updateForegroundNotification and the stop button
        // rebuild from it.
        notificationBuilder = new Notification.Builder(this)
                .setTicker("服务开启")
                .setSmallIcon(R.drawable.ic_launcher);
        notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        updateForegroundNotification(0);
    }

    @Override
    public void onUserSelected(final String userId, String title, boolean  manager, final String nickName) {
        if (manager){
        final RoomManagerDialog dialog = new RoomManagerDialog(this,userId,nickName);
        dialog.setTitleText(title);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                // dialog.action picks one repository call: 3 sets manager, 1 cancels a ban, 0
                // bans, 4 cancels manager; any other value makes no call. Each callback shows a
                // long toast for success or failure and ignores the failure code and message.
                if(dialog.action == 3){
                    //设置房管
                    GiftRankRepository.getInstance().setManager(getApplicationContext(), UserSession.getInstance().getRoomId(), userId, new GiftRankRepository.SetManagerCallback() {
                        @Override
                        public void onSuccess() {
                            //设置房管成功
                            Toast.makeText(getBaseContext(),"设置房管成功！",Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onFailure(String code, String message) {
                            //设置房管失败
                            Toast.makeText(getBaseContext(),"设置房管失败！",Toast.LENGTH_LONG).show();
                        }
                    });
                }else if(dialog.action == 1){
                    //使用去掉禁言接口
                    GiftRankRepository.getInstance().cancelBan(getApplicationContext(), UserSession.getInstance().getRoomId(), userId, new GiftRankRepository.CancelBanCallback() {
                        @Override
                        public void onSuccess() {
                            //取消禁言成功
                            Toast.makeText(getBaseContext(),"取消禁言成功！",Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            //取消禁言失败
                            Toast.makeText(getBaseContext(),"取消禁言失败！",Toast.LENGTH_LONG).show();
                        }
                    });
                }else if(dialog.action == 0){
                    //使用禁言接口
                    GiftRankRepository.getInstance().ban(getApplicationContext(), UserSession.getInstance().getRoomId(), userId,new GiftRankRepository.BanCallback() {
                        @Override
                        public void onSuccess() {
                            //设置禁言成功
                            Toast.makeText(getBaseContext(),"设置禁言成功！",Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            //设置禁言失败
                            Toast.makeText(getBaseContext(),"设置禁言失败！",Toast.LENGTH_LONG).show();
                        }
                    });
                }else if(dialog.action == 4){
                    //使用取消房管接口
                    GiftRankRepository.getInstance().cancelManager(getApplicationContext(), 60,UserSession.getInstance().getRoomId(), userId,new GiftRankRepository.CancelManagerCallback() {
                        @Override
                        public void onSuccess() {
                            //取消房管成功
                            Toast.makeText(getBaseContext(),"取消房管成功！",Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onFailure(String code, String message) {
                            //取消房管失败
                            Toast.makeText(getBaseContext(),"取消房管失败！",Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        // A Service has no activity window token, so the dialog window gets a system window type
        // to be shown from here.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);

        dialog.show();

    }

    }

    /**
     * Status 1 gives the recording text and any other value the ready text; both open HomeActivity
     * when tapped. startForeground with the same id 1 replaces the notification already showing.
     */
    void updateForegroundNotification(int status)
    {
        //notification
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        if(status == 1)
        {
            notification = notificationBuilder.setContentIntent(pendingIntent)
                    .setContentTitle(getText(R.string.app_name))
                    .setContentText("正在录屏直播").build();
        }
        else
        {
            notification = notificationBuilder.setContentIntent(pendingIntent)
                    .setContentTitle(getText(R.string.app_name))
                    .setContentText("录屏直播已准备好").build();
        }
        startForeground(1, notification);
    }

    /**
     * Inflates a fresh panel on every call and reuses one click listener for all five buttons.
     */
    void showFloatPanel(View anchorView) {
        View floatPanelView = LayoutInflater.from(this).inflate(R.layout.view_floatpanel, null);

        if(floatClickListener == null ) floatClickListener = new FloatPanelClickListener();

        floatPanelView.findViewById(R.id.float_btn_stoprecord).setOnClickListener(floatClickListener);

        View startBtn = floatPanelView.findViewById(R.id.float_btn_startrecord);
        startBtn.setOnClickListener(floatClickListener);
        View stopBtn = floatPanelView.findViewById(R.id.float_btn_pauserecord);
        stopBtn.setOnClickListener(floatClickListener);
        // While recording, only the pause button is visible; otherwise only the start button.
        if(recording == true)
        {
            startBtn.setVisibility(View.GONE);
            stopBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            startBtn.setVisibility(View.VISIBLE);
            stopBtn.setVisibility(View.GONE);
        }


        floatPanelView.findViewById(R.id.float_btn_danmu).setOnClickListener(floatClickListener);
        floatPanelView.findViewById(R.id.float_btn_gift).setOnClickListener(floatClickListener);

        // The view fields are repointed to this new panel and seeded from the cached texts.
        netSpeedView = (TextView)floatPanelView.findViewById(R.id.float_netspeed);
        netSpeedView.setText(netSpeedText);
        audienceView = (TextView)floatPanelView.findViewById(R.id.float_text_audience_number);
        audienceView.setText(audienceText);

        floatPanelWindow= new PopupWindow(floatPanelView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        int panelHeight = 130;

        // Focusable plus a background plus outside touch lets a touch outside the popup dismiss
        // it, which in turn clears floatPanelShowing.
        floatPanelWindow.setFocusable(true);
        floatPanelWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //点击窗口外部区域消失
        floatPanelWindow.setOutsideTouchable(true);
        floatPanelWindow.update();
        floatPanelWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                floatPanelShowing = false;
            }
        });

        int [] viewLoc = new int[2];
        anchorView.getLocationOnScreen(viewLoc);
        int screenHeight = getResources().getDisplayMetrics().heightPixels ;
        int panelHeightPix  = ScreenUtils.dip2px(getBaseContext(), 164);
        // Example: screen 1920, anchor top 1700, status bar 60, density 3 give panelHeightPix 492
        // and bottom 1920-1700-130-60 = 30, which is under 492, so the panel goes above the
        // anchor.
        int bottomHeightPix = screenHeight - viewLoc[1] - panelHeight - ScreenUtils.getStatusBarHeight(getBaseContext());

        if(bottomHeightPix < panelHeightPix)
        {
            int topHeightPix = viewLoc[1] - ScreenUtils.getStatusBarHeight(getBaseContext());

            // If there is no room above either, the button is first moved down by the shortfall:
            // with top 300 and panel 492 it moves by 192.
            if(topHeightPix < panelHeightPix)
            {
                int dis = panelHeightPix - topHeightPix ;
                screenRecorder.moveDown(dis);
            }
            // The negative y offset lifts the panel above the anchor; in the example above it is
            // -(492+130) = -622.
            floatPanelWindow.showAsDropDown(anchorView, 0, -(panelHeightPix + panelHeight));

        }
        else
        {
            // There is enough room below, so the panel drops right under the anchor.
            floatPanelWindow.showAsDropDown(anchorView, 0, 0);
        }

        floatPanelShowing = true;
    }

    private void initHandlersAndViews(){
        // Codes 2002, 2004 and 2005 each reset the notification to ready, clear recording and stop
        // the record service; 2002 and 2005 also show a long toast.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    //录制停止后的处理
                    case 2002:
                        updateForegroundNotification(0);
                        recording = false;
                        app.getRecordScreenWrapper().stopRecording();
                        Toast.makeText(getBaseContext(),"启动录制引擎失败，请重新尝试。",Toast.LENGTH_LONG).show();
                        break;
                    case 2004:
                        updateForegroundNotification(0);
                        recording = false;
                        app.getRecordScreenWrapper().stopRecording();
                        break;
                    case 2005:
                        updateForegroundNotification(0);
                        recording = false;
                        app.getRecordScreenWrapper().stopRecording();
                        Toast.makeText(getBaseContext(),"网络已断开，请重新尝试。",Toast.LENGTH_LONG).show();
                    break;
                }
            }
        };

        // The handler is built first, given this service as all three listeners, and then handed
        // to the DanmuManager.
        messageClient = new DanmuMessageHandler(getApplicationContext());

        // Both panels share the same size; at density 2 that is 620 by 482 pixels.
        int chatPanelWidth = dpToPx(this, 310);
        int chatPanelHeight = dpToPx(this, 241);

        // The null checks keep an existing panel. The local view variables hide the fields, so the
        // fields are reached through the qualified this.
        if(chatFloatView == null)
        {

            View chatFloatView = LayoutInflater.from(this).inflate(R.layout.view_chat_float, null);

            PandaScreenService.this.chatFloatView = new ChatFloatView(chatFloatView, chatPanelWidth, chatPanelHeight);
            PandaScreenService.this.chatFloatView.init();
        }

        if(giftFloatView == null)
        {

            View giftFloatView = LayoutInflater.from(this).inflate(R.layout.view_gift_float, null);

            this.giftFloatView = new GiftFloatView(giftFloatView, chatPanelWidth, chatPanelHeight);
            this.giftFloatView.init();
        }

        messageClient.setGiftListener((GiftMessageListener) PandaScreenService.this);
        messageClient.setChatListener((ChatMessageListener) PandaScreenService.this);
        messageClient.setAudienceListener((AudienceCountListener) PandaScreenService.this);

        recordController = new DanmuManager();
        recordController.setMessageHandler(messageClient);
    }

    private void toggleChatPanel()
    {
        if(chatFloatView.isShowing()) chatFloatView.dismiss();
        else showPanelCentered(chatFloatView);
    }

    private void toggleGiftPanel()
    {
        if(giftFloatView.isShowing()) giftFloatView.dismiss();
        else showPanelCentered(giftFloatView);
    }

    /**
     * Uses the distance from the button's center to the display's center as the Gravity.CENTER
     * offsets. Example: a 1080x1920 display has center (540, 960); a 100x100 button at (0, 800)
     * has center (50, 850), giving offsets (490, 110).
     */
    private void showPanelCentered(FloatPanel panelView)
    {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int centerX = size.x / 2;
        int centerY = size.y / 2;

        int [] screenRecLoc = new int[2];
        screenRecorder.getLocationOnScreen(screenRecLoc);

        int recCenterX = screenRecLoc[0] + screenRecorder.getWidth()/ 2;
        int recCenterY = screenRecLoc[1] + screenRecorder.getHeight()/ 2;

        int panelXOffset = centerX -  recCenterX;
        int panelYOffset = centerY - recCenterY;

        panelView.showAtLocation(screenRecorder,Gravity.CENTER, panelXOffset, panelYOffset);
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 310 dp at
     * density 2.75 is 852.5, plus 0.5 gives 853.
     */
    public static int dpToPx(Context context,float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale +0.5f);
    }


    @Override
    public void onChatMessage(final String flag, final String userName,final DanmakuMessageType.DanmakuMessageTypes msgType, final String msgContent, final String eventParam)
    {
        // The adapter and list are changed only inside the posted runnable on the main looper,
        // whichever thread delivers the message; the list then scrolls to its newest row.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                chatFloatView.adapter.addChatMessage(flag, userName, msgType, msgContent,eventParam);
                chatFloatView.listView.setSelection(chatFloatView.listView.getCount() - 1);

            }
        });
    }

    @Override
    public void onSystemMessage(final String flag, final String userName,final DanmakuMessageType.DanmakuMessageTypes msgType, final String msgContent, final String eventParam)
    {
        // Same path as chat messages, but added as a system row.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                chatFloatView.adapter.addSystemMessage(flag, userName, msgType, msgContent, eventParam);
                chatFloatView.listView.setSelection(chatFloatView.listView.getCount() - 1);
            }
        });
    }

    @Override
    public void onGiftMessage(final String flag, final String displayName,final String guid, final DanmakuMessageType.DanmakuMessageTypes msgType, final String giftName, final String giftNum, final String giftUrl, final String eventParam, final String uid)
    {
        // Gift rows go to the gift panel's adapter on the main looper, then the list scrolls to
        // the newest row.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                giftFloatView.adapter.addGiftMessage(flag, displayName, guid, msgType, giftName, giftNum, giftUrl, eventParam, uid);
                giftFloatView.listView.setSelection(giftFloatView.listView.getCount() - 1);

            }
        });
    }




    @Override
    public void onAudienceCountChanged(final String audienceCount)
    {
        // The count is always cached, so a panel opened later shows it; the visible view is
        // written only while the panel is showing.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                audienceText = audienceCount;
                if(floatPanelShowing == true && audienceView != null)
                {
                    audienceView.setText(audienceCount);
                }
            }
        });
    }

    /**
     * Handles all control panel buttons. Start dismisses the panel and opens the capture activity;
     * pause resets the notification, clears recording and stops capture; stop does the same,
     * unbinds and ends the service.
     */
    private class FloatPanelClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.float_btn_startrecord:

                    //点击开启直播
                    if(floatPanelWindow != null)
                    {
                        floatPanelWindow.dismiss();
                    }
                    // Opens the activity that runs the capture request; recording becomes true
                    // only when the start event arrives.
                    app.getRecordScreenWrapper().startRecordActivity();
                    break;
                case R.id.float_btn_pauserecord:
                    updateForegroundNotification(0);
                    recording = false;
                    // Pause is reachable only from a panel on screen, so floatPanelWindow is set
                    // here.
                    floatPanelWindow.dismiss();

                    app.getRecordScreenWrapper().stopRecording();
                    break;
                case R.id.float_btn_stoprecord:
                    Intent notificationIntent = new Intent(PandaScreenService.this, HomeActivity.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(PandaScreenService.this, 0,
                            notificationIntent, 0);
                    notification = notificationBuilder.setContentIntent(pendingIntent)
                            .setContentTitle(getText(R.string.app_name))
                            .setContentText("录屏直播已准备好").build();
                    startForeground(1, notification);
                    recording = false;

                    app.getRecordScreenWrapper().stopRecording();

                    // Unbinding comes after stopRecording, because stopRecording needs the binder
                    // from the bound service.
                    app.getRecordScreenWrapper().unbindRecordService();
                    if(floatPanelWindow != null)
                    {
                        floatPanelWindow.dismiss();
                    }
                    // stopSelf leads to onDestroy, which removes the button and panels, quits the
                    // speed looper and stops the danmu manager.
                    stopSelf();
                    break;
                case R.id.float_btn_danmu:
                    toggleChatPanel();
                    break;
                case R.id.float_btn_gift:
                    toggleGiftPanel();
                    break;
            }
        }
    }

    /**
     * Worker thread with its own looper that, once a second, measures bytes sent by this app's uid
     * since the last tick and posts the rate as KB/s to uiHandler.
     */
    class NetSpeedThread extends Thread
    {
        private long lastTxBytes = 0;
        private Runnable speedTask = null;

        @Override
        public void run()
        {
            /* 任务放在工作线程中处理 */
            this.setName("WorkThread");
            Looper.prepare();
            workHandler = new Handler();
            // Baseline taken before the first tick, so the first reading covers one second of
            // traffic.
            lastTxBytes = TrafficStats.getUidTxBytes(Process.myUid());

            speedTask = new Runnable() {
                @Override
                public void run() {
                    // Rescheduling first keeps a one-second cadence; the chain ends only when
                    // onDestroy quits this looper.
                    workHandler.postDelayed(speedTask, 1000L);

                    long txDiff = TrafficStats.getUidTxBytes(Process.myUid()) - lastTxBytes;
                    lastTxBytes = TrafficStats.getUidTxBytes(Process.myUid());
                    // Integer division truncates: 51200 bytes in a tick gives 50 KB/s, and 1023
                    // bytes gives 0.
                    final long netSpeed = (txDiff / 1) / 1024;

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            netSpeedText = netSpeed + "KB/s";
                            if(floatPanelShowing == true && netSpeedView != null)
                            {
                                netSpeedView.setText(netSpeedText);
                            }
                        }
                    });
                }
            };

            workHandler.postDelayed(speedTask, 1000L);
            // Blocks, running the speed ticks, until the looper is quit.
            Looper.loop();
        }
    }
}
