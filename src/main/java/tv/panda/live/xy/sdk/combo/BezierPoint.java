/*
 * Holds a target point for BezierEvaluator, plus the curve order and control points that shape the
 * path to it from the previous point.
 */
package tv.panda.live.xy.sdk.combo;

/**
 * Function : 贝塞尔曲线制作类
 */

public class BezierPoint {
    public int order;

    public BezierPoint(int mOperation, float mX, float mY) {
        x = mX;
        y = mY;
        order = mOperation;
    }

    /**
     * The first pair becomes control1 and order is fixed at 2, so points made by createCubic are
     * evaluated as quadratic curves and control2 stays 0.
     */
    public BezierPoint(float mContorl0X, float mContorl0Y, float mX, float mY) {
        x = mX;
        y = mY;
        control1X = mContorl0X;
        control1Y = mContorl0Y;
        order = 2;
    }

    public static BezierPoint create(float mX, float mY) {
        return new BezierPoint(0, mX, mY);
    }

    public static BezierPoint createCubic(float mX, float mY, float x, float y) {
        return new BezierPoint(mX, mY, x, y);
    }

    public float control1X;
    public float control1Y;
    public float control2X;
    public float control2Y;
    public float x;
    public float y;
}
