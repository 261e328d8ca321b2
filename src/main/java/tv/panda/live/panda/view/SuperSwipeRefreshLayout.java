/*
 * Adds load-more to SwipeRefreshLayout. Pull-to-refresh goes through the base class's refresh
 * listener. Each RecyclerView child gets a scroll listener that calls the load-more listener once
 * the list is scrolled down to its end. loadingMore then holds further calls back until the owner
 * calls setLoadMore(false).
 */
package tv.panda.live.panda.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pull-to-refresh list frame that also loads more when its list is scrolled to the end.
 */
public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {
    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onRefreshState(boolean state);
    }

    public interface OnPushLoadMoreListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onRefreshState(boolean state);
    }

    private OnPushLoadMoreListener loadMoreListener;
    private boolean loadingMore;

    public SuperSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only onRefresh is passed on, through the base class's refresh listener.
     */
    public void setOnPullRefreshListener(final OnPullRefreshListener listener) {
        setOnRefreshListener(listener::onRefresh);
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** The list here always moves with the frame while it is pulled. */
    public void setTargetScrollWithLayout(boolean scrollWithLayout) {
    }

    /**
     * Call with false when a load finishes; while it is true, reaching the end again starts
     * nothing.
     */
    public void setLoadMore(boolean loadMore) {
        loadingMore = loadMore;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only RecyclerView children are watched; any other child gets no load-more.
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView list, int dx, int dy) {
                    // the end of the list reached while scrolling down
                    if (dy > 0 && !list.canScrollVertically(1) && !loadingMore && loadMoreListener != null) {
                        // Set before the call so that a scroll event during the callback cannot
                        // start a second load.
                        loadingMore = true;
                        loadMoreListener.onRefresh();
                    }
                }
            });
        }
    }
}
