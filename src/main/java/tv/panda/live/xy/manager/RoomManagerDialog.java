/*
 * Dialog that lists the room managers for one xid, with pull-to-refresh, endless paging and
 * per-row removal. initView binds the views, initData wires up the adapter, the scroll listener
 * and the refresh listener, and loadData shows the spinner and posts a delayed fetch of page 1.
 * Every fetch goes through loadPage, whose callbacks update the list, the paging flags,
 * loadedCount, totalCount and the count label, or show the error view when the first page fails.
 * Removal clicks come back through onRemove to removeManager. The handler's pending callbacks and
 * messages are removed when the dialog leaves the window.
 */
package tv.panda.live.xy.manager;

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

import tv.panda.live.biz.bean.roomlist.RoomList;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.util.EndlessScrollListener;
import tv.panda.live.view.BaseDialog;
import tv.panda.live.xy.R;

//房管
public class RoomManagerDialog extends BaseDialog implements ManagerAdapter.OnRemoveListener {
    /**
     * Used only when sending removal requests; loadPage does not send it.
     */
    private String xid; //兴颜id

    /**
     * Numerator of the count. Comes from data.page on load and is reduced by one after a removal.
     */
    int totalCount; //总人数

    private Context context;
    /**
     * Package-private, like refreshLayout, errorView, scrollListener, loadedCount and handler, so
     * the listener and task classes in this package can reach them.
     */
    ManagerAdapter adapter;
    private RecyclerView recyclerView; //房管list
    //刷新控件
    SwipeRefreshLayout refreshLayout;
    //错误界面
    private ViewStub errorStub;
    /**
     * Null until showErrorView first inflates the error stub.
     */
    View errorView;
    EndlessScrollListener scrollListener;
    /**
     * Running sum of data.total across loaded pages, reset to 0 on page 1. PageScrollListener
     * stops requesting pages once this reaches totalCount.
     */
    int loadedCount;//已加载人数
    /**
     * Delayed page loads are posted here, so onDetachedFromWindow can drop them all at once.
     */
    Handler handler = new Handler();
    private TextView countView;
    /**
     * Denominator of the count label, taken from data.pageSize on each successful load.
     */
    private int maxCount;

    /**
     * Private, so callers must use the xid constructor, which fixes the dialog style.
     */
    private RoomManagerDialog(Context context, int resId) {
        super(context, resId);
    }

    public RoomManagerDialog(Context context, String xid) {
        this(context, R.style.pl_libutil_quick_option_dialog);
        this.context = context;
        this.xid = xid;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pl_libxy_xy_manager_layout;
    }

    @Override
    protected void initView() {
        TextView tvTitle = getTitleView();
        if (tvTitle != null) {
            tvTitle.setText("房管列表");
        }
        refreshLayout = findViewById(R.id.xy_swipe_manager_refresh);
        countView = findViewById(R.id.xy_room_manager_count_tv);
        recyclerView = findViewById(R.id.xy_manager_rv);
        errorStub = findViewById(R.id.stub_error);
    }

    @Override
    protected void initData() {
        adapter = new ManagerAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.a_2.a_3(context)
                .a(ContextCompat.getColor(context, R.color.pl_libutil_xy_divider_line))
                .b(0)
                .c());
        adapter.setListener(this); //数据item点击,移除房管
        scrollListener = new PageScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setColorSchemeResources(R.color.pl_libutil_colorRed, R.color.pl_libutil_colorYellow, R.color.pl_libutil_colorGreen);
        // On a pull, the listener posts a delayed reset and reload; the list itself is cleared
        // only when page 1 loads successfully.
        refreshLayout.setOnRefreshListener(RefreshHandler.create(this));
    }

    /**
     * Fetches one page of managers from the server. Page 1 replaces the list and restarts
     * loadedCount; any other page is appended.
     */
    final void loadPage(final int page) {
        XYBiz.getInstance().getManagerList(context, "getXYRoomManager", page, new XYBiz.ManagerListCallback() {
            @Override
            public void onFailure(String errno, String errmsg) {
                // A failure turns off both further paging and idle loading; the next success turns
                // hasMore back on.
                if (RoomManagerDialog.this.scrollListener != null) {
                    RoomManagerDialog.this.scrollListener.setHasMore(false);
                    RoomManagerDialog.this.scrollListener.setLoadWhenIdle(false);
                }

                if (RoomManagerDialog.this.refreshLayout != null && RoomManagerDialog.this.refreshLayout.isRefreshing()) {
                    RoomManagerDialog.this.refreshLayout.setRefreshing(false);
                }
                // Only a failed first page shows the error view and blanks the count. A failed
                // later page keeps the rows already shown and only shows a toast.
                if (page == 1) {
                    RoomManagerDialog.this.showErrorView();
                    RoomManagerDialog.this.countView.setText("");
                }

                // The formatted message includes both errmsg and errno; when errmsg is empty, a
                // fixed failure text is shown instead.
                if (!TextUtils.isEmpty(errmsg)) {
                    Toast.makeText(getContext(), getContext().getString(R.string.pl_libres_error_, errmsg, errno), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RoomManagerDialog.this.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onSuccess(RoomList data) {
                if (RoomManagerDialog.this.scrollListener != null) {
                    RoomManagerDialog.this.scrollListener.setHasMore(true);
                }

                if (RoomManagerDialog.this.refreshLayout != null && RoomManagerDialog.this.refreshLayout.isRefreshing()) {
                    RoomManagerDialog.this.refreshLayout.setRefreshing(false);
                }

                // Hides an error view left over from an earlier failure, for example after a retry
                // or a swipe refresh.
                if (RoomManagerDialog.this.errorView != null) {
                    RoomManagerDialog.this.errorView.setVisibility(View.GONE);
                }

                if (data != null) {
                    //总人数
                    totalCount = data.page;
                    maxCount = data.pageSize;

                    // Page 1 empties the adapter and the loaded counter before the new rows are
                    // added, so a refresh replaces the rows instead of duplicating them.
                    if (page == 1) {
                        RoomManagerDialog.this.adapter.clear();
                        loadedCount = 0;
                    } else {
                        // An empty later page while loadedCount is still below totalCount asks the
                        // scroll listener to load again when idle; any other later page turns that
                        // off.
                        if (data.items.size() == 0 && loadedCount < totalCount) {
                            if (RoomManagerDialog.this.scrollListener != null) {
                                RoomManagerDialog.this.scrollListener.setLoadWhenIdle(true);
                            }
                        } else {
                            RoomManagerDialog.this.scrollListener.setLoadWhenIdle(false);
                        }
                    }
                    // Example: with totalCount 25, page 1 with total 20 and then page 2 with total
                    // 5 gives a loadedCount of 25, after which onLoadMore stops requesting pages.
                    loadedCount += data.total;

                    //数据
                    adapter.addItems(data.items);

                    //设置新的人数
                    updateCount(totalCount, maxCount);
                }
            }
        });
    }


    /**
     * Asks the server to drop rid's manager role in xid's room, using the application context. pos
     * is the row position captured at bind time. On success, that row is removed and totalCount
     * drops by one without a refetch, so loadedCount stays unchanged.
     */
    private void removeManager(String xid, String rid, final int pos) {
        XYBiz.getInstance().delRoleInRoom(RoomManagerDialog.this.getContext().getApplicationContext(), "RoomManager_delInRoom", xid, rid, new XYBiz.GagAddCallback() {
            @Override
            public void onFailure(String errno, String errmsg) {
                if (!TextUtils.isEmpty(errmsg)) {
                    Toast.makeText(getContext(), getContext().getString(R.string.pl_libres_error_, errmsg, errno), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RoomManagerDialog.this.getContext(), "取消房管 失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess() {
                Toast.makeText(RoomManagerDialog.this.getContext(), "取消房管 成功", Toast.LENGTH_SHORT).show();
                if (adapter != null) {
                    adapter.removeItem(pos);

                    //设置新的人数
                    totalCount = totalCount - 1;
                    // Example: a label showing 5/10 becomes 4/10 after one removal, because
                    // maxCount does not change.
                    updateCount(totalCount, maxCount);
                }
            }
        });
    }


    /**
     * Inflates the stub on first use and wires up the retry click; later calls just show the
     * existing view. If neither the view nor the stub is available, nothing is shown.
     */
    private void showErrorView() {
        if (errorView == null && errorStub != null) {
            errorView = errorStub.inflate();
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(ErrorRetryClickListener.create(this));
        } else if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRemove(String rid, int pos) {
        removeManager(xid, rid, pos);
    }

    //设置当前房管人数
    private void updateCount(int totalCount, int maxCount) {
        if (countView != null) {
            // Negative totals are shown as 0; for example, totalCount -1 with maxCount 10 shows
            // (0/10).
            int count = (totalCount < 0) ? 0 : totalCount;
            countView.setText("当前房管：(" + count + "/" + maxCount + ")");
        }
    }

    @Override
    protected void loadData() {
        startRefreshing();
        if (handler != null) {
            handler.postDelayed(ReloadFirstPageTask.create(this), 1500);
        }
    }

    /**
     * The spinner is set through a runnable posted to the refresh layout's own queue, not on the
     * calling stack.
     */
    final void startRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.post(ShowRefreshTask.create(this));
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }


}
