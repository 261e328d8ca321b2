package tv.panda.live.xy.sdk.combo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Points are kept in insertion order. The first plain point is the start, and each curve point
 * carries its control point and end point.
 */
public class BezierPath {
    private List<BezierPoint> points = new ArrayList<>();

    /**
     * @param x New x position of the point.
     * @param y New y position of the point.
     */
    public void addPoint(float x, float y) {
        points.add(BezierPoint.create(x, y));
    }

    /**
     * 创建一条贝塞尔曲线
     *
     * @param c0X 控制点X
     * @param c0Y 控制点Y
     * @param cX  曲线终点X
     * @param cY  曲线终点Y
     */
    public void addCurvePoint(float c0X, float c0Y, float cX, float cY) {
        points.add(BezierPoint.createCubic(c0X, c0Y, cX, cY));
    }

    /**
     * Returns the {@link Collection} of {@link BezierPoint} that define this path.
     *
     * @return the paths points.
     */
    public Collection<BezierPoint> getPoints() {
        // This returns the live list, so changes made through it alter the path.
        return points;
    }

}
