package tv.panda.live.image;

import android.net.Uri;

/** The outcome of a decode that ImageLoader ran for uri. */
public interface ImageLoadCallback<T> {
    void onCancel(Uri uri);

    void onSuccess(Uri uri, T result);

    void onFailure(Uri uri, Throwable throwable);
}
