package tv.panda.live.xy.activity;

import tv.panda.live.crop.CropperDialog;

/**
 * Crop result listener that passes the saved crop path to StreamActivity.onCropResult. It keeps a reference to
 * the activity until the listener is dropped.
 */
final class StreamCropCallback implements CropperDialog.ImageCropperResultListener {

    private final StreamActivity activity;

    private StreamCropCallback(StreamActivity activity) {
        this.activity = activity;
    }

    public static CropperDialog.ImageCropperResultListener create(StreamActivity activity) {
        return new StreamCropCallback(activity);
    }

    @Override
    public void onResult(String cropSavePath) {
        StreamActivity.onCropResult(activity, cropSavePath);
    }
}
