/*
 * Wraps the layout manager read at creation and answers by its runtime type, giving 0 items or
 * NO_POSITION when the manager is missing or of another kind.
 */
package tv.panda.live.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Reads item counts and positions from a RecyclerView's layout manager, whatever its kind.
 */
public class RecyclerLayoutHelper {
    /**
     * Captured once: if the view later gets another layout manager, this helper keeps reading the
     * old one.
     */
    private final RecyclerView.LayoutManager layoutManager;

    private RecyclerLayoutHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public static RecyclerLayoutHelper of(RecyclerView view) {
        return new RecyclerLayoutHelper(view.getLayoutManager());
    }

    public int getItemCount() {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    public int getFirstVisibleItemPosition() {
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Returns one first-visible position per span; the loop keeps the smallest and skips
            // NO_POSITION. For spans [4, -1, 2], min becomes 4, -1 is skipped, then 2 wins.
            int[] first = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            int min = RecyclerView.NO_POSITION;
            for (int position : first) {
                if (min == RecyclerView.NO_POSITION || (position != RecyclerView.NO_POSITION && position < min)) {
                    min = position;
                }
            }
            return min;
        }
        return RecyclerView.NO_POSITION;
    }
}
