package tv.panda.live.panda.pili;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** The camera preview surface of the second engine; a pinch on it goes to its listener (zoom). */
public class CameraPreviewFrameView extends GLSurfaceView {
    private ScaleGestureDetector detector;

    public CameraPreviewFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        detector = new ScaleGestureDetector(getContext(), listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector != null ? detector.onTouchEvent(event) : super.onTouchEvent(event);
    }
}
