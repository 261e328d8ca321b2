/*
 * Queue-driven gift player that plays each gift's frames five full times, scaled to cover the view
 * and centered. Its MessageQueue calls handle, which loads frames through BasePanel's loadFiles
 * and stores them with applyFrames. draw shows one frame per call until five passes are done.
 * reset then asks the queue for the next message.
 */
package tv.panda.xingyan.giftanimlib.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.io.File;

import tv.panda.xingyan.giftanimlib.queue.MessageHandler;
import tv.panda.xingyan.giftanimlib.queue.MessageQueue;
import tv.panda.xingyan.giftanimlib.model.XYMsg;
import tv.panda.xingyan.giftanimlib.util.Logger;

public class SurfaceViewPanel extends BasePanel implements MessageHandler<XYMsg.GiftMsg> {

  private Paint paint = new Paint();
  private boolean paused;
  private File[] frames;
  private Matrix matrix;
  private int frameIndex;
  private MessageQueue<XYMsg.GiftMsg> msgQueue = new MessageQueue<>(this);

  public SurfaceViewPanel(View mAnimView) {
    super(mAnimView);
  }

  /**
   * Returns false when there are no frames; the queue then treats the panel as idle. Clearing
   * matrix makes placement recompute from the new gift's first bitmap.
   */
  private boolean applyFrames(File[] files) {
    boolean result = false;
    if (files == null || files.length == 0) return result;

    frames = files;
    matrix = null;
    frameIndex = 0;

    return true;
  }

  private void reset() {
    frames = null;
    msgQueue.dispatchNext();
  }

  /**
   * Once finished, every draw call runs reset, so the queue is polled until a new gift is applied.
   */
  @Override public void draw(Canvas canvas) {

    boolean animFinished = isFinished(frameIndex);

    if (!animFinished) {
      Logger.log("SurfaceViewPanel", "onDraw computeScrollOffset");
      File file = frameAt(frameIndex);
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

  /**
   * Besides pausing, this drops the current frames and all waiting messages. The next draw then
   * calls reset, which sets the queue idle.
   */
  @Override public void onPause() {
    paused = true;
    frames = null;
    msgQueue.clear();
  }

  /**
   * The matrix is computed once per gift from its first decoded bitmap and reused for every later
   * frame. For example, a 720x720 bitmap in a 1080x1920 view has ratio 1 > 0.5625, so it is scaled
   * by 1920/720 ≈ 2.67 and shifted left by about 420.
   */
  private void drawFrame(Canvas canvas, Bitmap bm) {
    if (canvas == null || bm == null) return;
    if (matrix == null) {
      matrix = new Matrix();
      int viewWidth = getViewWidth();
      int bmWidth = bm.getWidth();
      int viewHeight = getViewHeight();
      int bmHeight = bm.getHeight();
      //指定中央
      float viewRatio = (float) viewWidth / viewHeight;
      float bitmapRatio = (float) bmWidth / bmHeight;
      float ratio;
      if (bitmapRatio > viewRatio) {
        ratio = (float) viewHeight / bmHeight;
      } else {
        ratio = (float) viewWidth / bmWidth;
      }
      int dx = (int) (viewWidth - bmWidth * ratio);
      int dy = (int) (viewHeight - bmHeight * ratio);
      matrix.postScale(ratio, ratio);
      matrix.postTranslate(dx / 2, dy / 2);
    }
    canvas.drawBitmap(bm, matrix, paint);
  }

  /**
   * With 8 frames, frameIndex 40 gives times 5, so 40 frames (five passes) are drawn before the
   * animation finishes.
   */
  private boolean isFinished(int frameIndex) {
    boolean result = true;
    if (frames == null || frames.length == 0 || paused) return result;
    int len = frames.length;
    int times = frameIndex / len;
    result = times >= 5;
    return result;
  }

  /**
   * frameIndex starts at 0 and only grows, so p stays within 0 to len-1 without a negative wrap.
   */
  private File frameAt(int index) {
    File result = null;
    if (frames != null && frames.length != 0) {
      int len = frames.length;
      int p = index % len;
      return frames[p];
    }
    return result;
  }

  private Bitmap decodeFrame(File file) {
    if (file == null) return null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
  }

  /**
   * Exceptions from loadFiles are caught and give false, which leaves the queue idle.
   */
  @Override public boolean handle(XYMsg<XYMsg.GiftMsg> model) {
    boolean result = false;
    if (model == null) {
      return result;
    }
    XYMsg.GiftMsg giftMsg = model.data;
    if (giftMsg == null) {
      return result;
    }
    Logger.log("SurfaceViewPanel", "handleMessage gift_name: " + giftMsg.gift_name);
    try {
      File[] files = loadFiles(giftMsg.gift_id);
      result = applyFrames(files);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
}
