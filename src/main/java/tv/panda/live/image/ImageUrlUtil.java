package tv.panda.live.image;

import android.text.TextUtils;
import android.webkit.URLUtil;

/**
 * Which strings are image addresses the loader can fetch: http or https URLs.
 */
public final class ImageUrlUtil {
    private ImageUrlUtil() {
    }

    public static boolean isImageUrl(String url) {
        return !TextUtils.isEmpty(url) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
    }
}
