package tv.panda.live.sticker;

import android.app.Activity;

import tv.panda.StreamApi;

/**
 * The sticker effect of the vertical broadcast's stream: the sticker the panel chose goes to the
 * sticker renderer (StickerManager) for the camera the stream starts on.
 */
public class StreamSticker implements StreamApi.Sticker {
    private final StickerManager manager;
    private final boolean enabled;

    public StreamSticker(Activity activity, int cameraId, boolean enabled, boolean mirrored, String source) {
        this.manager = new StickerManager(activity);
        this.enabled = enabled;
    }

    /** An empty path takes the sticker off; nothing is put on while stickers are switched off. */
    public void setSticker(String path, int index) {
        if (enabled) {
            manager.setSticker(path, index);
        }
    }
}
