package com.qiniu.pili.droid.a;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Qiniu PLDroid's RTC streaming manager (RTCMediaStreamingManager), a camera device,
 * encoder and RTC client that no registry serves, under the app's obfuscated names. It opens no
 * camera and sends nothing: it keeps what it is given and reports on the main thread the states the
 * screen waits for: c() start capture gives PREPARING then READY; f() start streaming gives
 * CONNECTING then STREAMING for an rtmp:// publish URL (else IOERROR) and the stream status;
 * g() stop gives SHUTDOWN; a(camera) gives CAMERA_SWITCHED with the camera id. Co-hosts join and
 * leave through startConference/stopConference and joinRemote/leaveRemote (what the RTC server tells a device), and b(viewId) kicks
 * the co-host of that window out. Other calls: i()/j() torch off/on, k() max zoom, l() zoom,
 * m() zoom supported, h(zoom) set the zoom, a(boolean) mirror, b(boolean) debug log, e() destroy,
 * d() stop capture, static a(Context)/a() init/deinit.
 */
public class e_2 {
    public static volatile e_2 last;
    private final Handler main = new Handler(Looper.getMainLooper());
    private StreamingStateChangedListener stateListener;
    private StreamStatusCallback statusCallback;
    private f_2 remoteListener;
    private c_2 conferenceListener;
    public CameraStreamingSetting cameraSetting;
    public StreamingProfile profile;
    public a_2 options;
    public final List<i> remoteWindows = new ArrayList<>();
    public CameraStreamingSetting.CAMERA_FACING_ID camera;
    public boolean capturing;
    public boolean streaming;
    public boolean torch;
    public boolean mirror;
    public int zoom;
    public String publishedUrl;

    public e_2(Context context, AspectFrameLayout frame, GLSurfaceView preview) {
        last = this;
    }

    public static void a(Context context) {
    }

    public static void a() {
    }

    public void a(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    public void a(StreamStatusCallback callback) {
        statusCallback = callback;
    }

    public void a(StreamingPreviewCallback callback) {
    }

    public void a(SurfaceTextureCallback callback) {
    }

    public void a(StreamingSessionListener listener) {
    }

    public void a(f_2 listener) {
        remoteListener = listener;
    }

    public void a(c_2 listener) {
        conferenceListener = listener;
    }

    public void b(boolean debug) {
    }

    public void a(a_2 options) {
        this.options = options;
    }

    public void a(i window) {
        remoteWindows.add(window);
    }

    public void a(CameraStreamingSetting setting, Object microphone, StreamingProfile profile) {
        cameraSetting = setting;
        this.profile = profile;
        camera = CameraStreamingSetting.CAMERA_FACING_ID.values()[setting.getReqCameraId()];
    }

    public void a(StreamingProfile profile) {
        this.profile = profile;
    }

    public void a(CameraStreamingSetting.FaceBeautySetting setting) {
        if (cameraSetting != null) {
            cameraSetting.setFaceBeautySetting(setting);
        }
    }

    public void a(boolean mirror) {
        this.mirror = mirror;
    }

    public void a(CameraStreamingSetting.CAMERA_FACING_ID id) {
        camera = id;
        torch = false;
        report(StreamingState.CAMERA_SWITCHED, id.ordinal());
    }

    public boolean c() {
        capturing = true;
        report(StreamingState.PREPARING, null);
        report(StreamingState.READY, null);
        return true;
    }

    public void d() {
        capturing = false;
    }

    public void e() {
        capturing = false;
        streaming = false;
    }

    public boolean f() {
        if (!capturing) {
            return false;
        }
        report(StreamingState.CONNECTING, null);
        String url = profile == null ? null : profile.publishUrl;
        if (url == null || !url.startsWith("rtmp://") || url.length() <= 7) {
            report(StreamingState.IOERROR, null);
            return false;
        }
        streaming = true;
        publishedUrl = url;
        report(StreamingState.STREAMING, null);
        if (statusCallback != null && profile.avProfile != null) {
            final StreamingProfile.StreamStatus status = new StreamingProfile.StreamStatus();
            status.totalAVBitrate = profile.avProfile.video.bitrate + profile.avProfile.audio.bitrate;
            main.post(() -> statusCallback.notifyStreamStatusChanged(status));
        }
        return true;
    }

    public boolean g() {
        if (!streaming) {
            return false;
        }
        streaming = false;
        publishedUrl = null;
        report(StreamingState.SHUTDOWN, null);
        return true;
    }

    public void h(int zoom) {
        this.zoom = Math.max(0, Math.min(k(), zoom));
    }

    public boolean i() {
        torch = false;
        return true;
    }

    public boolean j() {
        torch = camera == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        return torch;
    }

    public int k() {
        return 40;
    }

    public int l() {
        return zoom;
    }

    public boolean m() {
        return true;
    }

    /** The RTC room joined for a co-host (startConference), null when none. */
    public volatile String conferenceRoom;

    /** Joins the RTC room roomName as userId with the server's token; the co-host's picture follows (joinRemote). */
    public boolean startConference(String userId, String roomName, String roomToken) {
        if (roomToken == null || roomToken.isEmpty()) {
            return false;
        }
        conferenceRoom = roomName;
        return true;
    }

    public void stopConference() {
        conferenceRoom = null;
    }

    /** The RTC server puts co-host userId's picture into the first remote window. */
    public void joinRemote(final String userId) {
        if (!remoteWindows.isEmpty() && remoteListener != null) {
            final i window = remoteWindows.get(0);
            main.post(() -> remoteListener.a(window, userId));
        }
    }

    /** Co-host userId left the anchor's conference. */
    public void leaveRemote(final String userId) {
        if (!remoteWindows.isEmpty() && remoteListener != null) {
            final i window = remoteWindows.get(0);
            main.post(() -> remoteListener.b(window, userId));
        }
    }

    /** The RTC server reports a conference state, such as a failed publish. */
    public void conferenceState(final b_2 state, final int code) {
        if (conferenceListener != null) {
            main.post(() -> conferenceListener.a(state, code));
        }
    }

    /** Kicks out the co-host whose picture is in the window with this surface view id. */
    public boolean b(int viewId) {
        for (i window : remoteWindows) {
            if (window.surface != null && window.surface.getId() == viewId) {
                leaveRemote("");
                return true;
            }
        }
        return false;
    }

    private void report(final StreamingState state, final Object extra) {
        final StreamingStateChangedListener listener = stateListener;
        if (listener != null) {
            main.post(() -> listener.onStateChanged(state, extra));
        }
    }
}
