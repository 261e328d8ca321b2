package tv.panda.live.res.model;

/** An emoticon: the key that stands for it in text, and its image. */
public class FaceItem {
    public final String key;
    public final int resId;

    public FaceItem(String key, int resId) {
        this.key = key;
        this.resId = resId;
    }
}
