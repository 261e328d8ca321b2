/*
 * Click listener that hands every clicked view to the given StreamActivity's
 * switchEffectController; each instance from create holds the activity until the listener is
 * dropped.
 */
package tv.panda.live.xy.activity;

import android.view.View;

final class StreamViewClickListener implements View.OnClickListener {

    private final StreamActivity activity;

    private StreamViewClickListener(StreamActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(StreamActivity activity) {
        return new StreamViewClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.switchEffectController(v);
    }
}
