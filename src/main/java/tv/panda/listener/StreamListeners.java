package tv.panda.listener;

import android.view.View;

import java.util.List;

/**
 * What a stream view offers its host: overlay views drawn over the preview, and the listeners it
 * reports stream state and upload speed to.
 */
public interface StreamListeners {

    boolean addOverlayView(View overlayView);

    boolean removeOverlayView(View overlayView);

    void refreshOverlay(View overlayView, boolean reloadContent);

    List<View> removeAllOverlayViews();

    List<View> getAllAttachedOverlayViews();

    interface StreamStateListener {
        void onStreamReady();

        void onStreamError();

        void onCameraSwitched(int cameraId);
    }

    interface NetworkSpeedListener {
        void onNetworkSpeed(int val);
    }
}
