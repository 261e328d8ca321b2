/*
 * Plays a frame sequence through a main-thread Handler: startAnim drops any pending frame and
 * calls showFrame(0), and each showFrame decodes one file onto the texture's canvas and posts the
 * next index. Indices run past the file count and wrap with modulo for the repeats; once past the
 * total, the surface is cleared and the end is reported.
 */
package tv.panda.live.xy.xyenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;

import java.io.File;

/**
 * Plays frame files on a TextureView, one frame every 40 ms, the whole sequence repeatCount more
 * times after the first; the listener hears the start and the end.
 */
public class CommonEnterTextureFrameAnimView extends TextureView {
    private static final long FRAME_MS = 40;

    public interface FrameAnimListener {
        void onFrameAnimStart();

        void onFrameAnimEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Rect dst = new Rect();
    private File[] files = new File[0];
    private int repeatCount;
    private FrameAnimListener listener;

    public CommonEnterTextureFrameAnimView(Context context) {
        this(context, null);
    }

    public CommonEnterTextureFrameAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEnterTextureFrameAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOpaque(false);
    }

    public void setFiles(File[] files, int repeatCount) {
        // Null becomes an empty array, so startAnim then ends at once, before any modulo by zero.
        this.files = files == null ? new File[0] : files;
        this.repeatCount = Math.max(repeatCount, 0);
    }

    public void setListener(FrameAnimListener listener) {
        this.listener = listener;
    }

    public void startAnim() {
        // Clears the callbacks of a running play so two chains of frames never run at once.
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onFrameAnimStart();
        }
        showFrame(0);
    }

    private void showFrame(final int index) {
        // Total frames are files times passes: 10 files with repeatCount 2 end at index 30, and
        // index 23 shows file 3.
        if (index >= files.length * (repeatCount + 1)) {
            clear();
            if (listener != null) {
                listener.onFrameAnimEnd();
            }
            return;
        }
        draw(files[index % files.length]);
        handler.postDelayed(() -> showFrame(index + 1), FRAME_MS);
    }

    private void draw(File file) {
        // Nothing is drawn until the surface exists; the frame is skipped but the timing still
        // advances.
        Canvas canvas = isAvailable() ? lockCanvas() : null;
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Bitmap frame = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (frame != null) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(frame, null, dst, null);
            // Each frame is decoded anew and freed right after drawing, so only one frame bitmap
            // is held at a time.
            frame.recycle();
        }
        unlockCanvasAndPost(canvas);
    }

    private void clear() {
        Canvas canvas = isAvailable() ? lockCanvas() : null;
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            unlockCanvasAndPost(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the posted frames so none run after detach; the end callback is then not called.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
