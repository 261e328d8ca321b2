package tv.panda.live.util;

import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

	public static String TAG = EndlessScrollListener.class.getSimpleName();
	private int previousTotal = 0; // The total number of items in the dataset after the last load
	private boolean loading = true; // True if we are still waiting for the last
	// set of data to load.
	private int visibleThreshold = 0; // The minimum amount of items to have below your current
	// scroll position before loading more.
	private int firstVisibleItem, visibleItemCount, totalItemCount;
	private int currentPage = 1;
	private RecyclerLayoutHelper layoutHelper;
	private boolean atEnd;

	// When false, reaching the end and stopping reloads the current page
	private boolean hasMore = true;

	/** 是否在滑动停止时加载下一页 **/
	private boolean loadWhenIdle = false;

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		super.onScrolled(view, dx, dy);
		// Recorded on every scroll so onScrollStateChanged can act when scrolling stops.
		this.atEnd = isAtEnd(view);

		// Only downward scrolls check for a next page.
		if (dy > 0) {
			layoutHelper = RecyclerLayoutHelper.of(view);
			visibleItemCount = view.getChildCount();
			totalItemCount = layoutHelper.getItemCount();
			firstVisibleItem = layoutHelper.getFirstVisibleItemPosition();
			// A load counts as finished once the item count grows past the last recorded total.
			// Until then scrolling requests no new page.
			if (loading && (totalItemCount > previousTotal)) {
				loading = false;
				previousTotal = totalItemCount;
			}
			// Items beyond the visible ones are at most visibleThreshold, e.g. 20 items, 5
			// visible, first visible 15: 15 <= 15 loads the next page.
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				currentPage++; // 准备加载下一页
				onLoadMore(currentPage);
				loading = true;
				// A load that has started uses up the idle load; its result may allow one again.
				loadWhenIdle = false;
			}
		}
	}

	/**
	 * 是否已经滑动到底部
	 * @param view recyclerView
	 * @return true ==> 滑动到底部
	 */
	private boolean isAtEnd(RecyclerView view) {
		if (view != null) {
			return view.computeVerticalScrollExtent() + view.computeVerticalScrollOffset() >= view.computeVerticalScrollRange();
		}
		return false;
	}

	/**
	 * Callback method to be invoked when RecyclerView's scroll state changes.
	 * @param recyclerView The RecyclerView whose scroll state has changed.
	 * @param newState The updated scroll state. One of RecyclerView#SCROLL_STATE_IDLE, RecyclerView#SCROLL_STATE_DRAGGING or RecyclerView#SCROLL_STATE_SETTLING.
	 */
	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		// With no more data, stopping at the end asks for the same page number again instead of
		// advancing.
		if (atEnd && !hasMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
			onLoadMore(currentPage);
		} else if (atEnd && loadWhenIdle && newState == RecyclerView.SCROLL_STATE_IDLE) {
			currentPage++;
			onLoadMore(currentPage);
			loading = true;
			loadWhenIdle = false;
		}
	}

	public abstract void onLoadMore(int currentPage);

	public void setHasMore(boolean isOk) {
		this.hasMore = isOk;
	}

	public void setLoadWhenIdle(boolean isZero) {
		this.loadWhenIdle = isZero;
	}

	/**
	 * Restores the starting state: page 1, hasMore true, and waiting for the first load.
	 */
	public void reset() {
		this.hasMore = true;
		this.loadWhenIdle = false;
		previousTotal = 0; // The total number of items in the dataset after the last load
		loading = true; // True if we are still waiting for the last set of data to load.
		visibleThreshold = 0; // The minimum amount of items to have below your current scroll position before loading more.
		firstVisibleItem = 0;
		visibleItemCount = 0;
		totalItemCount = 0;
		currentPage = 1;
	}

}
