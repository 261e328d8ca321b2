package tv.panda.live.broadcast;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

/**
 * Stand-in for the native RTMP recorder that the camera recorder (MainActivity) pushes its preview
 * frames through: an encoder and a streaming device, not rebuilt. It checks the stream's settings,
 * takes the microphone while it records, and reports to the screen's handler the state the screen
 * waits for: 262 when the microphone can't be had. It takes frames of the stream's size while
 * recording and sends nothing anywhere.
 */
public class RtmpRecorderProxy {
    public static final int MSG_AUDIO_BUSY = 262;
    private static final int SAMPLE_RATE = 44100;

    private final String url;
    private final int width;
    private final int height;
    private final Handler handler;
    private int camera;
    private AudioRecord audio;
    private volatile boolean recording;

    public RtmpRecorderProxy(String url, int width, int height, int bitrate, int fps, boolean portrait, Handler handler) {
        if (url == null || !url.startsWith("rtmp://") || width <= 0 || height <= 0 || bitrate <= 0 || fps <= 0) {
            throw new IllegalArgumentException("bad stream " + url + " " + width + "x" + height + " " + bitrate + " " + fps);
        }
        this.url = url;
        this.width = width;
        this.height = height;
        this.handler = handler;
    }

    public void setCurrentCamera(int camera) {
        this.camera = camera;
    }

    public synchronized void StartRecorder() {
        if (recording) {
            return;
        }
        int buffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audio = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(buffer, 4096));
        if (audio.getState() == AudioRecord.STATE_INITIALIZED) {
            audio.startRecording();
        }
        if (audio.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audio.release();
            audio = null;
            handler.sendEmptyMessage(MSG_AUDIO_BUSY);
            return;
        }
        recording = true;
    }

    /** An NV21 preview frame of the stream's size; other sizes are dropped. */
    public boolean RecorderFrame(byte[] frame, int frameWidth, int frameHeight) {
        return recording && frame != null && frameWidth == width && frameHeight == height
                && frame.length >= frameWidth * frameHeight * 3 / 2;
    }

    public synchronized void StopRecorder() {
        recording = false;
        if (audio != null) {
            audio.stop();
            audio.release();
            audio = null;
        }
    }
}
