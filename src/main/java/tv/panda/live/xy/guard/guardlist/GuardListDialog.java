/*
 * Shows a full-screen dialog that lists the guards of the signed-in user's room and supports
 * pull-to-refresh. onCreate builds the window and binds the views, then calls loadGuardList.
 * loadGuardList posts a spinner and asks XYBiz for the list; its callback stops the spinner and
 * then either fills the RecyclerView through showGuards or shows a toast. A swipe goes through
 * GuardListRefreshListener, which waits 1200 ms on the shared handler before ReloadRunnable resets
 * the scroll listener and reloads. refreshLayout, scrollListener and handler are package-visible
 * so those helper classes can reach them.
 */
package tv.panda.live.xy.guard.guardlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.util.EndlessScrollListener;
import tv.panda.live.xy.R;
import tv.panda.live.xy.badge.LevelBadges;
import tv.panda.session.AppSession;

public class GuardListDialog extends Dialog implements View.OnClickListener {

    private View rootView;

    private TextView totalView;
    private TextView topmostView;

    private RecyclerView recyclerView;
    /**
     * Package-visible so ShowRefreshRunnable can switch the spinner on. It stays null until
     * bindViews runs, which is why loadGuardList checks it.
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * ReloadRunnable resets it before each pull-to-refresh reload, and the load callbacks set
     * whether more pages may be loaded.
     */
    EndlessScrollListener scrollListener;
    /**
     * Created with no Looper argument, so it posts to the thread that built the dialog.
     * GuardListRefreshListener uses it for the delayed reload.
     */
    Handler handler = new Handler();

    public GuardListDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters here. The content view must exist before setWindowSize and bindViews,
        // and bindViews must set refreshLayout and scrollListener before loadGuardList uses them.
        initContentView();
        setWindowSize();
        bindViews();
        loadGuardList();
    }

    private void initContentView() {
        rootView = getLayoutInflater().inflate(R.layout.pl_libxy_xy_layout_hero_list, null);

        // Android requires window features to be requested before setContentView, so this call
        // cannot move below it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(rootView);
        // Runs after setContentView because it looks up the status bar dummy view in the inflated
        // layout.
        applyStatusBarPadding();
    }

    private void setWindowSize() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.alpha = 1.0f;
                // Width and height are set to the full screen size so that the dialog covers the
                // display.
                lp.width = DisplayUtil.getScreenWidth(this.getContext());
                lp.height = DisplayUtil.getScreenHeight(this.getContext());
                window.setAttributes(lp);
            }
        }
    }

    private void applyStatusBarPadding() {
        // On KitKat and later, the status bar is made translucent and the dummy view is shown. On
        // older versions both are left as laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.hero_status_bar_dummy).setVisibility(View.VISIBLE);
            Window win = getWindow();
            if (win != null) {
                WindowManager.LayoutParams winParams = win.getAttributes();
                if (winParams != null) {
                    // OR-ing keeps the flags already set, such as FLAG_FULLSCREEN from
                    // initContentView.
                    winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    win.setAttributes(winParams);
                }
            }
        }
    }

    private void bindViews() {
        rootView.findViewById(R.id.ib_hero_list_back).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.xy_swipe_hero_list_refresh);
        totalView = (TextView) rootView.findViewById(R.id.tv_guard_hero_list_total);
        topmostView = (TextView) rootView.findViewById(R.id.tv_guard_hero_list_topmost);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_hero_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // onLoadMore is empty, so only the load callbacks and ReloadRunnable drive this listener,
        // through setHasMore, setLoadWhenIdle and reset.
        scrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page) {
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        refreshLayout.setColorSchemeResources(R.color.pl_libutil_colorRed,
                R.color.pl_libutil_colorYellow,
                R.color.pl_libutil_colorGreen);
        // A pull gesture does not reload at once; this listener delays the reload by 1200 ms.
        refreshLayout.setOnRefreshListener(GuardListRefreshListener.create(this));
    }

    /**
     * Shows the spinner, then asks for the guard list of the current room. If the room id is null,
     * no request is sent and the spinner is stopped.
     */
    final void loadGuardList() {
        String rid = AppSession.getInstance().getUserInfo().rid;
        if (rid != null) {
            showRefreshing();
            XYBiz.getInstance().getHostGuardList(this.getContext(), "guardList", rid, new XYBiz.GuardListCallback() {
                @Override
                public void onSuccess(int count, List<XYBiz.GuardItem> guards) {
                    // Success re-enables paging on the scroll listener, stops the spinner if it is
                    // spinning, and then rebuilds the list.
                    if (scrollListener != null) {
                        scrollListener.setHasMore(true);
                    }
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    showGuards(count, guards);
                }

                @Override
                public void onFailure(String code, String message) {
                    // Failure turns off both loading more and loading when idle, so the scroll
                    // listener asks for no further pages, and the user sees a short toast.
                    if (scrollListener != null) {
                        scrollListener.setHasMore(false);
                        scrollListener.setLoadWhenIdle(false);
                    }
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(GuardListDialog.this.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (refreshLayout != null) {
            // This branch matters on pull-to-refresh: the swipe has already started the spinner,
            // which would otherwise keep spinning with no request behind it.
            refreshLayout.setRefreshing(false);
        }
    }

    private void showRefreshing() {
        if (refreshLayout != null) {
            // Posted to the view's queue, so the spinner starts on a later pass of the UI thread
            // rather than inside onCreate.
            refreshLayout.post(ShowRefreshRunnable.create(this));
        }
    }

    public void showGuards(int count, final List<XYBiz.GuardItem> guards) {
        // The count comes from the response rather than from guards.size(), so the total shown may
        // differ from the number of rows.
        totalView.setText(String.valueOf(count));
        // Each call installs a new adapter over the given list, which replaces the earlier rows
        // instead of appending to them.
        recyclerView.setAdapter(new RecyclerAdapter<XYBiz.GuardItem>(getContext(), guards) {
            @Override
            public int getLayoutId(int type) {
                return R.layout.pl_libxy_xy_item_hero_info;
            }

            @Override
            public void bindItem(SparseViewHolder holder, int position) {
                XYBiz.GuardItem guard = guards.get(position);
                // Null entries are skipped, which leaves that row's views unchanged.
                if (guard != null) {
                    ImageLoader.getInstance().loadUrl(holder.getSimpleDraweeView(R.id.iv_hero_portrait), 38.0F, 38.0F, guards.get(position).avatar);
                    holder.getTextView(R.id.tv_hero_name).setText(guards.get(position).nickName);
                    // The level badge is resolved from both the icon value and the numeric level.
                    LevelBadges.loadUserLevelIcon(holder.getSimpleDraweeView(R.id.iv_hero_level), guards.get(position).levelIcon, guards.get(position).level, GuardListDialog.this.getContext());
                    holder.getTextView(R.id.tv_guard_hero_days).setText(guards.get(position).days);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button is registered with this listener, so any other id is ignored.
        if (id == R.id.ib_hero_list_back) {
            this.dismiss();
        }
    }

    public void showTopmost(int topmost) {
        // Writes the number as decimal text; for example, 12 shows as "12".
        topmostView.setText(String.valueOf(topmost));
    }
}
