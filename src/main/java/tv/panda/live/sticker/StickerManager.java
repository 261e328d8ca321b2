package tv.panda.live.sticker;

import android.app.Activity;

/**
 * Stand-in for the sticker renderer of the second engine's camera screen. It would draw SenseTime
 * stickers and beauty onto the camera texture (a renderer no registry serves); here it keeps the
 * chosen sticker and beauty values and hands each frame's texture on unchanged.
 */
public class StickerManager {
    /** The renderer made last, and the sticker it draws, for a test to see. */
    public static volatile StickerManager last;
    private final Activity activity;
    public volatile String sticker = "";
    private final float[] beautyParams = new float[4];
    private boolean frontCamera = true;
    private int previewWidth;
    private int previewHeight;

    public StickerManager(Activity activity) {
        this.activity = activity;
        last = this;
    }

    public void init() {
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void onCameraSwitched() {
        frontCamera = !frontCamera;
    }

    /** An empty path takes the sticker off. */
    public void setSticker(String path, int position) {
        sticker = path;
    }

    public void setBeautyParam(int param, float value) {
        beautyParams[param] = value;
    }

    /** Stickers are off on a device without the renderer's licence, and this stand-in has none. */
    public boolean isStickerDisabled() {
        return true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSurfaceCreated() {
    }

    public void onSurfaceChanged(int width, int height) {
    }

    public void onSurfaceDestroyed() {
    }

    public int drawFrame(int texId, int texWidth, int texHeight, float[] transformMatrix, int cameraId) {
        return texId;
    }
}
