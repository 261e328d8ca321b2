/*
 * Interpolates a point along a linear, quadratic or cubic Bezier curve for an Android property
 * animator and returns a new BezierPoint for each frame. The end value alone defines the curve:
 * its order picks the formula and its control fields supply the control points. The start value
 * contributes only its x and y.
 */
package tv.panda.live.xy.sdk.combo;

import android.animation.TypeEvaluator;

/**
 * Function : 贝塞尔曲线计算Evaluator
 */

public class BezierEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // The casts assume the animator was given BezierPoint start and end values; any other type
        // throws ClassCastException here.
        return evaluateBezier(fraction, (BezierPoint) startValue, (BezierPoint) endValue);
    }

    public BezierPoint evaluateBezier(float fraction, BezierPoint startValue,
                                      BezierPoint endValue) {
        float t = fraction;

        float oneMinusT = 1.0f - t;

        float x, y;

        // Order is read only from the end point. As a quadratic example, start (0,0), control
        // (10,20) and end (20,0) at t 0.5 give weights 0.25, 0.5 and 0.25, so x = 0 + 5 + 5 = 10
        // and y = 0 + 10 + 0 = 10.
        if (endValue.order == 3) {
            // Cubic Bezier
            x = oneMinusT * oneMinusT * oneMinusT * startValue.x
                    + 3 * t * oneMinusT * oneMinusT * endValue.control1X
                    + 3 * t * t * oneMinusT * endValue.control2X + t * t * t
                    * endValue.x;

            y = oneMinusT * oneMinusT * oneMinusT * startValue.y
                    + 3 * t * oneMinusT * oneMinusT * endValue.control1Y
                    + 3 * t * t * oneMinusT * endValue.control2Y + t * t * t
                    * endValue.y;

        } else if (endValue.order == 2) {
            // Qudratic bezier
            x = oneMinusT * oneMinusT * startValue.x + 2 * t * oneMinusT
                    * endValue.control1X + t * t * endValue.x;
            y = oneMinusT * oneMinusT * startValue.y + 2 * t * oneMinusT
                    * endValue.control1Y + t * t * endValue.y;

        } else if (endValue.order == 1) {
            // Linear
            x = startValue.x + (endValue.x - startValue.x) * t;
            y = startValue.y + (endValue.y - startValue.y) * t;
        } else {
            // Any other order, including the 0 that create() sets, returns the end point whatever
            // the fraction.
            x = endValue.x;
            y = endValue.y;
        }

        // The result comes from create(), so it has order 0 and zero control points; it is a bare
        // position, not a curve segment.
        return BezierPoint.create(x, y);
    }
}
