/*
 * Retry handler that is only attached to the rank fragment's error view, so errorView is set when
 * it fires: a click hides that view, restores the placeholder list and requests the ranking again.
 */
package tv.panda.live.xy.xygrank;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    private final XYRankFragment fragment;

    private RefreshClickListener(XYRankFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(XYRankFragment fragment) {
        return new RefreshClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.errorView.setVisibility(View.GONE);
        fragment.loadPlaceholder();
        fragment.loadData();
    }
}
