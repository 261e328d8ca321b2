/*
 * Plays gift frame animations from JSON gift messages, queued in a MessageQueue whose handler is
 * this panel. receiveGiftMessage parses each message and queues it. The queue calls handle, which
 * loads frames and a location through BasePanel and stores them with applyGift. Each draw call
 * shows one frame; when the animation ends, reset asks the queue for the next message. A queued
 * message for the same gift, unless its type is "2", adds another loop to the current animation
 * instead of starting a new one.
 */
package tv.panda.xingyan.giftanimlib.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.io.File;

import tv.panda.xingyan.giftanimlib.queue.MessageHandler;
import tv.panda.xingyan.giftanimlib.queue.MessageQueue;
import tv.panda.xingyan.giftanimlib.model.XYMsg;
import tv.panda.xingyan.giftanimlib.util.JsonUtils;
import tv.panda.xingyan.giftanimlib.util.Logger;

public class CanvasTexturePanel extends BasePanel implements MessageHandler<XYMsg.GiftMsg> {

  private Paint paint = new Paint();
  private boolean paused;
  private File[] frames;
  private int animLocation;
  private Matrix matrix;
  private int frameIndex;
  private MessageQueue<XYMsg.GiftMsg> msgQueue = new MessageQueue<>(this);
  private XYMsg.GiftMsg currentGift;
  private String giftType;

  public CanvasTexturePanel(@NonNull View mAnimView) {
    super(mAnimView);
  }

  /**
   * Only messages with cmbact "1" are queued. Type "2" goes to the head of the queue; any other
   * type goes to the tail, unless the tail already holds the same gift id.
   */
  public void receiveGiftMessage(String msg) {
    if (msg == null) {
      return;
    }

    XYMsg<XYMsg.GiftMsg> model =
        JsonUtils.fromJson2(
            msg, new TypeToken<XYMsg<XYMsg.GiftMsg>>() {
            }.getType());

    if (model == null) {
      return;
    }

    XYMsg.GiftMsg giftMsg = model.data;
    if (giftMsg == null) {
      return;
    }

    Logger.log("CanvasTexturePanel", "GiftMsgEvent gift_name: " + giftMsg.gift_name);

    String cmbact = giftMsg.cmbact;
    if ("1".equals(cmbact)) {
      if ("2".equals(giftMsg.gift_type)) {
        // Index 0 puts this message ahead of all waiting ones. It is dispatched at once only if
        // the queue is idle.
        msgQueue.insertAt(model, 0);
      } else {
        //队尾已是同一礼物时不再入队
        int size = msgQueue.size();
        if (size > 0) {
          XYMsg<XYMsg.GiftMsg> last = msgQueue.peekLast();
          if (last.data != null) {
            if (last.data.gift_id != null && last.data.gift_id.equals(giftMsg.gift_id)) {
              return;
            }
          }
        }
        msgQueue.enqueue(model);
      }
    }
  }

  /**
   * Returns false and leaves the state unchanged when there are no frames; MessageQueue then
   * records itself as not busy. Clearing matrix makes the first frame of the new gift recompute
   * its placement.
   */
  private boolean applyGift(File[] files, int location, String gift_type, XYMsg.GiftMsg giftMsg) {
    boolean result = false;
    if (files == null || files.length == 0) return result;

    animLocation = location;
    frames = files;
    matrix = null;
    frameIndex = 0;
    giftType = gift_type;
    currentGift = giftMsg;

    return true;
  }

  /**
   * dispatchNext either starts the next message, which may apply new frames, or marks the queue
   * idle.
   */
  private void reset() {
    frames = null;
    animLocation = 0;
    currentGift = null;
    msgQueue.dispatchNext();
  }

  /**
   * Draws one frame per call, so the host must keep calling draw. While the animation is finished,
   * every call runs reset and polls the queue again.
   */
  @Override public void draw(Canvas canvas) {

    boolean animFinished = isAnimFinished();

    if (!animFinished) {
      Logger.log("CanvasTexturePanel","onDraw computeScrollOffset");
      File file = frameAt(frameIndex);
      Logger.log("CanvasTexturePanel","giftMsg currIndex:" + frameIndex);
      frameIndex++;

      // A frame that fails to decode is skipped, but frameIndex has already counted it.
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
   * Clearing frames makes the next draw see a finished animation and call reset. That reset then
   * finds the emptied queue and sets it idle.
   */
  @Override public void onPause() {
    paused = true;
    frames = null;
    animLocation = 0;
    msgQueue.clear();
  }

  private void drawFrame(Canvas canvas, Bitmap bm) {
    if (canvas == null || bm == null) return;
    if (matrix == null) {
      matrix = computeMatrix(bm, animLocation);
    }
    if (matrix == null) return;
    canvas.drawBitmap(bm, matrix, paint);
  }

  /**
   * Location 0 scales so the bitmap covers the view and centers it. With a 1080x1920 view and a
   * 750x1000 bitmap, the ratios are 0.5625 and 0.75, so ratio = 1.92: the scaled width is 1440 and
   * the shift is -180. Locations 1 to 3 scale to the view width and then align top, center or
   * bottom. Any other value gives null, so drawFrame draws nothing.
   */
  private Matrix computeMatrix(Bitmap bm, int animLocation) {
    Matrix result = new Matrix();
    int viewWidth = getViewWidth();
    int bmWidth = bm.getWidth();
    int viewHeight = getViewHeight();
    int bmHeight = bm.getHeight();
    float viewRatio = (float) viewWidth / viewHeight;
    float bitmapRatio = (float) bmWidth / bmHeight;
    switch (animLocation) {
      case 0://全屏播放
        float ratio;
        if (bitmapRatio > viewRatio) {
          ratio = (float) viewHeight / bmHeight;
        } else {
          ratio = (float) viewWidth / bmWidth;
        }
        int dx = (int) (viewWidth - bmWidth * ratio);
        int dy = (int) (viewHeight - bmHeight * ratio);
        result.postScale(ratio, ratio);
        result.postTranslate(dx / 2, dy / 2);
        break;
      case 1://上半屏
        float ratio2 = (float) viewWidth / bmWidth;
        int dx2 = (int) (viewWidth - bmWidth * ratio2);
        result.postScale(ratio2, ratio2);
        result.postTranslate(dx2 / 2, 0);
        break;
      case 2://中间播放
        float ratio3 = (float) viewWidth / bmWidth;
        int dx3 = (int) (viewWidth - bmWidth * ratio3);
        int dy3 = (int) (viewHeight - bmHeight * ratio3);
        result.postScale(ratio3, ratio3);
        result.postTranslate(dx3 / 2, dy3 / 2);
        break;
      case 3://底部
        float ratio4 = (float) viewWidth / bmWidth;
        int dx4 = (int) (viewWidth - bmWidth * ratio4);
        int dy4 = (int) (viewHeight - bmHeight * ratio4);
        result.postScale(ratio4, ratio4);
        result.postTranslate(dx4 / 2, dy4);
        break;
      default:
        result = null;
    }

    return result;
  }

  private boolean isAnimFinished() {
    boolean result = true;
    if (frames == null
        || frames.length == 0
        || paused) {
      return result;
    }

    int len = frames.length;
    // x is 0 at the very start and again at the end of each full pass through the frames.
    int x = frameIndex % len;
    if (x == 0) {

      //查看是否有下一条礼物信息，如果是同一礼物就继续播放，否则退出
      boolean notInCombo = !"2".equals(giftType);
      // If the next queued message is the same gift, it is consumed and frameIndex goes back to 0
      // so the sequence plays again. With 10 frames, frameIndex 10 becomes 0, times is 0, and
      // playback continues. Type "2" gifts never chain this way.
      if (notInCombo) {
        XYMsg<XYMsg.GiftMsg> nextMsg = msgQueue.peekFirst();
        if (nextMsg != null
            && nextMsg.data != null
            && nextMsg.data.gift_id != null
            && nextMsg.data.gift_id.equals(currentGift.gift_id)) {
          msgQueue.removeFirst();

          frameIndex = 0;
          Logger.log("CanvasTexturePanel","isAnimFinished removeNextMsg");
        }
      }
    }

    // With 10 frames and no chaining, frameIndex 10 gives times 1, so the animation is finished.
    int times = frameIndex / len;

    result = times >= 1;

    return result;
  }

  private File frameAt(int index) {
    File result = null;
    if (frames != null && frames.length != 0) {
      int len = frames.length;
      // The negative-remainder case wraps, so index -1 maps to the last frame.
      int p = index % len;
      if (p < 0) {
        p = p + len;
      }
      return frames[p];
    }
    return result;
  }

  private Bitmap decodeFrame(File file) {
    if (file == null) return null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // RGB_565 uses 2 bytes per pixel instead of 4, but it drops the alpha channel.
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
  }

  /**
   * An exception from loadFiles is caught and gives false. The queue then goes idle, and the next
   * dispatch comes from a later enqueue or from draw calling reset.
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

    Logger.log("CanvasTexturePanel","handleMessage gift_name: " + giftMsg.gift_name);

    try {
      File[] files = loadFiles(giftMsg.gift_id);
      int location = findLocation(giftMsg.gift_id);
      result =  applyGift(files, location,giftMsg.gift_type,giftMsg);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }
}
