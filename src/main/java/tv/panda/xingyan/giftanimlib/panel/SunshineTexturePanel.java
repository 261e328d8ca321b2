/*
 * Draws a frame sequence once, one frame per draw call, scaled to the view width and centered.
 * There is no message queue here. onPause sets paused and drops the frames, so draw sees the
 * animation as finished.
 */
package tv.panda.xingyan.giftanimlib.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View;

import java.io.File;

import tv.panda.xingyan.giftanimlib.util.Logger;

public class SunshineTexturePanel extends BasePanel {

  private Paint paint = new Paint();
  private boolean paused;
  private File[] frames;
  private Matrix matrix;
  private int frameIndex;

  public SunshineTexturePanel(@NonNull View mAnimView) {
    super(mAnimView);
  }

  private void reset() {
    frames = null;
  }

  /**
   * reset only drops the frames; frameIndex and matrix keep their values.
   */
  @Override public void draw(Canvas canvas) {

    boolean animFinished = isAnimFinished();

    if (!animFinished) {
      File file = frameAt(frameIndex);
      Logger.log("CanvasTexturePanel","SunshineTexturePanel currIndex:" + frameIndex);
      frameIndex++;

      Bitmap bm = decodeFrame(file);
      if (bm != null) {
        drawFrame(canvas, bm);
      }
    } else {
      reset();
    }
  }

  @Override public void onCreate() {

  }

  @Override public void onDestroy() {

  }

  @Override public void onResume() {
    paused = false;
  }

  @Override public void onPause() {
    paused = true;
    frames = null;
  }

  private void drawFrame(Canvas canvas, Bitmap bm) {
    if (canvas == null || bm == null) return;
    if (matrix == null) {
      matrix = computeMatrix(bm);
    }
    if (matrix == null) return;
    canvas.drawBitmap(bm, matrix, paint);
  }

  /**
   * Scales to the view width and centers vertically. A 540x540 bitmap in a 1080x1920 view gets
   * ratio 2, becomes 1080x1080, and is shifted down (1920-1080)/2 = 420.
   */
  private Matrix computeMatrix(Bitmap bm) {
    Matrix result = new Matrix();

    //指定中央
    int viewWidth = getViewWidth();
    int bmWidth = bm.getWidth();
    int viewHeight = getViewHeight();
    int bmHeight = bm.getHeight();

    float ratio = (float) viewWidth / bmWidth;
    int dx = (int) (viewWidth - bmWidth * ratio);
    int dy = (int) (viewHeight - bmHeight * ratio);
    result.postScale(ratio, ratio);
    result.postTranslate(dx / 2, dy / 2);

    return result;
  }

  /**
   * There is no looping: with 10 frames, indices 0 to 9 are drawn, and at frameIndex 10 the
   * animation is finished.
   */
  private boolean isAnimFinished() {
    return frames == null
        || frames.length == 0
        || paused
        || frameIndex >= frames.length;
  }

  /**
   * An index past the end gives null, and decodeFrame passes that through as a null bitmap.
   */
  private File frameAt(int index) {
    File result = null;
    if (frames != null && frames.length != 0) {
      if (index >= frames.length) {
        return result;
      }
      return frames[index];
    }
    return result;
  }

  private Bitmap decodeFrame(File file) {
    if (file == null) return null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
  }
}
