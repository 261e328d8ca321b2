/*
 * Plays a looping 50-image flame animation from the assets folder on a non-opaque TextureView. A
 * RenderThread, held by the SurfaceListener, starts when the surface becomes available or when
 * startPlayback finds a surface with no thread, and redraws about every 40 ms. Each pass clears
 * the canvas and draws the next frame only while textureType is COMMON_PLAY, so any other type
 * leaves the view blank. stop and surface destruction terminate the thread and drop it so a later
 * start builds a new one; drawing and destruction synchronize on the same string literal.
 */
package tv.panda.live.xy.sdk.experience;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import java.io.IOException;
import java.io.InputStream;

import tv.panda.live.xy.R;

public class TexturePlayView extends TextureView {

	private Paint paint;
	private Matrix matrix;
	private int frameHeight;
	private AssetManager assets;
	/**
	 * Only COMMON_PLAY draws frames; any other value leaves the surface cleared.
	 */
	public enum SurfaceTextureType {
		SPARK_EXPERIENCE,
		COMMON_PLAY,
		DRAW_FULLSSHEDULE,
		EMPTY_NULL,
	}

	private int frameIndex;
	/**
	 * volatile because the UI thread writes it and the render thread reads it on every pass.
	 */
	private volatile SurfaceTextureType textureType;
	private SurfaceListener listener;

	public TexturePlayView(Context context) {
		this(context, null);
	}

	public TexturePlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TexturePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void init(Context context) {
		setLayerType(TextureView.LAYER_TYPE_SOFTWARE, null);
		textureType = SurfaceTextureType.EMPTY_NULL;
		paint = new Paint();
		// Height that each frame image is scaled to in drawFrame.
		frameHeight = context.getResources().getDimensionPixelSize(R.dimen.pl_libxy_gift_danmu_item_height);
		// Not opaque, so the cleared canvas shows the views behind.
		setOpaque(false);
		listener = new SurfaceListener();
		this.setSurfaceTextureListener(listener);
		assets = context.getResources().getAssets();
	}

	/**
	 * 开始播放逻辑
	 */
	public void startPlayback() {
		// 执行播放逻辑
		textureType = SurfaceTextureType.COMMON_PLAY;
		// Restarts the sequence from the first image.
		frameIndex = 1;
		matrix = null;
		// After a stop() the surface may still be there with no render thread drawing on it.
		if (isAvailable() && listener.renderThread == null) {
			listener.startThread();
		}
	}

	/**
	 * 中止播放（外部调用）
	 */
	public void stop() {
		// Set first so a pass still running draws only a cleared canvas.
		textureType = SurfaceTextureType.EMPTY_NULL;
		stopRendering();
	}

	/**
	 * 停止绘制逻辑内部实现
	 */
	private void stopRendering() {

		if (listener != null) {
			listener.stopThread();
		}

	}

	/**
	 * 渲染线程逻辑
	 */
	private class RenderThread extends Thread {
		private volatile boolean running = true;

		@Override
		public void run() {
			// An InterruptedException from sleep clears the interrupt flag, so the running flag is
			// what ends the loop after terminate.
			while (running && !interrupted()) {
				long startTimeMillis = System.currentTimeMillis();
				// 加锁防止互斥
				synchronized("TexturePlayView") {
					// String literals are interned, so this lock is shared with
					// onSurfaceTextureDestroyed and with every other instance.
					Canvas canvas = null;
					try{
						// 进行绘制
						Rect dirty = new Rect(0,0,getWidth(),getHeight());
						canvas = lockCanvas(dirty);
						if (canvas != null) {
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //画布清空
							if (textureType == SurfaceTextureType.COMMON_PLAY)
								drawFrame(canvas);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}finally {
						unlockCanvasAndPost(canvas);
					}
				}
				long dTimeMillis = System.currentTimeMillis() - startTimeMillis;
				// Pads each pass to at least 40 ms, about 25 frames per second; slower passes run
				// back to back.
				if (dTimeMillis < 40) {
					try {
						sleep(40 - dTimeMillis);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		/**
		 * Interrupting also wakes the thread from its sleep so it sees running is false.
		 */
		void terminate() {
			running = false;
			interrupt();
		}
	}


	public void drawFrame(Canvas canvas) {
		// Frames run from 1 to 50, then wrap.
		if (frameIndex > 50) {
			frameIndex = 1;
		}
		if (matrix == null)
			matrix = new Matrix();
		Bitmap bitmap = null;
		String file = "comboflame/pl_libxy_" + frameIndex + ".png";
		bitmap = loadFrame(file);
		// 判断图片是否高度需要缩放
		if (bitmap != null) {
			float ratio = 1.0f;
			int nImageHeight = bitmap.getHeight();
			if (nImageHeight != frameHeight) {
				ratio = (float)frameHeight / nImageHeight;
			}
			// Uniform scale to frameHeight: a 100-pixel-high image with frameHeight 50 gives ratio
			// 0.5; the matrix is dropped after each frame so scales never build up.
			matrix.postScale(ratio, ratio);
			canvas.drawBitmap(bitmap, matrix, this.paint);

		}
		matrix = null;
		frameIndex += 1;
	}

	private Bitmap loadFrame(String fileName) {
		Bitmap bitmap = null;
		if (assets != null) {
			InputStream stream = null;
			try {
				stream = assets.open(fileName);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel and has no alpha channel.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeStream(stream, null, options);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Null when the asset is missing or cannot be decoded; drawFrame then skips the image but
		// still advances the index.
		return bitmap;
	}



	private class SurfaceListener implements SurfaceTextureListener   {

		RenderThread renderThread;

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			startThread();
		}
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// 停止渲染线程
			synchronized ("TexturePlayView") {
				stopRendering();
			}
			// Returning true lets the framework release the SurfaceTexture after this callback.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}

		void startThread() {
			if (renderThread == null) {
				renderThread = new RenderThread();
			}
			try {
				// Starting a thread that was already started throws IllegalThreadStateException,
				// caught here, so a repeat call leaves the running thread alone.
				renderThread.start();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		void stopThread() {
			if (renderThread != null) {
				renderThread.terminate();
				// Dropped so the next startThread builds a fresh thread, since a Thread object
				// cannot be started twice.
				renderThread = null;
				matrix = null;
			}
		}

	}
}
