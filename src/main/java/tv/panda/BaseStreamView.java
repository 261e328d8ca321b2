/*
 * A FrameLayout that implements StreamView2 with empty bodies for every streaming, camera,
 * encoding and beauty method. Its only working state is the sticker field and a registry of
 * overlay views, grouped in lists keyed by each view's runtime class name. Adding and removing
 * check for null, then for presence through hasOverlayView, then the canAddOverlay or
 * canRemoveOverlay hook. Both hooks return false here, so this class on its own never registers or
 * removes an overlay and a subclass must override them. Every access to the map is synchronized on
 * the map itself.
 */
package tv.panda;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.panda.StreamApi.Sticker;
import tv.panda.StreamApi.StreamView2;
import tv.panda.listener.StreamListeners;

public class BaseStreamView extends FrameLayout implements StreamView2 {
    /**
     * The key is overlayView.getClass().getName(), so a subclass instance is filed under its own
     * class and not its parent's. Lists are created on first use and stay in the map after they
     * become empty.
     */
    private final Map<String, List<View>> overlayViews = new HashMap<>();
    private boolean attached = false;
    protected Sticker sticker = null;

    public BaseStreamView(Context context) {
        super(context);
    }

    public BaseStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseStreamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseStreamView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPushUrl(String url) {
    }

    public void setRTCChannel(String channel, String selfChannel) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void setStreamStateListener(StreamListeners.StreamStateListener streamStateListener) {
    }

    public void setStreamNetworkSpeedListener(StreamListeners.NetworkSpeedListener networkSpeedListener) {
    }

    public void setMuted(boolean enable) {
    }

    public void onStreamStart() {
    }

    public void onStreamStop() {
    }

    public void pauseStream() {
    }

    public void resumeStream() {
    }

    public void releaseStream() {
    }

    public void switchCamera() {
    }

    public void setUseFrontCamera(boolean isUseFrontCamera) {
    }

    public void setAudioMuted(boolean isMuted) {
    }

    public void enableFlashlight() {
    }

    public void disableFlashlight() {
    }

    public void setEncodingMirror(boolean isMirror) {
    }

    public void setFps(int fps) {
    }

    public void setBitrate(int bitrate) {
    }

    public void setEncodingSize(int width, int height) {
    }

    public void setMirrorEnabled(boolean isMirror) {
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }

    public Sticker getSticker() {
        return this.sticker;
    }

    public void setBeautyWhite(float white) {
    }

    public void setBeautyRed(float red) {
    }

    public void setBeautySmooth(float smooth) {
    }

    public void setBeautyLargeEye(float largeEye) {
    }

    public void setBeautyShrinkFace(float shrinkFace) {
    }

    public void setBeautyShrinkJaw(float shrinkJaw) {
    }

    @Override
    public boolean addOverlayView(View overlayView) {
        // The parent is used only as an argument to canAddOverlay.
        return addOverlayView(overlayView, null);
    }

    public boolean addOverlayView(View overlayView, ViewGroup parent) {
        boolean added = false;
        // An instance already in its class's list (by List.contains) is rejected, so the same view
        // is never stored twice.
        if (overlayView != null && !hasOverlayView(overlayView) && canAddOverlay(overlayView, parent)) {
            synchronized (overlayViews) {
                List<View> viewCollections = overlayViews.get(overlayView.getClass().getName());
                if (viewCollections == null) {
                    // The starting capacity of 5 only sizes the backing array; the list still
                    // grows past it.
                    viewCollections = new ArrayList<>(5);
                    overlayViews.put(overlayView.getClass().getName(), viewCollections);
                }
                viewCollections.add(overlayView);
                added = true;
            }
        }

        return added;
    }

    /**
     * Subclasses override this to allow adding; with the default false, addOverlayView always
     * returns false.
     */
    protected boolean canAddOverlay(View overlayHolder, ViewGroup parent) {
        return false;
    }

    @Override
    public final boolean removeOverlayView(View overlayHolder) {
        boolean removed = false;
        if (overlayHolder != null && hasOverlayView(overlayHolder) && canRemoveOverlay(overlayHolder)) {
            synchronized (overlayViews) {
                List<View> holders = overlayViews.get(overlayHolder.getClass().getName());
                if (holders != null) {
                    // List.remove(Object) returns false if the view was not present, and that
                    // becomes the result.
                    removed = holders.remove(overlayHolder);
                }
            }
        }

        return removed;
    }

    @Override
    public void refreshOverlay(View overlayHolder, boolean reloadContent) {

    }


    /**
     * True if the flag is set or the view currently has a window token.
     */
    public final boolean isAttached() {
        return this.attached || getWindowToken() != null;
    }

    /**
     * Subclasses override this to allow removing; with the default false, nothing is removed.
     */
    protected boolean canRemoveOverlay(View overlayHolder) {
        return false;
    }

    @Override
    public final List<View> removeAllOverlayViews() {
        List<View> deleted = new ArrayList<>();
        // This is a separate list built by getAllAttachedOverlayViews, so removeOverlayView can
        // change the stored lists while the loop runs without disturbing it.
        List<View> holders = getAllAttachedOverlayViews();
        Iterator iterator = holders.iterator();
        while (iterator.hasNext()) {
            View holder = (View) iterator.next();
            // Only views the hook let through are returned, so the result can be shorter than the
            // registry.
            if (removeOverlayView(holder)) {
                deleted.add(holder);
            }
        }
        return deleted;
    }

    @Override
    public List<View> getAllAttachedOverlayViews() {
        List<View> dest = new ArrayList<>();
        synchronized (this.overlayViews) {
            // All class lists are merged into one result. Its order follows HashMap key order, not
            // the order in which views were added.
            Iterator it = this.overlayViews.keySet().iterator();
            while (it.hasNext()) {
                List<View> list = (List) this.overlayViews.get((String) it.next());
                if (list != null && list.size() > 0) {
                    dest.addAll(list);
                }
            }
        }
        return Collections.unmodifiableList(dest);
    }

    /**
     * Only an exact class-name match counts: asking for a parent class does not return instances
     * of its subclasses. A null class gives an empty list.
     */
    public List<View> getOverlayViews(Class<? extends View> clazz) {
        if (clazz == null) {
            return Collections.EMPTY_LIST;
        }
        synchronized (this.overlayViews) {
            if (this.overlayViews.containsKey(clazz.getName())) {
                // This is a read-only view over the stored list, not a copy.
                List<View> list = Collections.unmodifiableList((List) this.overlayViews.get(clazz.getName()));
                return list;
            }
            return Collections.EMPTY_LIST;
        }
    }

    public final boolean hasOverlayView(View overlay) {
        if (overlay == null) {
            return false;
        }
        // The view's runtime class selects which list is searched.
        return getOverlayViews(overlay.getClass()).contains(overlay);
    }

}
