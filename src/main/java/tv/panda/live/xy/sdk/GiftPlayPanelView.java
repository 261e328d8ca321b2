/*
 * Plays a gift animation by drawing a series of image files frame by frame while the view is
 * selected. setFiles installs the frames and resets the frame position and cached matrix. Each
 * onDraw decodes the next file, wrapping round the array, then posts another invalidate, so frames
 * loop as fast as the view redraws. When the view is not selected or has no frames, it draws as a
 * plain image view.
 */
package tv.panda.live.xy.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.io.File;

/**
 * 礼物 view 的类
 */
public class GiftPlayPanelView extends AppCompatImageView {

    private File[] frames;
    private Matrix frameMatrix;
    /**
     * Grows by one on every animated draw; frameFileAt wraps it with the modulo.
     */
    private int frameIndex;
    private Paint paint;

    public GiftPlayPanelView(Context context) {
        this(context, null);
    }

    public GiftPlayPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public GiftPlayPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint= new Paint();
    }

    /**
     * 设置要播放的帧文件
     */
    public void setFiles(File[] files) {
        this.frames = files;
        frameIndex = 0;
        // Clearing the matrix makes the next frame rebuild it for the new files.
        frameMatrix = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isSelected() || frames == null || frames.length == 0) {
            super.onDraw(canvas);
            return;
        }

        // A three-file array is drawn in the order 0, 1, 2, 0, and so on.
        File file = frameFileAt(frameIndex);
        frameIndex += 1;

        Bitmap bm = decodeFrame(file);
        if (bm != null) {
            canvas.save();
            drawFrame(canvas, bm);
            canvas.restore();
        }
        // Asks for the next draw at once, so the loop continues for as long as the view stays
        // selected.
        postInvalidate();
    }

    /**
     * 绘制每一帧
     * @param canvas 画板
     * @param bm 图片 bitmap
     */
    private void drawFrame(final Canvas canvas, final Bitmap bm) {
        if (canvas == null || bm == null) {
            return;
        }

        // The matrix is built once, from the first frame drawn, and reused for later frames.
        if (frameMatrix == null) {
            frameMatrix = new Matrix();

            final int width = getWidth();
            final int height = getHeight();

            final float viewScale = (float)width / height;

            final int bmW = bm.getWidth();
            final int bmH = bm.getHeight();
            final float scale = (float)bmW / bmH;

            float factor;
            // The scale fills the view and crops the overflow, centred. A 200x100 view with a
            // 100x100 frame gives factor 2, a 200x200 image and dy -100, so it shifts up by 50.
            if (viewScale > scale) {
                factor = (float)width / bmW;
            } else {
                factor = (float)height / bmH;
            }

            frameMatrix.postScale(factor, factor);

            final int dx = (int)(width - (bmW * factor));
            final int dy = (int)(height - (bmH * factor));

            frameMatrix.postTranslate(dx / 2, dy / 2);
        }

        canvas.drawBitmap(bm, frameMatrix, paint);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Redraws so that selecting starts the animation and deselecting falls back to the normal
        // image.
        postInvalidate();
    }

    private File frameFileAt(final int index) {
        if (frames == null || frames.length == 0) {
            return null;
        }

        final int len = frames.length;
        final int p = index % len;
        return frames[p];
    }

    private Bitmap decodeFrame(final File file) {
        if (file == null) {
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses half the memory of ARGB_8888 but has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
