/*
 * Draws a level-experience progress bar as a rounded loop. Progress 0–100 is traced clockwise
 * along the top edge, the right semicircle, the bottom edge and the left semicircle, with a star
 * and a SparkEffect particle burst at the moving tip. A ScrollerCompat holds the animated value:
 * animateProgress starts it, and onDraw reads it each frame and invalidates again until it
 * finishes, then draws the settled value dimmed. The view must be sized first, by setLayoutSize or
 * by a layout pass through onSizeChanged, so the segment shares and the star bitmap exist before
 * values arrive through animateFromLevels or setProgressBar. On a level-up, setProgressBar fills
 * the loop, blinks this view and its sibling level view, and after a delay animates from zero to
 * the new target.
 */
package tv.panda.live.xy.sdk.experience;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import tv.panda.live.xy.R;
import tv.panda.live.xy.sdk.model.GiftMsgData;

public class RoundProgressBar extends View {

	private Paint paint; // 画笔
	private int viewWidth;
	private int viewHeight;
	
	private int radius; //左右圆弧的半径
	private int padding;//圆弧的边距
	private int startX; //水平线起始点
	private int innerWidth; //水平线宽度
	private int paintColor; // 画笔颜色
	private float strokeWidth; //画笔的宽度


	private ScrollerCompat scroller;

	/**
	 * Shared by every instance and read by SparkEffect to size its particle paths; stays 0 until a
	 * constructor runs outside edit mode.
	 */
	public static int screenHeight;
	public static int screenWidth;

	public RoundProgressBar(Context context) {
		this(context, null);

	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In the layout editor nothing below runs, so paint and scroller stay null.
		if (!isInEditMode()){
			radius = context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_round_rogressbar_radius);
			padding = context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_round_rogressbar_padding);
			paint = new Paint();
			paintColor = Color.WHITE;
			strokeWidth = 3.0f;
			// The top and bottom lines start where the left arc ends, one radius plus padding in
			// from the edge.
			startX = radius + padding;
			scroller = ScrollerCompat.create(getContext(), new DecelerateInterpolator());
			horizontalShare = 0;
			verticalShare = 0;
			targetProgress = 0;
			currentProgress = 0;
			//获取屏幕尺寸
			DisplayMetrics metric = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
			// The context passed in must be an Activity for the cast on the previous step; the
			// sizes go into the static fields that SparkEffect reads.
			screenWidth = metric.widthPixels;
			screenHeight = metric.heightPixels;
		}
	}
	/**
	 * Once setLayoutSize sets this, onSizeChanged stops recomputing geometry, so the sizes from
	 * setLayoutSize stay in force.
	 */
	private boolean sizeFixed = false;
	/**
	 * 固定宽度
	 * @param nWdith
	 * @param nHeight
	 */
	public void setLayoutSize(int nWdith, int nHeight) {
		sizeFixed = true;
		// Width adds the translatX dimension on both sides of the requested content width; only
		// the width is written into the layout params, which must already exist, while the height
		// is kept for geometry.
		viewWidth = getContext().getResources().getDimensionPixelSize(R.dimen.pl_libxy_round_rogressbar_translatX) * 2 + nWdith;
		viewHeight = getContext().getResources().getDimensionPixelSize(R.dimen.pl_libxy_round_rogressbar_height);
		ViewGroup.LayoutParams linearParams = this.getLayoutParams();
		linearParams.width = viewWidth;
		this.setLayoutParams(linearParams);
		innerWidth = viewWidth - (radius + padding) * 2;
		// The 100 progress units split as 50 per half loop, in proportion to width and height;
		// e.g. 300x60 gives horizontalShare 41 and verticalShare 8 after truncation, so the pair
		// can sum to less than 50.
		horizontalShare = (int) (((float)viewWidth) / (viewWidth + viewHeight) * 50);
		verticalShare = (int)(((float)viewHeight) / (viewWidth + viewHeight) * 50);
		starBitmap =  BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pl_libxy_xy_star4);
		if (levelView == null) {
			findSiblingView();
		}
		
		if (levelView  != null) {
			ViewGroup.LayoutParams lp = levelView.getLayoutParams();
			
			// The level view is made as wide as the content plus 2 pixels plus the lv dimension.
			lp.width = nWdith + 2 + getContext().getResources().getDimensionPixelSize(R.dimen.pl_libxy_round_rogressbar_lv);
			levelView.setLayoutParams(lp);
			
		}
	}
	
	/**
	 * Treats the parent's second child (index 1) as the level view; leaves it null if there is no
	 * parent or fewer than two children.
	 */
	private void findSiblingView() {
		ViewGroup pParentView = (ViewGroup)this.getParent();
		if (pParentView != null) {
			if (pParentView.getChildCount() >= 2) {
				levelView = pParentView.getChildAt(1);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (!sizeFixed) {
			super.onSizeChanged(w, h, oldw, oldh);
			viewWidth = getWidth();
			viewHeight = getHeight();
			innerWidth = viewWidth - (radius + padding) * 2;
			horizontalShare = (int) (((float)viewWidth) / (viewWidth + viewHeight) * 50);
			verticalShare = (int)(((float)viewHeight) / (viewWidth + viewHeight) * 50);
			starBitmap =  BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pl_libxy_xy_star4);
			if (levelView == null) {
				findSiblingView();
			}
		}
		
	}

	/**
	 * 执行动画逻辑
	 *
	 * @param startProgress
	 */
	public void animateProgress(int startProgress, int endProgress, int duration) {
		// Negative end or duration is ignored; endProgress is the distance to travel, not the end
		// value.
		if(endProgress < 0 || duration < 0){
			return;
		}
		// If an animation is still running, start from its current value but keep the same end
		// point, startProgress + endProgress, so the bar does not jump: running at 30 with (40,
		// 20) scrolls by 30 from 30 to 60.
		if(scroller.computeScrollOffset()){
			int currProgress = scroller.getCurrX();
			scroller.startScroll(currProgress, 0 , startProgress - currProgress + endProgress, 0, duration);
		}else {
			scroller.startScroll(startProgress, 0 , endProgress, 0, duration);
		}
		// Triggers onDraw, which keeps stepping the scroller.
		postInvalidate();
	}

	/**
	 * 进度动画，根据等级进行动画的执行
	 * @param levelmin
	 * @param levelmax
	 * @param exp
	 */
	public void animateFromLevels(String levelmin, String levelmax, String exp) {
		// Position of exp inside the level range on a 0–100 scale: levelmin 100, levelmax 200, exp
		// 150 gives 50; the strings must parse as floats or this throws NumberFormatException.
		float currentProcess = (Float.parseFloat(exp) - Float.parseFloat(levelmin)) * (100 / (Float.parseFloat(levelmax) -Float.parseFloat(levelmin)));
		targetProgress = (int)currentProcess;
		currentProgress = (int)currentProcess;
		targetProgress = currentProgress =  (int)currentProcess;

		// After one second, animates over 2 seconds from 0 by the full target distance, ending at
		// targetProgress.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				animateProgress(0, targetProgress, 2000);  // 从0开始
			}
		},1000);
	}

	/**
	 * Last value setProgressBar animated toward; it is the start point of the next same-level
	 * animation.
	 */
	private int currentProgress;
	private int targetProgress;//记录两次的目标tag，用于恢复滚动条状态
	private int horizontalShare; //上下方路线的占比
	private int verticalShare; // 左右方路线的占比

	/**
	 * 根据当前礼物消息体数据进行动画
	 * @param msgData
	 */
	public void setProgressBar(GiftMsgData msgData, long nOldVel) {
		// Same 0–100 position within the level range as animateFromLevels, taken from the
		// message's total experience.
		int currentProcessTemp = (int) ((msgData.data.expr_all - msgData.data.level_min) * (100.0F
                / (msgData.data.level_max - msgData.data.level_min)));
		targetProgress = (int) ((msgData.data.expr_all - msgData.data.level_min) * (100.0F
                / (msgData.data.level_max - msgData.data.level_min)));
		// 如果礼物消息中等级已经提升或者现在等级没动但是目标等级比当前高，则执行滚动条进度动画
		if ((msgData.data.level_now > nOldVel) || (msgData.data.level_now == nOldVel && currentProcessTemp >= currentProgress)) {
			// 级别提前，则只能从原始进度开始走
			if (nOldVel != msgData.data.level_now) {
				// A distance of 100 - currentProgress ends the scroll at 100, filling the loop in
				// 10 ms.
				animateProgress(currentProgress, 100 - currentProgress, 10);
				// 显示升级动画
				 if (levelView != null && !isFading) {
					 levelView.setVisibility(View.VISIBLE);
					 isFading = true;
					 // 闪烁动画
					 AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
					 alphaAnimation.setDuration(1000);
					 // Three repeats give four one-second fades, run on both this bar and the
					 // level view.
					 alphaAnimation.setRepeatCount(3);
					 startAnimation(alphaAnimation);
					 levelView.startAnimation(alphaAnimation);
					 // 5.5 s after the blink starts, the level view is hidden and the bar restarts
					 // from 0 toward the new level's target.
					 postDelayed(new Runnable() {
						@Override
						public void run() {
							resetAfterFade();
						}
					}, 1000 * 5+500);
				}
			} else {  // 级别未提升，则从当前位置开始走
				if(!isFading){
					animateProgress(currentProgress, targetProgress - currentProgress, 500); //当前如果正在显示等级卡片，则不能执行本请求，否则当前所保持的进度被破坏  
				}
			}
			// Updated only when an animation was requested, so a lower value at the same level is
			// dropped: current 30 and a message at 20 on the same level leave the bar and
			// currentProgress at 30.
			currentProgress = currentProcessTemp;
		}
	}
	
	/**
	 * Runs from the delayed task in setProgressBar, which is scheduled only when levelView is
	 * non-null.
	 */
	private void resetAfterFade() {
		isFading = false;
		levelView.setVisibility(View.INVISIBLE);
		animateProgress(0,targetProgress+0, 500);
		
	}
	
	private View levelView;
	// 进度的绘制逻辑
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// While the scroller runs, the moving tip is drawn at full opacity and the next frame is
		// requested; computeScrollOffset also advances the scroller's value.
		if(scroller.computeScrollOffset()){
			int progress = scroller.getCurrX();
			drawProgress(canvas, progress, false);
			postInvalidate();
		}else {
			// Once done, the settled bar is drawn dimmed without star or sparks: the full loop
			// during the level-up blink, otherwise targetProgress, and nothing if the last scroll
			// ended at 0 or below.
			int finalProgress = scroller.getFinalX();
			scroller.abortAnimation();
			if (isFading) {
				drawProgress(canvas, 100, true);
			} else {
				if(finalProgress > 0){
					drawProgress(canvas, targetProgress, true);
				}
			}
		}

	}

	/**
	 * 渐进式绘制
	 * @param progress
	 */
	private void drawProgress(Canvas canvas, int progress, boolean bEnd) {
		try {
			// Progress of 0 or less draws nothing.
			if(progress > 0) {
				// 设置画笔样式，描边
				paint.setStyle(Paint.Style.STROKE);
				// 抗锯齿
				paint.setAntiAlias(true);
				// 设置画笔的宽度
				paint.setStrokeWidth(strokeWidth);

				// 设置画笔颜色
				paint.setColor(paintColor);
				// Moving frames are opaque; the settled bar uses alpha 100 of 255.
				if (!bEnd)
					paint.setAlpha(255);
				else
					paint.setAlpha(100);
				int nAngle = 0;
				float nX = 0.0f;
				float nY = 0.0f;
				// 第一阶段，只绘制顶端部分
				if (horizontalShare >= progress && progress > 0) {

					// Integer arithmetic: the tip moves along the top line in proportion to
					// progress / horizontalShare, reaching the right end when progress equals
					// horizontalShare.
					nX = (float)(startX + innerWidth * progress / horizontalShare);
					nY = padding;
					canvas.drawLine(startX, padding, nX, padding, paint);
					// 绘制星星
					if (!bEnd) {
						canvas.drawBitmap(starBitmap, nX - starBitmap.getWidth() / 2 - 5, padding - starBitmap.getHeight() / 2, paint);
					}
				} else if (progress > horizontalShare && 50 >= progress) {
				// 第二阶段，只绘制顶端部分，加上右侧
					canvas.drawLine(startX, padding, startX + innerWidth, padding, paint);
					// Sweep of the right arc, scaled so verticalShare units cover 180 degrees and
					// capped at 180 because the shares can sum to less than 50; with shares 41 and
					// 8, progress 50 gives 202, capped to 180.
					nAngle = (progress - horizontalShare) * 180 / verticalShare > 180 ? 180 : (progress - horizontalShare) * 180 / verticalShare;
					canvas.drawArc(new RectF(innerWidth + padding, padding, viewWidth - padding, viewHeight - padding), -90, nAngle, false, paint);
					// Arc angles start at -90 (the top) and grow clockwise, so nAngle - 90 places
					// the tip on the right circle.
					computeArcPoint(viewWidth - radius - padding, viewHeight / 2, radius, nAngle - 90);
					nX = pointX;
					nY = pointY;
					// 绘制星星
					if (!bEnd)
						canvas.drawBitmap(starBitmap, pointX - starBitmap.getWidth() / 2, pointY - starBitmap.getHeight() / 2, paint);
				} else if (progress > 50 && horizontalShare + 50 >= progress) {
					// 第三阶段，顶端底部侧边
					canvas.drawLine(startX, padding, startX + innerWidth, padding, paint);
					canvas.drawArc(new RectF(innerWidth + padding, padding, viewWidth - padding, viewHeight - padding), -90, 180, false, paint);
					// The tip runs right to left along the bottom line, reaching startX at
					// progress 50 + horizontalShare.
					nX = (float)(startX + innerWidth - innerWidth * (progress - 50) / horizontalShare);
					nY = viewHeight - padding;
					canvas.drawLine(startX + innerWidth, viewHeight - padding, nX, viewHeight - padding, paint);
					// 绘制星星
					if (!bEnd) {
						canvas.drawBitmap(starBitmap, nX - starBitmap.getWidth() / 2 - 5, nY - starBitmap.getHeight() / 2, paint);
					}
				} else if (100 >= progress && progress > horizontalShare + 50) {
					// 第四阶段，底部和左侧
					canvas.drawLine(startX, padding, startX + innerWidth, padding, paint);
					canvas.drawArc(new RectF(innerWidth + padding, padding, viewWidth - padding, viewHeight - padding), -90, 180, false, paint);
					canvas.drawLine(startX + innerWidth, viewHeight - padding, startX, viewHeight - padding, paint);
					// The left arc sweeps clockwise from 90 (the bottom) back up toward the top,
					// with the same scaling and cap as the right arc.
					nAngle = (progress - 50 - horizontalShare) * 180 / verticalShare > 180 ? 180 : (progress - 50 - horizontalShare) * 180 / verticalShare;
					canvas.drawArc(new RectF(padding, padding, radius * 2 + padding, viewHeight - padding), 90, nAngle, false, paint);
					computeArcPoint(radius + padding, viewHeight / 2, radius, nAngle + 90);
					nX = pointX;
					nY = pointY;
					if (!bEnd)
						canvas.drawBitmap(starBitmap, pointX - starBitmap.getWidth() / 2, pointY - starBitmap.getHeight() / 2, paint);
				}

				// 绘制火花特效
				if (!bEnd)
					drawSparks(canvas, (int)nX, (int)nY);

			}
		}catch (Exception e) {
			// Any drawing error is printed and the rest of this frame is skipped.
			e.printStackTrace();
		}


	}

	/**
	 * 特效
	 */
	private double sparkX;
	private double sparkY;
	private SparkEffect sparkEffect;
	private Bitmap starBitmap;
	private int[][] sparks;
	/**
	 * 绘制火花特效
	 * @param canvas
	 * @param nX
	 * @param nY
	 */
	public void drawSparks(Canvas canvas, int nX, int nY) {
		// The effect and the particle table are created on first use and reused on later frames.
		if (sparkEffect == null)
			sparkEffect = new SparkEffect();
		// With active set, SparkEffect starts a new particle in any slot whose elapsed equals its
		// duration.
		sparkEffect.active = true;
		sparkX = nX;
		sparkY = nY;
		// The table starts zeroed, so the first call starts 100 new particles at the tip; it is
		// kept between frames so later calls carry them on.
		if (sparks == null)
			sparks = new int[100][10];

		if (sparkEffect != null) {
			// Each row is one particle's saved state, so every call advances all 100 particles
			// around the current tip.
			for(int[] n: sparks) {
				sparkEffect.drawSpark(canvas, (int)sparkX, (int)sparkY, n);
			}
		}
	}

	/**
	 * Output of computeArcPoint, read by drawProgress right after each call.
	 */
	private float pointX = 0.0f, pointY = 0.0f;

	/**
	 * 计算半圆上的点
	 * @param cirX 原点X
	 * @param cirY 原点Y
	 * @param radius 半径
	 * @param cirAngle 角度
	 */
	public void  computeArcPoint(float cirX, float cirY, float radius, float cirAngle) {
		 {
			// cirAngle is in degrees and turns clockwise on screen because y grows downward; every
			// branch yields cirX + radius*cos and cirY + radius*sin of the angle, worked out per
			// quadrant.
			float arcAngle = (float) (cirAngle * Math.PI / 180);
			if (cirAngle < 90) {
				pointX = cirX + radius * (float) Math.cos(arcAngle);
				pointY = cirY + radius * (float) Math.sin(arcAngle);
			} else if (cirAngle == 90) {
				pointX = cirX;
				pointY = cirY + radius;
			} else if (cirAngle > 90 && cirAngle < 180) {
				arcAngle = (float)((180 - cirAngle) * Math.PI / 180);
				pointX = cirX - radius * (float) Math.cos(arcAngle);
				pointY = cirY + radius * (float) Math.sin(arcAngle);
			} else if (cirAngle == 180) {
				pointX = cirX - radius;
				pointY = cirY;
			} else if (cirAngle > 180 && cirAngle < 270) {
				arcAngle = (float)((cirAngle - 180) * Math.PI / 180);
				pointX = cirX - radius * (float) Math.cos(arcAngle);
				pointY = cirY - radius * (float) Math.sin(arcAngle);
			} else if (cirAngle == 270) {
				pointX = cirX;
				pointY = cirY - radius;
			} else {
				arcAngle = (float)((360 - cirAngle) * Math.PI / 180);
				pointX = cirX + radius * (float) Math.cos(arcAngle);
				pointY = cirY - radius * (float) Math.sin(arcAngle);
			}
 		}
	}

	/**
	 * 升级时闪烁动画
	 */
	private boolean isFading = false;
    
}
