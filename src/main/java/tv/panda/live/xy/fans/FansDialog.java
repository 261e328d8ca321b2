/*
 * Runs a dialog that pages through the fans list from XYBiz, 20 per request, into a FansAdapter.
 * Page 1 is fetched on first load, on pull-to-refresh and on retry from the error view. Later
 * pages are fetched when the endless-scroll listener asks for them, but only while loadedCount is
 * below total. Loads are delayed through one Handler, so onDetachedFromWindow can cancel any that
 * are pending. Each callback stops the spinner and then shows the list, an empty view or an error
 * view.
 */
package tv.panda.live.xy.fans;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import tv.panda.live.biz.bean.pagination.PageResult;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.util.EndlessScrollListener;
import tv.panda.live.view.BaseDialog;
import tv.panda.live.xy.R;

public class FansDialog extends BaseDialog {

    private RecyclerView recyclerView;
    FansAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    private Context context;
    /**
     * Every delayed load is posted here, which lets onDetachedFromWindow drop them all with one
     * call.
     */
    Handler handler = new Handler();
    /**
     * loadedCount is the sum of each page's pageCount; total is taken from the response's
     * pageIndex. Together they decide whether more pages are requested.
     */
    int loadedCount;
    int total;
    EndlessScrollListener loadMoreListener;
    private ViewStub errorStub;
    View errorView;
    private ViewStub emptyStub;
    private View emptyView;

    private FansDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public FansDialog(Context context) {
        this(context, R.style.pl_libutil_quick_option_dialog);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pl_libxy_xy_room_fans_layout;
    }

    @Override
    public void initView() {
        TextView tvTitle = getTitleView();
        if (tvTitle != null) {
            tvTitle.setText("粉丝列表");
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.xy_swipe_fans_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.xy_room_fans_rv);
        errorStub = (ViewStub)findViewById(R.id.xy_fans_stub_error);
        emptyStub = (ViewStub)findViewById(R.id.xy_fans_stub_empty);
    }

    @Override
    public void initData() {
        // Uses recyclerView and refreshLayout found in initView, so initView must run before this.
        adapter = new FansAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.a_2.a_3(context)
                .a(ContextCompat.getColor(context, R.color.pl_libutil_xy_divider_line))
                .b(0)
                .c());

        loadMoreListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page) {
                // With total 45 and loadedCount 40, page 3 is requested; at loadedCount 45 the
                // request is skipped.
                if (loadedCount < total) {
                    showRefreshing();
                    // The spinner appears at once, and the fetch follows a second later.
                    handler.postDelayed(LoadPageRunnable.create(FansDialog.this, page), 1000);
                }
            }
        };

        recyclerView.addOnScrollListener(loadMoreListener);

        refreshLayout.setColorSchemeResources(
                R.color.pl_libutil_colorRed,
                R.color.pl_libutil_colorYellow,
                R.color.pl_libutil_colorGreen
        );
        // A pull gesture already shows the spinner, so the listener only schedules the reload.
        refreshLayout.setOnRefreshListener(FansRefreshListener.create(this));
    }

    @Override
    public void loadData() {
        showRefreshing();
        if (handler != null) {
            // Fetches page 1 after 1.5 seconds, unlike the pull-to-refresh path, which also resets
            // the scroll listener first.
            handler.postDelayed(ReloadRunnable.create(this), 1500);
        }
    }

    final void loadFans(final int page) {
        // Pages start at 1, so page 3 asks for 20 items from offset 40.
        XYBiz.getInstance().getWatchList(getContext().getApplicationContext(), "getWatchList", (page - 1) * 20, 20, new XYBiz.WatchListCallback() {
            @Override
            public void onFailure(String code, String msg) {
                // Turns off load-more and idle loading so a failing request is not retried by
                // scrolling.
                if (loadMoreListener != null) {
                    loadMoreListener.setHasMore(false);
                    loadMoreListener.setLoadWhenIdle(false);
                }
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                // Only a first-page failure shows the error view; a later page keeps its rows and
                // shows only the toast.
                if (page == 1) {
                    showErrorView();
                }
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(getContext(), getContext().getString(R.string.pl_libres_error_, msg, code), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(PageResult info) {
                if (loadMoreListener != null) {
                    loadMoreListener.setHasMore(true);
                }
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }

                if (info != null) {
                    // This updates total even when items is null, so the load-more check uses the
                    // newest value.
                    total = info.pageIndex;
                }

                if(info != null && info.items != null) {
                    // Page 1 replaces the list and restarts the count; an empty first page shows
                    // the empty view instead of rows.
                    if (page == 1) {
                        adapter.clearFans();
                        loadedCount = 0;
                        if (info.items.size() == 0) {
                            loadMoreListener.setLoadWhenIdle(false);
                            showEmptyView();
                        } else if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty later page while loadedCount is below total enables loading
                        // when idle; any other later page turns it off.
                        if (info.items.size() == 0 && loadedCount < total) {
                            if (loadMoreListener != null) {
                                loadMoreListener.setLoadWhenIdle(true);
                            }
                        } else {
                            loadMoreListener.setLoadWhenIdle(false);
                        }
                    }

                    // Counts the response's pageCount rather than items.size(), and appends after
                    // the count is updated.
                    loadedCount += info.pageCount;

                    adapter.addFans(info.items);
                }
            }
        });
    }

    private void showErrorView() {
        if (errorView == null && errorStub != null) {
            // ViewStub can inflate only once, so the inflated view is cached and only shown again
            // later. The retry listener is attached at that one inflation.
            errorView = errorStub.inflate();
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(RetryClickListener.create(this));
        } else if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyView() {
        if (emptyView == null && emptyStub != null) {
            emptyView = emptyStub.inflate();
            emptyView.setVisibility(View.VISIBLE);
        } else if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            // Setting a listener makes the empty view clickable, so its taps are consumed even
            // though the listener does nothing.
            emptyView.setOnClickListener(NoOpClickListener.getInstance());
        }
    }

    final void showRefreshing() {
        if (refreshLayout != null) {
            // Posting to the view runs setRefreshing on the view's queue rather than during the
            // current call.
            refreshLayout.post(ShowRefreshingRunnable.create(this));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // A null token removes every pending runnable and message, so no delayed load reaches
            // loadFans after detach.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
