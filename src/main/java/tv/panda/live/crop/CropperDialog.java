/*
 * Shows a full-screen dialog that loads an image file off the main thread, widens it to screen
 * width if it is narrower, sizes the crop view to fit below the status bar, and lets the user crop
 * at a fixed aspect ratio. The Builder collects path, save name, theme and listener, then calls
 * the private constructor, which sets window flags and binds views, and onCreate starts the load
 * pipeline. Pressing OK takes the cropped bitmap, scales it to 960x960 on an io thread, saves it
 * under the save name and hands the returned path to the listener. Subscriptions go into
 * disposables and are disposed when the window detaches.
 */
package tv.panda.live.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.edmodo.cropper.CropImageView;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import tv.panda.live.image.ImageLoader;
import tv.panda.live.log.Logger;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.util.DisposableUtil;

/**
 * Implements View.OnClickListener so the generated binding can route both buttons to one onClick,
 * which tells them apart by view identity.
 */
public class CropperDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Filled by ButterKnife.bind in the constructor and set back to null by the binding's unbind,
     * which is why several stream callbacks null-check these views.
     */
    @BindView(R.id.crop_image_album_photo)
    CropImageView mCropPhoto;
    @BindView(R.id.ibt_crop_back)
    ImageButton mIbtBack;
    @BindView(R.id.progressBar_crop)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_crop_ok)
    TextView mTvOk;
    @BindView(R.id.fl_crop_status_bar_dummy)
    View mViewStatusBar;

    /**
     * Receives the saved file's path after OK; it is not called when saving yields an empty path.
     */
    public interface ImageCropperResultListener {

		void onResult(String filePath);
	}


	/**
	 * Holds the subscriptions this dialog starts; created in onCreate, then disposed and set to
	 * null in onDetachedFromWindow.
	 */
	ArrayList<Disposable> disposables;

	private String imagePath;

	/**
	 * Passed to ImageSaver both when loading completes, to delete, and on OK, to save the crop.
	 */
	String imageSaveName;

	ImageCropperResultListener resultListener;

	/**
	 * Private so instances come only from Builder; no argument is validated here, so an unset path
	 * or save name arrives as null.
	 */
	private CropperDialog(Context context, @StyleRes int theme, String imagePath, String imageSaveName, ImageCropperResultListener resultListener) {
		super(context, theme);

		this.resultListener = resultListener;
		this.imagePath = imagePath;
		this.imageSaveName = imageSaveName;
		View view = getLayoutInflater().inflate(R.layout.pl_libimgcrop_image_cropper_dialog, null);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(view);

		// Binds after setContentView because the view lookups need the inflated layout; this runs
		// CropperDialog_ViewBinding.
		ButterKnife.bind(this);
		// The dummy status bar view is shown exactly when the translucent status flag is set, so
		// on older versions neither applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mViewStatusBar.setVisibility(View.VISIBLE);
			window = getWindow();
			if (window != null) {
				WindowManager.LayoutParams attributes = window.getAttributes();
				if (attributes != null) {
					attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
					window.setAttributes(attributes);
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams attributes = window.getAttributes();
			if (attributes != null) {
				attributes.alpha = 1.0f;
				// Forces the window to the full screen size, overriding the default width and
				// height from the dialog theme.
				attributes.width = DisplayUtil.getScreenWidth(getContext());

				attributes.height = DisplayUtil.getScreenHeight(getContext());
				window.setAttributes(attributes);
			}
		}
		mCropPhoto.setAspectRatio(CropImageView.DEFAULT_ASPECT_RATIO_X, CropImageView.DEFAULT_ASPECT_RATIO_Y);
		mCropPhoto.setFixedAspectRatio(true);

		// Must exist before subscribe below, because the observer's onSubscribe adds to it during
		// the subscribe call itself.
		disposables = new ArrayList<>();

		// Stages run on an io thread: decode, widen to screen width, compute the view size; each
		// filter ends the stream quietly when the path is empty or a bitmap is null or recycled,
		// so onComplete runs with no image shown.
		Observable.just(imagePath)
				.subscribeOn(Schedulers.io())
				.filter((String path) -> !TextUtils.isEmpty(path))
				.flatMap(new Function<String, Observable<Bitmap>>() {
					@Override
					public Observable<Bitmap> apply(String imagePath) throws Exception {
						String raw = imagePath.replaceAll("file://", "");
						int width = DisplayUtil.getScreenWidth(getContext());
						int height = DisplayUtil.getScreenHeight(getContext());

						Bitmap bitmap = new ImageLoader().decodeBitmap(raw, new ImageLoader.ImageSize(width, height));
						return Observable.just(bitmap);
					}
				})
				.filter((Bitmap bitmap) -> bitmap != null && !bitmap.isRecycled())
				.flatMap(new Function<Bitmap, Observable<Bitmap>>() {
					@Override
					public Observable<Bitmap> apply(Bitmap bitmap) throws Exception {
						Bitmap bm;
						// Returns null if the scaled copy runs out of memory, which the next
						// filter drops.
						bm = scaleToScreenWidth(bitmap);
						return Observable.just(bm);
					}
				})
				.filter((Bitmap bitmap) -> bitmap != null && !bitmap.isRecycled())
				.flatMap(new Function<Bitmap, Observable<ArrayList>>() {
					@Override
					public Observable<ArrayList> apply(Bitmap bitmap) throws Exception {
						// Packs bitmap, width and height at indexes 0, 1 and 2 because the
						// observer receives a single value; onNext reads them back in that order
						// as Bitmap and boxed Integers.
						ArrayList<Object> result = new ArrayList();
						result.add(0, bitmap);

						int imageWidth = bitmap.getWidth();
						int imageHeight = bitmap.getHeight();

						Context context = getContext().getApplicationContext();

						int dialogWidth = DisplayUtil.getScreenWidth(context);
						// height left for the image below the status bar and a 42dp area
						int dialogHeight = (int) (DisplayUtil.getScreenHeight(context) * 1f
								- DisplayUtil.getStatusBarHeight(context) * 1f
								- DisplayUtil.dpToPx(context, 42f));

						// A null fit result becomes 0x0 below, which onNext treats as leaving the
						// view's layout size unchanged.
						ImageLoader.ImageSize dstSize = ImageLoader.fitSize(new ImageLoader.ImageSize(dialogWidth, dialogHeight), new ImageLoader.ImageSize(imageWidth, imageHeight));

						result.add(1, dstSize != null ? dstSize.width : 0);
						result.add(2, dstSize != null ? dstSize.height : 0);
						return Observable.just(result);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe((Disposable disposable) -> {
					// Runs before the io work starts, hiding OK and showing progress while the
					// image loads.
					mTvOk.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
				})
				.subscribe(new Observer<ArrayList>() {
					@Override
					public void onNext(ArrayList value) {
						Bitmap res = (Bitmap) value.get(0);
						int dialogWidth = (int) value.get(1);
						int dialogHeight = (int) value.get(2);
						// A zero from a null fit keeps the existing size; otherwise the params
						// object is changed in place and the view centred in its parent.
						if (dialogWidth > 0 && dialogHeight > 0) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCropPhoto.getLayoutParams();
							params.width = dialogWidth;
							params.height = dialogHeight;
							params.addRule(RelativeLayout.CENTER_IN_PARENT);
						}
						mCropPhoto.setImageBitmap(res);
					}

					@Override
					public void onSubscribe(Disposable d) {
						if (d != null) {
							disposables.add(d);
						}
					}

					@Override
					public void onError(Throwable e) {
						if (mTvOk != null) {
							mTvOk.setVisibility(View.VISIBLE);
						}
						if (mProgressBar != null) {
							mProgressBar.setVisibility(View.GONE);
						}
						e.printStackTrace();
						Logger.error("", "选择图片文件出错" + e.getLocalizedMessage());
						Toast.makeText(getContext(), getContext().getString(R.string.pl_libimgcrop_get_image_notify_failed), Toast.LENGTH_SHORT).show();
						dismiss();
					}

					@Override
					public void onComplete() {
						if (mTvOk != null) {
							mTvOk.setVisibility(View.VISIBLE);
						}
						if (mProgressBar != null) {
							mProgressBar.setVisibility(View.GONE);
						}
						ImageSaver.deleteImage(getContext().getApplicationContext(), imageSaveName);
					}
				});
	}

	/**
	 * Widens only: with a 1080px screen, a 540x400 bitmap gets factor 2.0 on both axes and becomes
	 * 1080x800, while a bitmap 1080px or wider keeps factor 1. Returns null for a null or recycled
	 * input or on OutOfMemoryError.
	 */
	final Bitmap scaleToScreenWidth(@Nullable Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}

		int screenWidth = DisplayUtil.getScreenWidth(getContext().getApplicationContext());

		float scaleWidth = 1f;

		if (bitmap.getWidth() < screenWidth) {
			scaleWidth = screenWidth * 1f / bitmap.getWidth();
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);

		Bitmap newBitmap = null;

		try {
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}

		return newBitmap;
	}

	/**
	 * Scales each axis separately to 960, so 480x320 uses factors 2 and 3. Returns null on
	 * failure. The input is recycled, even on failure, unless it is itself returned, so callers
	 * must not use it afterwards.
	 */
	static Bitmap scaleDownBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap newBitmap = null;
		try {
			// Both limits are fixed, so every successful result is 960x960; a 1920x1920 crop
			// shrinks by 0.5 and a 480x480 crop grows by 2.
			float maxWidth = 960;
			float maxHeight = 960;

			float scaleWidth = maxWidth / bitmap.getWidth();
			float scaleHeight = maxHeight / bitmap.getHeight();

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError out) {
			out.printStackTrace();
			System.gc();
		} finally {
			if (newBitmap != bitmap) {
				bitmap.recycle();
			}
		}
		return newBitmap;
	}

	/**
	 * Each setter checks its input and throws on misuse, and path and save name accept one
	 * non-empty value only, so a Builder is meant to be filled once per dialog.
	 */
	public static final class Builder {

		private ImageCropperResultListener resultListener;

		private final Context context;

		private int theme;

		private String imagePath;
		private String imageSaveName;

		public Builder(Context context) {
			if (context == null) {
				throw new IllegalArgumentException("Context must not be null.");
			}
			this.context = context;
		}

		public Builder setTheme(@StyleRes int theme) {
			// Zero is rejected here; if setTheme is never called, theme stays 0 and build passes
			// 0, which AppCompatDialog resolves from the context's dialog theme.
			if (theme == 0) {
				throw new IllegalArgumentException("Theme must not be null.");
			}
			this.theme = theme;
			return this;
		}

		public Builder setResultListener(ImageCropperResultListener resultListener) {
			// Only a non-null listener blocks a second call; passing null leaves the listener
			// settable again.
			if (this.resultListener != null) {
				throw new IllegalStateException("ImageCropperResultListener already set.");
			}
			this.resultListener = resultListener;
			return this;
		}

		public Builder setImageSaveName(String imageSaveName) {
			if (TextUtils.isEmpty(imageSaveName)) {
				throw new IllegalArgumentException("imagePath must not be null.");
			}
			if (!TextUtils.isEmpty(this.imageSaveName)) {
				throw new IllegalStateException("imagePath already set.");
			}
			this.imageSaveName = imageSaveName;
			return this;
		}

		public Builder setImagePath(String imagePath) {
			if (TextUtils.isEmpty(imagePath)) {
				throw new IllegalArgumentException("imagePath must not be null.");
			}
			if (!TextUtils.isEmpty(this.imagePath)) {
				throw new IllegalStateException("imagePath already set.");
			}
			this.imagePath = imagePath;
			return this;
		}

		/**
		 * Does not check that path or save name were set; an unset path reaches onCreate's
		 * empty-path filter, so the dialog opens with no image.
		 */
		public CropperDialog build() {
			return new CropperDialog(context, theme, imagePath, imageSaveName, resultListener);
		}
	}

	@Override
	@Optional
	@OnClick
	public void onClick(View view) {

		if (view == null) {
			return;
		}

		if (view == mIbtBack) {
			onBackClick();
		} else if (view == mTvOk) {
			onOkClick();
		}
	}

	private void onBackClick() {
		dismiss();
	}

	private void onOkClick() {
		// getCroppedImage runs on the calling thread when this line executes, because just takes
		// an already computed value; only the scaling and saving move to the io thread.
		Observable.just(mCropPhoto.getCroppedImage())
				.subscribeOn(Schedulers.io())
				.flatMap(new Function<Bitmap, Observable<Bitmap>>() {
					@Override
					public Observable<Bitmap> apply(Bitmap bitmap) throws Exception {
						return Observable.just(scaleDownBitmap(bitmap));
					}
				})
				.flatMap(new Function<Bitmap, Observable<String>>() {
					@Override
					public Observable<String> apply(Bitmap bitmap) throws Exception {
                        // onNext treats an empty returned path as a failed save.
                        return Observable.just(ImageSaver.saveBitmap(getContext().getApplicationContext(), bitmap, imageSaveName));
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe((Disposable disposable) -> mProgressBar.setVisibility(View.VISIBLE))
				.subscribe(new Observer<String>() {
					@Override
					public void onNext(String outputFile) {
						// Empty path: show the failure toast and close without calling the
						// listener.
						if (TextUtils.isEmpty(outputFile)) {
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.pl_libimgcrop_change_avatar_fail), Toast.LENGTH_SHORT).show();
							dismiss();
							return;
						}
						// With no listener set, the dialog stays open after a successful save.
						if (resultListener != null) {
							resultListener.onResult(outputFile);
							dismiss();
						}
					}

					@Override
					public void onSubscribe(Disposable d) {
						if (d != null) {
							// A dialog shown again after a dismiss has no list: the detach nulled
							// it, and onCreate does not run twice.
							if (disposables == null) {
								disposables = new ArrayList<>();
							}
							disposables.add(d);
						}
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						if (mProgressBar != null) {
							mProgressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onComplete() {
						if (mProgressBar != null) {
							mProgressBar.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (disposables != null) {
			DisposableUtil.disposeAll(disposables);
			disposables.clear();
			disposables = null;
		}
	}
}
