package tv.panda.live.kstreamer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The hint layer over the camera preview that the touch helper shows while the camera focuses;
 * reset hides it again.
 */
public class CameraHintView extends View {

    public CameraHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        setVisibility(INVISIBLE);
    }
}
