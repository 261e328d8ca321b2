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

    /** The type of the image file at path: its extension ("" when it has none). */
    public static String getImageType(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    /** The picture types a cover can be made of. */
    public static boolean isSupportedType(String type) {
        return "jpg".equals(type) || "jpeg".equals(type) || "png".equals(type);
    }
}
