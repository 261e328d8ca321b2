package tv.panda.live.panda.pili;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.ScaleGestureDetector;
import android.widget.Toast;

import com.qiniu.pili.droid.a.e_2;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;

import tv.panda.live.biz.stream.StreamApi;
import tv.panda.live.panda.activity.LiveRoomActivity;

/**
 * Base of the second engine's camera screen: the RTC streaming manager, the work thread that
 * publishes and zooms (message 2 sets zoomValue), the states the screen's listeners keep
 * (readyToStart, cameraReady, startPending, isStreaming, the zoom), and the room's chat through
 * LiveRoomActivity. Once publishing runs, co-hosting is enabled and its panel set up (setupConference).
 */
public abstract class BaseStreamActivity extends LiveRoomActivity implements StreamingSessionListener,
        StreamingStateChangedListener, ScaleGestureDetector.OnScaleGestureListener {
    protected e_2 streamingManager;
    protected Handler workHandler;
    private HandlerThread workThread;
    protected volatile boolean readyToStart = false;
    protected volatile boolean cameraReady = false;
    protected volatile boolean startPending = false;
    protected volatile boolean isStreaming = false;
    /** The co-host panel is there: publishing has run once. */
    protected volatile boolean conferenceEnabled = false;
    protected int maxZoom = 0;
    protected int currentZoom = 0;
    protected int zoomValue = 0;

    protected void initHandlers() {
        workThread = new HandlerThread("BaseStreamActivity");
        workThread.start();
        workHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2 && streamingManager != null) {
                    streamingManager.h(zoomValue);
                }
            }
        };
    }

    /** Publishing may start once the camera is ready and nothing is published yet. */
    protected boolean canStartStreaming() {
        return readyToStart && !isStreaming;
    }

    /** Starts publishing on the work thread; afterwards the co-host panel is set up. */
    protected void startPublishing() {
        startPending = true;
        workHandler.post(() -> {
            if (streamingManager != null && readyToStart && streamingManager.f()) {
                isStreaming = true;
                startPending = false;
                conferenceEnabled = true;
                runOnUiThread(this::setupConference);
            }
        });
    }

    /** Views that need the prepared streaming manager; none by default. */
    protected void initViews2() {
    }

    /** The co-host panel of a running broadcast; none by default. */
    protected void setupConference() {
    }

    /** Reports a state of the room's chat connection to the stream server. */
    protected void reportDanmakuEvent(String rid, String roomId, String server, String result, String status,
                                      String errCode, String errDesc, String extra) {
        StreamApi.getInstance().reportDanmakuEvent(getApplicationContext(), rid, roomId, server, result, status, errCode, errDesc);
    }

    protected void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    protected void releaseResources() {
        releaseRoom();
        if (workThread != null) {
            workThread.quitSafely();
        }
    }
}
