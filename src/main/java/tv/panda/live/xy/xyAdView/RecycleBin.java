package tv.panda.live.xy.xyAdView;

import android.util.SparseArray;
import android.view.View;

/**
 * The page views a RecyclingPagerAdapter took off the pager, kept per view type for reuse; the one
 * that showed the same position is handed back first.
 */
public class RecycleBin {
    private SparseArray<View>[] scrapViews;

    @SuppressWarnings("unchecked")
    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<>();
        }
    }

    /** A scrap view of the type, or null when there is none. */
    View getScrapView(int position, int viewType) {
        if (viewType < 0 || viewType >= scrapViews.length) {
            return null;
        }
        SparseArray<View> scraps = scrapViews[viewType];
        if (scraps.size() == 0) {
            return null;
        }
        int index = scraps.indexOfKey(position);
        if (index < 0) {
            index = scraps.size() - 1;
        }
        View view = scraps.valueAt(index);
        scraps.removeAt(index);
        return view;
    }

    void addScrapView(View scrap, int position, int viewType) {
        if (viewType >= 0 && viewType < scrapViews.length) {
            scrapViews[viewType].put(position, scrap);
        }
    }

    void clear() {
        for (SparseArray<View> scraps : scrapViews) {
            scraps.clear();
        }
    }
}
