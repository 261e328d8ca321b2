package tv.panda.live.xy.activity;

import tv.panda.live.crop.listener.CropListener;

/**
 * CropListener that passes the saved crop path to StreamActivity.endCrop. It keeps a reference to
 * the activity until the listener is dropped.
 */
final class StreamCropCallback implements CropListener {

    private final StreamActivity activity;

    private StreamCropCallback(StreamActivity activity) {
        this.activity = activity;
    }

    public static CropListener create(StreamActivity activity) {
        return new StreamCropCallback(activity);
    }

    @Override
    public void onCropFinished(String cropSavePath) {
        activity.endCrop(cropSavePath);
    }
}
