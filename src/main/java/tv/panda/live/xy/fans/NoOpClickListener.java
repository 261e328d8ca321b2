/*
 * A single shared click listener that does nothing; the dialog sets it on the empty view only to
 * consume taps.
 */
package tv.panda.live.xy.fans;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    private final static NoOpClickListener INSTANCE = new NoOpClickListener();

    private NoOpClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {

    }
}
