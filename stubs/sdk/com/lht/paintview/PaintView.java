/*
 * Each touch-down starts a new path that later touch events extend; onDraw fills bgColor and
 * strokes every path with one shared paint, so setColor or setStrokeWidth restyles earlier strokes
 * too.
 */
package com.lht.paintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PaintView library (no registry serves it): a view that draws finger strokes
 * in a colour and width over a background colour; clear() removes them.
 */
public class PaintView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> strokes = new ArrayList<>();
    private int bgColor;
    private boolean gestureEnable = true;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
    }

    public void setGestureEnable(boolean enable) {
        gestureEnable = enable;
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnable) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            strokes.add(new Path());
            strokes.get(strokes.size() - 1).moveTo(event.getX(), event.getY());
        } else if (!strokes.isEmpty()) {
            strokes.get(strokes.size() - 1).lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
    }
}
