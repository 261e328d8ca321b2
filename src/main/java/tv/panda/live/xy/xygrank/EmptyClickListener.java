/*
 * Shared, stateless click listener whose onClick does nothing; the rank fragment attaches it to
 * its inflated empty view.
 */
package tv.panda.live.xy.xygrank;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
    private static final EmptyClickListener INSTANCE = new EmptyClickListener();

    private EmptyClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        // do nothing
    }
}
