/*
 * Turns a URL into a decoded Bitmap. A single instance first checks a small in-memory cache of
 * soft references, and on a miss or a cleared reference asks FileLoader for a local copy of the
 * file and decodes it at full size. Bitmaps and error codes reach the caller through
 * BitmapListener.
 */
package tv.panda.live.xy.view.card.newcard.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;
import java.lang.ref.SoftReference;

public class BitmapLoader {
	private static BitmapLoader instance = null;

	public static synchronized BitmapLoader getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapLoader(context);
		}
		return instance;
	}

	private FileLoader fileLoader;
	/**
	 * Holds at most 20 entries, because LruCache counts each entry as one by default. The garbage
	 * collector may clear a soft reference, and a cleared one sends the lookup on to the file
	 * path.
	 */
	private LruCache<String, SoftReference<Bitmap>> cache;

	private BitmapLoader(Context context) {
		fileLoader = FileLoader.getInstance(context.getApplicationContext());
		cache = new LruCache<>(20);
	}

	public void loadBitmap(final String uri, final BitmapListener listener) {
		if (TextUtils.isEmpty(uri)) {
			if (null != listener) {
				listener.onError(1);
			}
			return;
		}

		SoftReference<Bitmap> ref = cache.get(uri);
		if (null != ref) {
			Bitmap bmp = ref.get();
			if (null != bmp) {
				if (null != listener) {
					listener.onLoaded(bmp);
				}
				cache.put(uri, new SoftReference<>(bmp));
				return;
			}
		}
		fileLoader.load(uri, new FileLoader.FileLoadListener() {
			@Override
			public void onProgress(int fileLength, int loadedLength) {

			}

			@Override
			public void onComplete(File file) {
				// FileLoader may call onComplete at once on the calling thread when the file
				// already exists, or later from its task. The codes -1 (no usable file) and 100
				// (not decodable) come from this class; any other code passes through from
				// FileLoader.
				if (null == file || !file.exists() || !file.isFile()) {
					onError(-1);
					return;
				}
				Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (null == bmp) {
					onError(100);
					return;
				}
				cache.put(uri, new SoftReference<>(bmp));
				if (null != listener) {
					listener.onLoaded(bmp);
				}
			}

			@Override
			public void onError(int errorCode) {
				if (null != listener) {
					listener.onError(errorCode);
				}
			}
		});
	}

	public interface BitmapListener {
		void onLoaded(Bitmap bmp);

		void onError(int errorCode);
	}
}
