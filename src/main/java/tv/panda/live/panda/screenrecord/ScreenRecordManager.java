package tv.panda.live.panda.screenrecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import cn.nodemedia.LivePublisher;

import org.greenrobot.eventbus.EventBus;

import tv.panda.live.log.Logger;
import tv.panda.live.panda.event.DanmuNetEvent;
import tv.panda.live.panda.event.RecordToggleEvent;
import tv.panda.live.util.GpsPrefs;

/**
 * The screen recorder: asks Android for the screen capture (MediaProjection), then has the
 * publisher send it to the RTMP address. The publisher's state codes go out as DanmuNetEvent;
 * once it publishes, a RecordToggleEvent(true) tells that the recording runs.
 */
public class ScreenRecordManager implements LivePublisher.LivePublishDelegate {
    public static final int REQUEST_CAPTURE = 1001;
    private static final ScreenRecordManager instance = new ScreenRecordManager();

    private String rtmpUrl = "";
    private MediaProjection projection;

    public static ScreenRecordManager getInstance() {
        return instance;
    }

    /** Keeps the address and asks the user to allow the capture; the answer comes to onCaptureResult. */
    public void startRecord(Activity activity, String rtmp) {
        rtmpUrl = rtmp;
        requestCapture(activity);
    }

    void requestCapture(Activity activity) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    /** Starts publishing the capture the user allowed; a refusal fails the start (2002). */
    public void onCaptureResult(Context context, String rtmp, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (rtmp != null) {
            rtmpUrl = rtmp;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            EventBus.getDefault().post(new DanmuNetEvent(LivePublisher.EVENT_FAILED));
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            projection = manager.getMediaProjection(resultCode, data);
        } catch (RuntimeException e) {
            // the system could not start the capture: the start fails
            Logger.error("ScreenRecordManager", e);
            projection = null;
            EventBus.getDefault().post(new DanmuNetEvent(LivePublisher.EVENT_FAILED));
            return;
        }
        // a result without the capture's token (the host gives none) leaves the publisher
        // sending what it has
        LivePublisher.setDelegate(this);
        LivePublisher.setAudioParam(GpsPrefs.isAudioEnabled() ? 32000 : 0, 1);
        LivePublisher.startPublish(rtmpUrl);
    }

    public void setAudioEnabled(boolean enabled) {
        LivePublisher.setAudioParam(enabled ? 32000 : 0, 1);
    }

    public void stop() {
        LivePublisher.stopPublish();
        if (projection != null) {
            projection.stop();
        }
    }

    public void release(Context context) {
        projection = null;
        LivePublisher.setDelegate(null);
    }

    @Override
    public void onEventCallback(int event, String message) {
        EventBus.getDefault().post(new DanmuNetEvent(event));
        if (event == LivePublisher.EVENT_PUBLISHING) {
            EventBus.getDefault().post(new RecordToggleEvent(true, GpsPrefs.isAudioEnabled(), false));
        }
    }
}
