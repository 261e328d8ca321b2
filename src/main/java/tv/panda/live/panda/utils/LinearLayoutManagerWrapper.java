/*
 * Passes its three arguments unchanged to LinearLayoutManager and adds no behaviour of its own.
 */
package tv.panda.live.panda.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** The pickers' list layout. */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {
    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
