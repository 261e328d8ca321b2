/*
 * Wraps a ShapeDrawable with an x/y offset, a scale and a paint for drawing or animating it.
 * Width, height and resize calls go through to the drawable's inner Shape.
 */
package tv.panda.live.xy.xyAdView;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class ShapeHolder {
    private float offsetX = 0f;
    private float offsetY = 0f;
    private float scale = 1.0f;
    private ShapeDrawable shape;
    private Paint paint;

    public ShapeHolder(ShapeDrawable shape) {
        this.shape = shape;
    }
    public void setPaint(Paint value) {
        paint = value;
    }
    public void setOffsetX(float value) {
        offsetX = value;
    }
    public float getOffsetX() {
        return offsetX;
    }
    public void setOffsetY(float value) {
        offsetY = value;
    }
    public float getOffsetY() {
        return offsetY;
    }
    public ShapeDrawable getShape() {
        return shape;
    }
    public float getShapeWidth() {
        return shape.getShape().getWidth();
    }
    public float getShapeHeight() {
        return shape.getShape().getHeight();
    }
    /**
     * Resizing changes the Shape's own size, which getShapeWidth and getShapeHeight then report.
     */
    public void resizeShape(float width, float height) {
        shape.getShape().resize(width, height);
    }

}
