/*
 * Draws a white square outline centered in the view, sized by a zoom value and hidden until
 * setZoom turns it on. setZoom stores the flag and computes the square from the current view size,
 * and onDraw strokes it only while the flag is set.
 */
package tv.panda.live.panda.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class DrawingView extends View {

    private Rect highlightRect;
    private float zoom;
    private Paint strokePaint;
    private Paint textPaint;
    private boolean visible = false;
    DisplayMetrics displayMetrics;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayMetrics = context.getResources().getDisplayMetrics();
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke width is 4 pixels, not scaled by density as the text size is.
        strokePaint.setStrokeWidth(4);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(20 * displayMetrics.density);
        textPaint.setColor(Color.WHITE);

        visible = false;
    }

    /**
     * Reads getWidth and getHeight, so it must run after layout or the square is centered at 0,0;
     * it does not invalidate, so the new square appears only on the next draw.
     */
    public void setZoom(boolean _visible, float newZoom) {
        visible = _visible;
        // The integer division happens before the float conversion, so an odd width loses the half
        // pixel.
        float widthCenter = getWidth()/2;
        float heightCenter = getHeight()/2;
        zoom = newZoom;
        // Half the side length. For example, zoom 10 at density 2 gives 3*10 + 60 = 90, a 180
        // pixel square; in a 1080x1920 view it spans 450 to 630 across and 870 to 1050 down.
        float length = 3 * zoom + 30 * displayMetrics.density;
        float left = widthCenter - length;
        float top = heightCenter - length;
        highlightRect = new Rect(
                (int) (left),
                (int) (top),
                (int) (left + 2 * length),
                (int) (top + 2 * length)
        );
    }

    @Override
    public void onDraw(Canvas canvas) {
        // visible only becomes true through setZoom, which builds the rect at the same time,
        // so the rect is non-null here.
        if (visible) {
            canvas.drawRect(highlightRect.left, highlightRect.top, highlightRect.right, highlightRect.bottom, strokePaint);
        }
    }
}
