/*
 * Drives the live-preparation screen. It starts network requests (room info, share text, host
 * info, gift images, new-anchor tasks, stream address), opens follow-up screens, and starts or
 * stops screen recording. Each request gets a small callback object that posts a success or
 * failure task to the shared main-looper handler; that task then reads callbackRef to reach the
 * PrepareCallback. The activity, callback and lifecycle owner are held weakly, so actions first
 * check that the activity is still there and otherwise do nothing, and results that arrive after
 * the callback is gone are dropped.
 */
package tv.panda.live.panda.prepare;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Map;

import tv.panda.session.AppSession;
import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.bean.BeanModel;
import tv.panda.live.biz.bean.EnterRoomInfo;
import tv.panda.live.biz.bean.config.RoomConfig;
import tv.panda.live.biz.search.SearchApi;
import tv.panda.live.biz.stream.StreamApi;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.biz2.model.newanchor.NewAnchorTaskConfigModel;
import tv.panda.live.biz2.model.newanchor.NewAnchorTaskListModel;
import tv.panda.live.biz2.newanchor.NewAnchorTaskApi;
import tv.panda.live.panda.R;
import tv.panda.live.panda.dialog.GpsDialog;
import tv.panda.live.panda.screenrecord.ScreenRecordManager;
import tv.panda.live.panda.screenrecord.activity.ScreenRecordActivity;
import tv.panda.live.panda.utils.GpsUtils;
import tv.panda.live.res.LevelConfigManager;
import tv.panda.live.res.statistics.StatisticsReporter;
import tv.panda.live.router.LiveRouter;
import tv.panda.live.util.CommonUtils;
import tv.panda.live.util.ActivityUtils;
import tv.panda.live.util.DataStorage;
import tv.panda.live.util.DeviceUtil;
import tv.panda.live.util.GpsPrefs;
import tv.panda.live.util.LaunchUtils;
import tv.panda.live.util.PreferenceUtil;
import tv.panda.live.xy.activity.WebViewActivity;
import tv.panda.statistic.rbistatistics.utils.BaseUtils;

public class LivePreparePresenter {

    // Results are delivered to the callback on the main thread
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Package-visible so the result tasks can read it. It is weak so a pending request does not
     * keep the screen's callback alive; a cleared reference silently drops results.
     */
    WeakReference<PrepareCallback> callbackRef;
    /**
     * Every public action except requestNewAnchorTaskList returns without doing anything once this
     * reference has been cleared.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<LifecycleOwner> lifecycleOwnerRef;

    /**
     * All three arguments are wrapped in weak references, so the caller must keep them strongly
     * reachable for as long as results should arrive.
     */
    public LivePreparePresenter(Activity activity, PrepareCallback callback, LifecycleOwner owner) {
        this.activityRef = new WeakReference<>(activity);
        this.callbackRef = new WeakReference<>(callback);
        this.lifecycleOwnerRef = new WeakReference<>(owner);
    }

    /**
     * Fetches base info for the session's current room id. The result comes back through
     * onRoomInfoResult on the main thread.
     */
    public void enterRoom() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            LiveInfoBiz.getInstance().fetchRoomBaseInfo(activity.getApplicationContext(), "enterRoom", AppSession.getInstance().getRoomId(), new EnterRoomCallback(this));
        }
    }

    /**
     * The share text comes back through onContentResult.
     */
    public void requestShareInfo() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            LiveInfoBiz.getInstance().fetchShareConfig(activity.getApplicationContext(), "getShareInfo", new ContentCallback(this));
        }
    }

    /**
     * Asks LevelConfigManager to check for a configuration update. Nothing is reported back to
     * PrepareCallback for this call.
     */
    public void checkUpdateConf() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            LevelConfigManager.getInstance().checkUpdate(activity.getApplicationContext(), 500L, "LivePrepareActivity_checkUpdateConf");
        }
    }

    /**
     * Host info comes back through onBeanResult.
     */
    public void requestHostInfo() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            SearchApi.getInstance().fetchHostInfo(activity.getApplicationContext(), "HostInfo", new BeanCallback(this));
        }
    }

    /**
     * Completion comes back through onVoidResult, which carries no payload.
     */
    public void requestGiftImageConfig() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            LiveInfoBiz.getInstance().fetchGiftImgConfig(activity.getApplicationContext(), "getPandaGiftImageConfig", new VoidCallback(this));
        }
    }

    /**
     * Chooses between two GPS prompts based on stored preferences. Opening the settings screen
     * directly takes priority over showing the dialog, and when neither preference holds nothing
     * happens.
     */
    public void ensureGpsEnabled() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            if (GpsPrefs.shouldOpenGpsSettings()) {
                GpsUtils.openGpsSettings(activity.getApplicationContext());
            } else if (GpsPrefs.shouldShowGpsDialog()) {
                GpsDialog mGpsDialog = new GpsDialog(activity);
                // The dismiss listener is attached before show() so the user's choice is handled
                // when the dialog closes.
                mGpsDialog.setOnDismissListener(DismissListener.create(mGpsDialog, activity));
                mGpsDialog.show();
            }
        }
    }

    /**
     * Unlike the other requests, this one does not check the activity; it passes whatever the weak
     * lifecycle-owner reference currently holds. The result comes back through onTaskListResult.
     */
    public void requestNewAnchorTaskList() {
        NewAnchorTaskApi.getInstance().fetchTaskList(lifecycleOwnerRef.get(), new TaskListCallback(this));
    }

    /**
     * Requests an RTMP push address for the session's anchor and channel. On success, onRtmpResult
     * receives the address, path and room id.
     */
    public void requestStreamAddress() {
        Activity activity = activityRef.get();
        if (activity != null) {
            StreamApi.getInstance().fetchRtmpAddress(activity.getApplicationContext(), "startProjection_getRTMPAddress", AppSession.getInstance().getAnchorInfo(), AppSession.getInstance().getChannelId(), new RtmpAddressCallback(this));

        }
    }

    public void requestNewAnchorTaskConfig() {
        Activity activity = activityRef.get();
        if (activity != null) {
            // The anchor info's id is sent as the identifier for the task-config request; the
            // result comes back through onTaskConfigResult.
            String rid = AppSession.getInstance().getAnchorInfo().id;
            NewAnchorTaskApi.getInstance().fetchTaskConfig(lifecycleOwnerRef.get(), rid, new TaskConfigCallback(this));
        }
    }

    /**
     * Looks up guideSel in the session's anchor-guide map. When it is found, a statistics event is
     * reported and the guide opens in WebViewActivity. An empty key, a missing map or an unknown
     * key does nothing.
     */
    public void openAnchorGuide(String guideSel) {
        Activity activity = activityRef.get();
        if (activity != null && !TextUtils.isEmpty(guideSel)) {
            Map<String, RoomConfig.Option> guides = AppSession.getInstance().getAnchorGuides();
            if (guides != null) {
                final RoomConfig.Option option = guides.get(guideSel);
                if (option != null) {
                    StatisticsReporter.report(StatisticsReporter.EVENT_ANCHOR_GUIDE, guideSel, AppSession.getInstance().getAnchorInfo().id);

                    // The option's label is used as the page URL and its value as the page title.
                    String url = option.label;
                    String title = option.value;

                    Intent toWeb = new Intent(activity, WebViewActivity.class);
                    toWeb.putExtra("url_key", url);
                    toWeb.putExtra("title_key", title);

                    activity.startActivity(toWeb);
                }
            }
        }
    }

    /**
     * Opens the session's activity-popup link in WebViewActivity. A null popup, or a null or empty
     * link, does nothing.
     */
    public void openActivityPopup() {
        Activity activity = activityRef.get();
        if (activity != null) {
            final RoomConfig.Detail popup = AppSession.getInstance().getActivityPopup();
            if (popup != null && popup.link != null && !popup.link.isEmpty()) {
                String url = popup.link;

                Intent toWeb = new Intent(activity, WebViewActivity.class);
                toWeb.putExtra("url_key", url);

                activity.startActivity(toWeb);
            }
        }
    }

    /**
     * Requires a non-empty live_type; without one, only a toast asking the user to pick a category
     * is shown. Otherwise the current activity is finished, the type and its name are saved, and
     * ScreenRecordActivity is started.
     */
    public void startLive(CharSequence live_type, CharSequence live_type_name) {
        Activity activity = activityRef.get();
        if (activity != null) {
            if (TextUtils.isEmpty(live_type)) {
                Toast.makeText(activity.getApplicationContext(), R.string.pl_libpanda_tip_select_live_classification, Toast.LENGTH_SHORT).show();
            } else {
                ActivityUtils.finish(activity);

                // The type name is stored through GpsPrefs and also, below, through PreferenceUtil
                // under current_selected_live_type_name, next to the type itself under
                // current_selected_live_type.
                GpsPrefs.setSelectedLiveTypeName(live_type_name.toString());

                PreferenceUtil.putString(activity.getApplicationContext(), "current_selected_live_type", !TextUtils.isEmpty(live_type) ? live_type.toString() : "");
                PreferenceUtil.putString(activity.getApplicationContext(), "current_selected_live_type_name", !TextUtils.isEmpty(live_type_name) ? live_type_name.toString() : "");

                Intent intent = new Intent(activity, ScreenRecordActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Opens the vertical live screen by the class name from LiveRouter, but only if
     * LaunchUtils.ensureLoggedIn passes. The preview flag is passed as an intent extra; when it is
     * true, a preview statistics event is also reported first.
     */
    public void startStreamActivity(boolean preview) {
        Activity activity = activityRef.get();
        if (activity != null && LaunchUtils.ensureLoggedIn(activity)) {

            if (preview) {
                StatisticsReporter.report(StatisticsReporter.EVENT_START_PREVIEW, "", AppSession.getInstance().getAnchorInfo().id);
            }

            Intent intent = new Intent().setClassName(activity, LiveRouter.VERTICAL_LIVE);

            intent.putExtra("INTENT_EXTRA_NAME_PREVIEW", preview);
            activity.startActivity(intent);
        }
    }

    /**
     * Users who are not registered are sent to the anchor web page, with platform, version,
     * channel and guid as query parameters. Registered users who pass the login check and whose
     * live type is not 1 get the host page instead; anyone else gets nothing.
     */
    public void openAnchorWeb() {
        Activity activity = activityRef.get();
        if (activity != null) {
            if (!PandaBiz.isRegistered(AppSession.getInstance().getUserInfo().uid)) {
                final String __plat = DeviceUtil.getPlatform();
                final String __version = DeviceUtil.getVersionName(activity.getApplicationContext());
                final String __guid = BaseUtils.getGuid(activity.getApplicationContext());
                String __channel = DeviceUtil.getChannel(activity.getApplicationContext());
                // Only the channel is URL-encoded. If encoding throws, the stack trace is printed
                // and the raw channel is used.
                try {
                    __channel = URLEncoder.encode(__channel, "UTF-8");
                } catch (Throwable e){
                    e.printStackTrace();
                }
                String openUrl = "https://m.streaming.example/anchor.html?__plat=" + __plat + "&__version=" + __version
                        + "&__channel=" + __channel
                        + "&__guid=" + __guid;

                CommonUtils.openUrl(activity, openUrl, 0);
            } else if (LaunchUtils.ensureLoggedIn(activity) && AppSession.getInstance().getLiveType() != 1) {
                LiveRouter.openHostPage(false);
            }
        }
    }

    /**
     * Returns true once recording has been handed to ScreenRecordManager, and false when the
     * activity is gone or rtmp is null or empty. The value does not depend on what startRecord
     * does.
     */
    public boolean startScreenRecord(String rtmp) {
        boolean started = false;
        Activity activity = activityRef.get();
        if (activity != null && !TextUtils.isEmpty(rtmp)) {
            started = true;
            ScreenRecordManager pandaRecordScreen = ScreenRecordManager.getInstance();
            pandaRecordScreen.startRecord(activity, rtmp);
        }
        return started;
    }

    /**
     * Stops and releases the recorder in two cases: live type 2 with storage mode 2, whatever
     * stopService says, or live type 1 when stopService is true. Every other combination leaves
     * recording running.
     */
    public void stopScreenRecord(boolean stopService) {
        Activity activity = activityRef.get();
        if (activity != null) {
            DataStorage dataStorage = DataStorage.getInstance();
            if (AppSession.getInstance().getLiveType() == 2 && 2 == dataStorage.getMode()) {
                ScreenRecordManager pandaRecordScreen = ScreenRecordManager.getInstance();
                pandaRecordScreen.stop();
                pandaRecordScreen.release(activity.getApplicationContext());
            }
            if (AppSession.getInstance().getLiveType() == 1 && stopService) {
                ScreenRecordManager pandaRecordScreen = ScreenRecordManager.getInstance();
                pandaRecordScreen.stop();
                pandaRecordScreen.release(activity.getApplicationContext());
            }
        }
    }

    /**
     * Base class with empty handlers, so the screen overrides only the results it needs. In each
     * handler, success means result is true with empty code and message; on failure, payload
     * arguments are null and code and message come from the failed request.
     */
    public static class PrepareCallback {
        public void onRoomInfoResult(boolean result, EnterRoomInfo enterRoomInfo, String code, String message) {
        }

        public void onContentResult(boolean result, String content, String code, String message) {
        }

        public void onBeanResult(boolean result, BeanModel beanModel, String code, String message) {
        }

        public void onVoidResult(boolean result, String code, String message) {
        }

        public void onTaskListResult(boolean result, NewAnchorTaskListModel taskListModel, String code, String message) {
        }

        public void onRtmpResult(boolean result, String rtmpAdddress, String rtmpPath, String roomId, String code, String message) {
        }

        public void onTaskConfigResult(boolean result, NewAnchorTaskConfigModel taskConfigModel, String code, String message) {
        }
    }
}
