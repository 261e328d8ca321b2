/*
 * Draws a number as bitmaps and animates it counting from one value to another: a prefix image,
 * then one image per decimal digit. startNumberScroll starts a ScrollerCompat whose x coordinate
 * stands for the current number. onDraw reads that value on each frame and keeps invalidating
 * until the scroll ends, then draws the final value. Digit and prefix bitmaps come from the shared
 * NumberBitmapCache when the view is built.
 */
package tv.panda.live.xy.sdk.combo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.widget.ScrollerCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import java.util.List;

public class ComboNumView extends AppCompatImageView {
    private Paint paint;
    private Bitmap prefixBitmap;
    /**
     * Indexed by digit value, so it needs an entry for each of 0 to 9.
     */
    private List<Bitmap> digitBitmaps;
    /**
     * Vertical offsets that centre the bitmaps, computed on the first draw; -1 means not yet
     * computed, and later height changes do not recompute them.
     */
    private int prefixY = -1;
    private int digitY = -1;
    private ScrollerCompat scroller;

    public ComboNumView(Context context) {
        this(context, null);
    }

    public ComboNumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComboNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    private void initScroller() {
        this.scroller = ScrollerCompat.create(getContext(), new DecelerateInterpolator());
        paint = new Paint();
        loadDigitBitmaps();
    }

    private void loadDigitBitmaps() {
        digitBitmaps = NumberBitmapCache.getInstance().getNumberBitmaps(getContext());
        prefixBitmap = NumberBitmapCache.getInstance().getXBitmap(getContext());
    }

    /**
     * 启动数字滚动，从fromNum起滚动overflow个，滚动时长按个数计算，最长3000毫秒
     *
     * @return 滚动时长，参数无效时返回-1
     */
    public int startNumberScroll(int fromNum, int overflow, int duration) {
        int timedur = -1;
        // A zero overflow, a negative fromNum or a negative duration changes nothing and returns
        // -1.
        if (overflow != 0 && fromNum >= 0 && duration >= 0) {
            setVisibility(VISIBLE);

            // A scroll already in progress continues from its current value to fromNum + overflow.
            // The whole distance is timed per number: current 5, fromNum 8 and overflow 2 give
            // 40 * 5 = 200 ms, scrolling from 5 to 10.
            if (scroller.computeScrollOffset()) {
                int currNum = scroller.getCurrX();
                timedur = 40 * Math.abs(fromNum - currNum + overflow);
                if (timedur > 3000) timedur = 3000;
                scroller.startScroll(currNum, 0, fromNum - currNum + overflow, 0, timedur);
            } else {
                // A fresh scroll takes 40 ms per number, capped at 3000: fromNum 3 and overflow 5
                // scroll from 3 to 8 in 200 ms, while overflow 100 would need 4000 ms and gets
                // 3000.
                timedur = 40 * overflow;
                if (timedur > 3000) timedur = 3000;
                scroller.startScroll(fromNum, 0, overflow, 0, timedur);
            }

            postInvalidate();
        }

        return timedur;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (scroller.computeScrollOffset()) {
            int currNum = scroller.getCurrX();
            // Values of zero or below are not drawn, so the view stays empty.
            if (currNum > 0) {
                canvas.save();
                drawNumber(canvas, currNum);
                canvas.restore();
            }

            // Keeps requesting frames until the scroller reports it is done.
            postInvalidate();
        } else {
            // Once the scroll ends, every redraw shows the final value, and abortAnimation pins
            // the scroller's position to it.
            int finalX = scroller.getFinalX();
            scroller.abortAnimation();
            if (finalX > 0) {
                canvas.save();
                drawNumber(canvas, finalX);
                canvas.restore();
            }
        }
    }

    private void drawNumber(Canvas canvas, int currNum) {
        if (digitBitmaps != null && prefixBitmap != null && digitBitmaps.size() > 0) {
            String numStr = String.valueOf(currNum);
            int len = numStr.length();
            if (len != 0) {
                int left = 0;
                if (prefixY < 0) {
                    prefixY = (getHeight() - prefixBitmap.getHeight()) / 2;
                }
                canvas.drawBitmap(prefixBitmap, left, prefixY, paint);
                left += prefixBitmap.getWidth();

                // Each character of the decimal string indexes digitBitmaps, drawn left to right
                // after the prefix; digitY comes from the first digit's height and is used for all
                // digits.
                for (int i = 0; i < len; i++) {
                    int num = Integer.valueOf(numStr.substring(i, i + 1));
                    Bitmap bm = digitBitmaps.get(num);

                    if (digitY < 0) {
                        digitY = (getHeight() - bm.getHeight()) / 2;
                    }
                    canvas.drawBitmap(bm, left, digitY, paint);
                    left += bm.getWidth();
                }
            }
        }

    }
}
