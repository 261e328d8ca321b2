/*
 * Downloads a URL over HTTP into a file and reports progress, the finished file or an integer
 * error code to a FileLoadListener. load supplies the app's files directory and loadToDir supplies
 * a file name derived from the URL; both end in loadToFile. loadToFile returns an existing file at
 * once and otherwise runs an AsyncTask on a cached thread pool. The background step streams the
 * response to disk, and progress and the result are delivered through AsyncTask's callbacks on the
 * main thread.
 */
package tv.panda.live.xy.view.card.newcard.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sina.weibo.sdk.a.f;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.panda.live.log.Logger;

public class FileLoader {
	private static FileLoader instance = null;
	/**
	 * Static, but the constructor writes it from the context's files directory, and load depends
	 * on it.
	 */
	private static String cacheDir = null;

	public static synchronized FileLoader getInstance(Context context) {
		if (instance == null) {
			instance = new FileLoader(context);
		}
		return instance;
	}

	private ExecutorService executor;

	private FileLoader(Context context) {
		cacheDir = context.getFilesDir().getAbsolutePath();
		// A cached pool gives each concurrent download its own thread, instead of AsyncTask's
		// default serial executor.
		executor = Executors.newCachedThreadPool();
	}

	public void load(final String fileUrl, final FileLoadListener listener) {
		loadToDir(fileUrl, cacheDir, listener);
	}

	public void loadToDir(final String fileUrl, String dir, final FileLoadListener listener) {
		if (TextUtils.isEmpty(fileUrl)) {
			if (null != listener) {
				listener.onError(1);
			}
			return;
		}

		// file name derived from the URL
		String fileName = f.a(fileUrl);
		loadToFile(fileUrl, dir, fileName, listener);
	}

	public void loadToFile(final String fileUrl, String dir, String fileName, final FileLoadListener listener) {
		if (TextUtils.isEmpty(fileUrl)) {
			if (null != listener) {
				listener.onError(1);
			}
			return;
		}

		if (TextUtils.isEmpty(dir)) {
			if (null != listener) {
				listener.onError(4);
			}
			return;
		}

		//不存在
		if (TextUtils.isEmpty(fileName)) {
			if (null != listener) {
				listener.onError(5);
			}
			return;
		}

		// Any existing regular file counts as complete, and onComplete then runs on the caller's
		// thread. This is why a failed transfer deletes its partial file.
		final File file = new File(dir, fileName);
		if (file.exists() && file.isFile()) {
			if (null != listener) {
				listener.onComplete(file);
			}
			return;
		}

		new AsyncTask<Void, Integer, File>() {
			private int errorCode = 0;

			@Override
			protected File doInBackground(Void... params) {
				try {
					//文件存在但是目录，删除重新下载
					if (file.exists() && file.isDirectory()) {
						// Removes a directory that holds the target name so the download can
						// create a file there; File.delete only removes empty directories.
						file.delete();
					}
					//存在
					if (file.exists() && file.isFile()) {
						return file;
					}

					URL url = null;
					try {
						url = new URL(fileUrl);
					} catch (MalformedURLException e) {
						Logger.error("FileLoader", e.getMessage());
						this.errorCode = 2;
						return null;
					}
					HttpURLConnection conn = null;
					try {
						conn = (HttpURLConnection) url.openConnection();
						// Allows ten seconds for connecting and ten seconds for each read.
						conn.setConnectTimeout(1000 * 10);
						conn.setReadTimeout(1000 * 10);
						conn.setDoInput(true);
						conn.setRequestProperty("User-Agent",
								"Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
					} catch (Exception e) {
						Logger.error("FileLoader", e.getMessage());
						this.errorCode = 3;
						return null;
					}
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						conn.connect();
						// Any status other than 200 creates no file and ends with code 8.
						if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
							try {
								// Creates any missing parent directories first; a failure here
								// gives code 6.
								file.getParentFile().mkdirs();
								file.createNewFile();
							} catch (IOException e) {
								Logger.error("FileLoader", e.getMessage());
								this.errorCode = 6;
								return null;
							}
							// getContentLength returns -1 when the length is unknown, and that
							// value is passed to onProgress unchanged.
							int fileLength = conn.getContentLength();
							int downLength = 0;
							is = conn.getInputStream();
							fos = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int len = -1;
							while (-1 != (len = is.read(buf))) {
								fos.write(buf, 0, len);
								fos.flush();
								downLength += len;
								// Publishes progress after each read of up to 1024 bytes;
								// onProgressUpdate receives the total as values[0] and the bytes
								// loaded so far as values[1].
								publishProgress(fileLength, downLength);
							}
							is.close();
							fos.close();
							return file;
						}
						this.errorCode = 8;
					} catch (Exception e) {
						Logger.error("FileLoader", e.getMessage());
						// Deletes the partial file so the existence check in loadToFile won't
						// return it later, then sets code 7.
						file.delete();
						this.errorCode = 7;
					} finally {
						try {
							if (null != is) {
								is.close();
							}
						} catch (IOException e) {
							Logger.error("FileLoader", e.getMessage());
						}
						try {
							if (null != fos) {
								fos.close();
							}
						} catch (IOException e) {
							Logger.error("FileLoader", e.getMessage());
						}
						conn.disconnect();
					}
				} catch (Exception e) {
					Logger.error("FileLoader", e.getMessage());
					file.delete();
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				if (null != listener) {
					listener.onProgress(values[0], values[1]);
				}
			}

			@Override
			protected void onPostExecute(File file) {
				super.onPostExecute(file);
				if (null != listener) {
					if (null != file) {
						listener.onComplete(file);
					} else {
						// errorCode holds the code set by the background step: 2 for a bad URL, 3
						// for connection setup, 6 for file creation, 7 for the transfer and 8 for
						// a non-OK status.
						listener.onError(errorCode);
					}
				}
			}
		}.executeOnExecutor(executor);
	}

	public interface FileLoadListener {
		void onProgress(int fileLength, int loadedLength);

		void onComplete(File file);

		void onError(int errorCode);
	}
}
