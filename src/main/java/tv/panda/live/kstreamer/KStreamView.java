/*
 * Wraps a KSYStreamer behind the BaseStreamView calls. onStreamStart inflates the layout through
 * initView, builds and configures the streamer, wires its info, error and log listeners, sets up
 * tap focus and a beauty filter, then starts the camera preview. Most other overrides forward
 * straight to that streamer, so they need onStreamStart to have run first. Info events report
 * readiness and schedule speedReporter, which polls upload bitrate onto networkSpeedListener.
 * Error events notify streamStateListener and stop either the stream or the camera preview.
 * setMuted overlays a PaintView on the outgoing video through a ViewCapture fed into mixer sink
 * pin 7.
 */
package tv.panda.live.kstreamer;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;

import com.ksyun.media.streamer.capture.ViewCapture;
import com.ksyun.media.streamer.capture.camera.CameraTouchHelper;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.lht.paintview.PaintView;

import java.util.List;

import tv.panda.BaseStreamView;
import tv.panda.StreamApi;
import tv.panda.live.log.Logger;
import tv.panda.listener.StreamListeners;

/**
 * Streaming view built on KSYStreamer. The layout and its child views exist only after initView
 * has found a stream source in the context.
 */
public class KStreamView extends BaseStreamView {
    private final String TAG = "KStreamView";

    /**
     * Host context; initView casts it to StreamApi.StreamSource to read the stream options.
     */
    private Context context;
    private CameraHintView mCameraHintView;
    private PaintView paintView;
    /**
     * Told of camera readiness, camera switches and network errors; it may stay null, and every
     * use here checks it first.
     */
    StreamListeners.StreamStateListener streamStateListener;
    /**
     * Receives upload speed in kilobytes per second from speedReporter.
     */
    StreamListeners.NetworkSpeedListener networkSpeedListener;

    /**
     * Created in onStreamStart; until then any call that dereferences it fails.
     */
    private KSYStreamer streamer;
    private GLSurfaceView previewView;
    private Handler mHandler;
    /**
     * Options from the stream source: flag chooses rotation 0 with the short side as target width
     * (otherwise rotation 90 with the long side as width), enabled chooses the encode method, and
     * mirrored sets front-camera mirroring.
     */
    private StreamApi.StreamOptions streamConfig;
    /**
     * Created on the first setMuted(true) and reused afterwards, so the mixer pin is connected
     * only once.
     */
    private ViewCapture mViewCapture;

    public KStreamView(Context context) {
        super(context);
        init(context);
    }

    public KStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void cleanup() {
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * Views and streamConfig are set only when the context is a StreamApi.StreamSource (the host
     * has already picked this view by the source's name). Otherwise they stay null, and
     * onStreamStart reads both previewView and streamConfig.
     */
    private void initView() {
        if (context instanceof StreamApi.StreamSource) {
            StreamApi.StreamSource data = (StreamApi.StreamSource) context;
            streamConfig = data.getOptions();
            LayoutInflater.from(context).inflate(R.layout.pl_libkstreamer_kstreamerview, this, true);
            mCameraHintView = (CameraHintView) findViewById(R.id.camera_hint);
            previewView = (GLSurfaceView) findViewById(R.id.camera_preview);
            paintView = (PaintView) findViewById(R.id.view_paint);
        }
    }

    @Override
    public void onStreamStart() {
        // Must come first: streamConfig and previewView, both set there, are read below.
        initView();
        mHandler = new Handler();

        // KSYStreamer 初始化
        streamer = new KSYStreamer(context);
        streamer.setAudioKBitrate(96);
        streamer.setPreviewResolution(3);
        streamer.setCameraCaptureResolution(3);
        streamer.setTargetResolution(3);
        streamer.setVideoCodecId(1);
        streamer.setEncodeMethod(streamConfig.enabled ? 2 : 3);

        // The preview surface has to be attached before startCameraPreview at the end of this
        // method.
        streamer.setDisplayPreview(previewView);

        //KSYStreamer 重连机制
        streamer.setEnableRepeatLastFrame(false);
        streamer.setEnableAutoRestart(true, 3000);


        // Read only here, so setUseFrontCamera must be called before onStreamStart; later changes
        // go through switchCamera instead.
        streamer.setCameraFacing(useFrontCamera ? 1 : 0);
        streamer.setFrontCameraMirror(this.streamConfig.mirrored); // 镜像
        streamer.setMuteAudio(false);
        streamer.setEnableAudioPreview(false);
        streamer.setAudioEncodeProfile(1);

        // A null config takes the 90-degree branch.
        if (streamConfig != null && streamConfig.flag) {
            streamer.setRotateDegrees(0);
        } else {
            streamer.setRotateDegrees(90);
        }

        streamer.setOnInfoListener(infoListener);
        streamer.setOnErrorListener(errorListener);
        streamer.setOnLogEventListener(logEventListener);

        // 滤镜出错时重置滤镜
        streamer.getImgTexFilterMgt().setOnErrorListener(new ImgFilterBase.OnErrorListener() {
            @Override
            public void onError(ImgTexFilterBase filter, int errno) {
                // Any filter error makes the manager reset with id 0, replacing the id 20 beauty
                // filter set below.
                streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);
            }
        });

        // 设置手指触摸聚焦
        CameraTouchHelper cameraTouchHelper = new CameraTouchHelper();
        // Taps on the preview drive focus on the streamer's camera capture with no refocus delay,
        // and the hint view shows the focus feedback.
        cameraTouchHelper.setCameraCapture(streamer.getCameraCapture());
        cameraTouchHelper.setRefocusDelay(0);
        previewView.setOnTouchListener(cameraTouchHelper);
        cameraTouchHelper.setCameraHintView(mCameraHintView);


        // 设置美颜滤镜
        streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 20);

        // The beauty setters read filters.get(0), so they act on the filter installed just above.
        streamer.startCameraPreview();
    }

    @Override
    public void onStreamStop() {

    }

    @Override
    public void pauseStream() {
        // Pausing stops the camera and swaps in a dummy audio capture; resumeStream undoes these
        // steps.
        streamer.onPause();
        streamer.stopCameraPreview();
        streamer.setUseDummyAudioCapture(true);
    }

    @Override
    public void resumeStream() {
        // The preview is reattached before the camera restarts; reset clears any leftover focus
        // hint.
        streamer.setDisplayPreview(previewView);
        streamer.startCameraPreview();
        streamer.onResume();
        streamer.setUseDummyAudioCapture(false);
        mCameraHintView.reset();
    }

    @Override
    public void releaseStream() {
        // Listeners are detached and the pending speedReporter removed first, so no callback
        // touches the streamer or reposts itself while it is released; the view capture is stopped
        // before the streamer goes.
        streamer.setOnInfoListener(null);
        streamer.setOnErrorListener(null);
        streamer.setOnLogEventListener(null);
        removeCallbacks(speedReporter);
        stopViewCapture();
        streamer.release();
    }

    @Override
    public void startPreview() {
        // Starts publishing to the URL given to setPushUrl; the camera preview already runs from
        // onStreamStart.
        streamer.startStream();
    }

    @Override
    public void stopPreview() {
        streamer.stopStream();
    }

    @Override
    public void switchCamera() {
        streamer.switchCamera();
        if (null != streamStateListener) {
            // Reports the facing the streamer holds after the switch.
            streamStateListener.onCameraSwitched(streamer.getCameraFacing());
        }
    }

    @Override
    public void setAudioMuted(boolean isMuted) {
        streamer.setMuteAudio(isMuted);
    }

    @Override
    public void enableFlashlight() {
        streamer.toggleTorch(true);
    }

    @Override
    public void disableFlashlight() {
        streamer.toggleTorch(false);
    }

    @Override
    public void setEncodingMirror(boolean mirror) {
        streamer.setFrontCameraMirror(mirror);
    }

    @Override
    public void setFps(int fps) {
        // Capture preview rate and encode target rate are kept equal.
        streamer.setPreviewFps(fps);
        streamer.setTargetFps(fps);
    }

    @Override
    public void setBitrate(int bitrate) {
        // Divides by 1024 into the k-units the streamer takes, with integer truncation. Example:
        // 1024000 gives max 1000, min 750, init 250.
        int max = (bitrate / 1024);
        int min = (int) (max * 0.75);
        int init = (int) (max * 0.25);
        streamer.setVideoKBitrate(min, max, init);
    }

    @Override
    public void setEncodingSize(int width, int height) {
        // Sides are sorted so argument order does not matter. Example: 1280 and 720 target (720,
        // 1280) when flag is set, otherwise (1280, 720).
        int max = Math.max(width, height);
        int min = Math.min(width, height);
        if (streamConfig.flag) {
            streamer.setTargetResolution(min, max);
        } else {
            streamer.setTargetResolution(max, min);
        }
    }

    @Override
    public void setPushUrl(String url) {
        streamer.setUrl(url);
    }

    @Override
    public void setBeautyWhite(float data) {
        // Only the first filter is adjusted, and only if it supports the ratio; a null or empty
        // list or an unsupported ratio leaves it unchanged without any signal.
        List<ImgFilterBase> filters = streamer.getImgTexFilterMgt().getFilter();
        if (filters != null && !filters.isEmpty()) {
            ImgFilterBase mBeauty = filters.get(0);
            if (mBeauty.isWhitenRatioSupported())
                mBeauty.setWhitenRatio(data);
        }
    }

    @Override
    public void setBeautyRed(float data) {
        List<ImgFilterBase> filters = streamer.getImgTexFilterMgt().getFilter();
        if (filters != null && !filters.isEmpty()) {
            ImgFilterBase mBeauty = filters.get(0);
            if (mBeauty.isRuddyRatioSupported())
                mBeauty.setRuddyRatio(data);
        }
    }

    @Override
    public void setBeautySmooth(float data) {
        List<ImgFilterBase> filters = streamer.getImgTexFilterMgt().getFilter();
        if (filters != null && !filters.isEmpty()) {
            ImgFilterBase mBeauty = filters.get(0);
            if (mBeauty.isGrindRatioSupported())
                mBeauty.setGrindRatio(data);
        }
    }

    @Override
    public void setStreamStateListener(StreamListeners.StreamStateListener streamStateListener) {
        this.streamStateListener = streamStateListener;
    }

    @Override
    public void setStreamNetworkSpeedListener(StreamListeners.NetworkSpeedListener networkSpeedListener) {
        this.networkSpeedListener = networkSpeedListener;
    }

    @Override
    public void setMuted(boolean muted) {
        if (muted) {
            // Shows the overlay with a red stroke of width 4 on a transparent background and
            // gesture input off, then streams it; unmuting stops the capture, clears the drawing
            // and hides the view.
            paintView.setVisibility(VISIBLE);
            paintView.setColor(Color.RED);
            paintView.setBgColor(Color.TRANSPARENT);
            paintView.setStrokeWidth(4);
            paintView.setGestureEnable(false);
            if (mViewCapture == null) {
                // First time only: the capture's source pin feeds mixer sink 7, drawn with rect
                // values 0, 0, 1, 1 and a last value of 1.0.
                mViewCapture = new ViewCapture(streamer.getGLRender());
                mViewCapture.getSrcPin().connect(streamer.getImgTexMixer().getSinkPin(7));
                streamer.getImgTexMixer().setRenderRect(7, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
            }
            startViewCapture();
        } else {
            stopViewCapture();
            paintView.clear();
            paintView.setVisibility(GONE);
        }
    }

    private void startViewCapture() {
        if (mViewCapture != null) {
            // Size and rate are copied from the streamer's current target at start, so later
            // setEncodingSize or setFps calls reach the overlay only on the next start.
            mViewCapture.setTargetResolution(
                    streamer.getTargetWidth(), streamer.getTargetHeight());
            mViewCapture.setUpdateFps(streamer.getTargetFps());
            mViewCapture.start(paintView);
        }
    }

    private void stopViewCapture() {
        if (mViewCapture != null) {
            mViewCapture.stop();
        }
    }

    /**
     * Front or back choice, read only by onStreamStart.
     */
    private boolean useFrontCamera = false;

    @Override
    public void setUseFrontCamera(boolean mUseFrontCamera) {
        this.useFrontCamera = mUseFrontCamera;
    }

    /******************************
     ****************Listeners***
     *******************************/

    private KSYStreamer.OnInfoListener infoListener = new KSYStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            switch (what) {
                // Camera parameters (50hz antibanding, auto focus) are applied, and onStreamReady
                // fires, only when a streamStateListener is already set.
                case 1000:
                    Logger.log(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                    if (null != streamStateListener) {
                        Camera.Parameters parameters = streamer.getCameraCapture().getCameraParameters();
                        if (null != parameters) {
                            parameters.setAntibanding("50hz");
                            parameters.setFocusMode("auto");
                            streamer.getCameraCapture().setCameraParameters(parameters);
                        }
                        streamStateListener.onStreamReady();
                    }
                    break;
                case 0:
                    Logger.log(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                    // Removing before posting keeps a single pending speedReporter if the stream
                    // opens again; the first report comes 3 seconds later.
                    removeCallbacks(speedReporter);
                    postDelayed(speedReporter, 3 * 1000);
                    break;
                case 3001:
                    Logger.log(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    break;
                case 3002:
                    Logger.log(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                    break;
                case 3003:
                    Logger.log(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                    break;
                default:
                    Logger.log(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };

    Runnable speedReporter = new Runnable() {
        @Override
        public void run() {
            // Kilobits to kilobytes: 800 kbps reports 100. networkSpeedListener is dereferenced
            // without a check, so it must be set before the stream opens. The runnable reschedules
            // itself every second until releaseStream removes it.
            networkSpeedListener.onNetworkSpeed(streamer.getCurrentUploadKBitrate() / 8);
            postDelayed(this, 1000);
        }
    };
    /**
     * Writes each streamer stats log entry to logcat.
     */
    private StatsLogReport.OnLogEventListener logEventListener = new StatsLogReport.OnLogEventListener() {
        @Override
        public void onLogEvent(StringBuilder singleLogContent) {
            Log.i(TAG, "***onLogEvent : " + singleLogContent.toString());
        }
    };

    private KSYStreamer.OnErrorListener errorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            // This first switch only logs, except that the four network errors (-1009, -1006,
            // -1010, -1007) also notify streamStateListener.
            switch (what) {
                case -1009:
                    Log.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    if (null != streamStateListener) {
                        streamStateListener.onStreamError();
                    }
                    break;
                case -1006:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                    if (null != streamStateListener) {
                        streamStateListener.onStreamError();
                    }
                    break;
                case -1010:
                    Log.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                    if (null != streamStateListener) {
                        streamStateListener.onStreamError();
                    }
                    break;
                case -1007:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    if (null != streamStateListener) {
                        streamStateListener.onStreamError();
                    }
                    break;
                case -2001:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                    break;
                case -2002:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                    break;
                case -2006:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                    break;
                case -2007:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_ERROR_EVICTED");
                    break;
                case -2005:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                case -2003:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                case -2004:
                    Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;

                case -1008:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1011:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1004:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1003:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                default:
                    Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    break;
            }

            // This second switch chooses recovery: video encoder errors and any unlisted code stop
            // the stream, camera errors stop only the camera preview, and audio recorder errors
            // and -4000 to -4004 do nothing. Example: -1006 falls to default, so a failed connect
            // both notifies the listener and stops the stream.
            switch (what) {
                case -1003:
                case -1004:
                    cleanup();
                    stopPreview();
                    break;
                case -2003:
                case -2005:
                case -4000:
                case -4001:
                case -4002:
                case -4003:
                case -4004:
                    break;
                case -2001:
                case -2002:
                case -2006:
                case -2007:
                    streamer.stopCameraPreview();
                    break;
                default:
                    stopPreview();
                    break;
            }
        }
    };

    /**
     * Null until initView has run with a StreamSource context.
     */
    public GLSurfaceView getCameraPreviewFrameView() {
        return previewView;
    }
}
