package tv.panda.live.xy.sdk.experience;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Random;

/**
* Implements spark shower
*
*/
public class SparkEffect {

	private int centerX; // 圆心的X轴坐标
	private int centerY; // 圆心的Y轴坐标
	private Paint paint; // 画笔
	private float particleRadius = 0; // 每个粒子的半径
	private float duration = 0; // 动画一次需要的帧数
	private float elapsed = 0; // 当前已经到第几帧
	private Point startPoint; // 贝塞尔点的起点
	private Point endPoint; // 贝塞尔的终点
	private Point controlPoint1; // 控制点1
	private Point controlPoint2; // 控制点2
	private Random random = new Random();// 生成随机数的对象

	// 是否正在运行动画
	public boolean active = false;

	/**
	 * 构造器
	 */
	public SparkEffect() {
		initPaint();
	}

	/**
	 * 画粒子
	 */
	public int[] drawSpark(Canvas canvas, int x, int y, int[] store) {
		// store holds one particle: [0] elapsed, [1] duration, then [2..9] start, end, control1
		// and control2 as x,y pairs. A slot is empty when elapsed equals duration, as in a zeroed
		// array.
		centerX = x;
		centerY = y;
		elapsed = store[0];
		duration = store[1];
		// duration == 0表示当前槽为空，如果为空则需要产生随机值
		if (elapsed == duration && active) {
			// 计算随机持续帧的帧数
			duration = randomDistance(RoundProgressBar.screenWidth/5,
									  random.nextInt(10)) + 1;
			// Duration is 1 + randomDistance. One time in ten it can reach screenWidth/5 frames,
			// otherwise screenWidth/20; a width of 1080 gives mostly 1..54. screenWidth must be at
			// least 20, or nextInt gets a zero bound and throws.
			elapsed = 0;
			// 组装贝塞尔曲线的点
			startPoint = new Point(centerX, centerY);
			// The end point lies duration pixels away, so longer-lived particles travel further.
			endPoint = randomPointAround(startPoint.x,
										 startPoint.y, (int)(duration));
			controlPoint1 = randomPointAround(startPoint.x,
											  startPoint.y, random.nextInt(RoundProgressBar.screenWidth/10));
			controlPoint2 = randomPointAround(endPoint.x, endPoint.y,
											  random.nextInt(RoundProgressBar.screenWidth/10));
		}
		else { // 当前槽不为空，直接复用，用来存之前的坐标
			// Reuses the Point objects created when a fresh slot was filled, so this instance must
			// have filled one before.
			startPoint.set(store[2], store[3]);
			endPoint.set(store[4], store[5]);
			controlPoint1.set(store[6], store[7]);
			controlPoint2.set(store[8], store[9]);
		}

		step();
		Point bezierPoint = bezierPoint((float) elapsed / (float) duration,
										startPoint, controlPoint1, controlPoint2, endPoint);
		// 随机颜色
		paint.setColor(Color.argb(255,// 保持不透明
								  random.nextInt(55) + 200, random.nextInt(55) + 200,
								  random.nextInt(55) + 200));
		canvas.drawCircle(bezierPoint.x, bezierPoint.y, particleRadius, paint);
		// 每做完动画并且画完一个粒子，就重新刷新状态
		if (elapsed == duration) {
			store[0] = 0;
			store[1] = 0;
		}
		else {
			// 存起值，供下次直接用
			store[0] = (int) elapsed;
			store[1] = (int) duration;
			store[2] = startPoint.x;
			store[3] = startPoint.y;
			store[4] = endPoint.x;
			store[5] = endPoint.y;
			store[6] = controlPoint1.x;
			store[7] = controlPoint1.y;
			store[8] = controlPoint2.x;
			store[9] = controlPoint2.y;
		}
		return store;
	}

	/**
	 * 更新动画状态
	 */
	private void step() {
		elapsed += 1.0f;
		if (elapsed < duration / 2 && elapsed != 0) {
			// The radius grows linearly to 6 at mid-life and shrinks back. With duration 10,
			// elapsed 2 gives 2.4 and elapsed 7 gives 3.6. At exactly half-life neither branch
			// runs, and the previous radius stays.
			particleRadius = elapsed / (duration / 2) * 6;
		}
		else if (elapsed > duration / 2 && elapsed < duration) {
			particleRadius = 6 - (elapsed / (duration / 2) - 1) * 6;
		}
		else if (elapsed >= duration) {
			elapsed = 0;
			duration = 0;
			particleRadius = 0;
		}
	}

	/**
	 * 获取指定圆心和半径的正方形内，一点随机点。
	 *
	 * @param x
	 *            中心点的X坐标
	 * @param y
	 *            中心点的Y坐标
	 * @param r
	 *            随机数的半径
	 * @return 返回随机点
	 */
	private Point randomPointAround(int x, int y, int r) {
		if (r <= 0) { // 半径小于等于0，置为1
			r = 1;
		}
		// The point lies on (about) the circle of radius r, not inside it; for example, x0 3 with
		// r 5 gives y0 4. The random signs pick the quadrant.
		int x0 = random.nextInt(r);
		int y0 = (int) (Math.sqrt(r * r - x0 * x0));
		x0 = x + randomSign(x0);
		y0 = y + randomSign(y0);
		return new Point(x0, y0);
	}

	/**
	 * 在指定半径的正方形内，获取随机分布的整数值。
	 *
	 * @param r
	 *            半径
	 * @param strategy
	 *            产生随机值时，背离中心更远还是更近
	 * @return 随机出来的值
	 */
	private int randomDistance(int r, int strategy) {
		int x = 0;
		switch (strategy) {
			case 0:
				x = random.nextInt(r);
				break;
			default:
				// r/4 must be at least 1, or nextInt throws.
				x = random.nextInt(r / 4);
				break;
		}
		return x;
	}

	/**
	 * 随机返回传入值或其相反数
	 *
	 * @param size 传入的参数
	 * @return 返回随机产生的值
	 */
	private int randomSign(int size) {
		int a = size;
		if (!random.nextBoolean()) {
			a = 0 - size;
		}
		return a;
	}

	/**
	 * 根据贝塞尔曲线的公式，求取曲线上的点。<br>
	 * t:参数位置, t是0和1之间的浮点数值, t = 0返回起点a <br>
	 * t从0变化到1, 根据贝塞尔曲线公式画出曲线,t = 1返回终点d <br>
	 * (1-t)^3 * a + 3 * t * (1-t)^2 * b + 3 * t^2 * (1-t) * c + t^3 * d
	 *
	 * @param t
	 *            参数
	 * @param a
	 *            贝塞尔的起点
	 * @param b
	 *            贝塞尔的控制点1
	 * @param c
	 *            贝塞尔的控制点2
	 * @param d
	 *            贝塞尔的终点
	 * @return 曲线上的点
	 */
	private Point bezierPoint(float t, Point a, Point b, Point c, Point d) {
		float s = 1.0f - t;
		// 求上面公式，每一步的解
		float t2 = t * t;
		float s2 = s * s;
		float t3 = t2 * t;
		float s3 = s2 * s;

		Point point = new Point((int) (a.x * s3), (int) (a.y * s3));

		// Each += truncates back to int, so rounding happens per term.
		point.x += (3.0f * s2 * t * b.x);
		point.y += (3.0f * s2 * t * b.y);

		point.x += (3.0f * s * t2 * c.x);
		point.y += (3.0f * s * t2 * c.y);

		point.x += t3 * d.x;
		point.y += t3 * d.y;

		return point;
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		// The SOLID blur keeps the filled circle and adds a 6 px glow outside it.
		BlurMaskFilter blurMaskFilter = new BlurMaskFilter(6.0f, BlurMaskFilter.Blur.SOLID);
		paint.setMaskFilter(blurMaskFilter);
	}
}
