/*
 * Every touch goes to a ScaleGestureDetector; each pinch step multiplies the kept zoom by its
 * scale factor and clamps it to 1.0–4.0, so 3.0 × 1.5 reports 4.0.
 */
package com.pandatv.streamsdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

/**
 * Stand-in for the stream SDK's camera preview (a surface the camera draws on). It draws nothing;
 * a pinch on it reports the zoom (1.0 up to 4.0) to its ZoomListener.
 */
public class CameraPreviewView extends SurfaceView {
    private ZoomListener zoomListener;
    private float zoom = 1.0f;
    private final ScaleGestureDetector detector;

    public interface ZoomListener {
        void onZoom(float scale);

        void onZoomStart();

        void onZoomEnd();
    }

    public CameraPreviewView(Context context) {
        super(context);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                if (zoomListener != null) {
                    zoomListener.onZoomStart();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoom = Math.max(1.0f, Math.min(4.0f, zoom * d.getScaleFactor()));
                if (zoomListener != null) {
                    zoomListener.onZoom(zoom);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                if (zoomListener != null) {
                    zoomListener.onZoomEnd();
                }
            }
        });
    }

    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
