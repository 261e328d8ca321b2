/*
 * Holds either a local image path or a drawable resource id; GiftAdapter prefers the path when it
 * is non-empty.
 */
package tv.panda.live.panda.giftrank;

/**
 *  存储图片的 本地路径 和 res id
 */

public class ImagePath {

    public String path;
    public int resId;

    public ImagePath() {
    }

    public ImagePath(String path, int resId) {
        this.path = path;
        this.resId = resId;
    }
}
