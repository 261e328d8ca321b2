/*
 * Shows two paged lists fetched from GiftRankRepository, room managers and banned users, on one
 * screen whose two tabs share a single loading, empty and error overlay. initViews wires the tabs,
 * pull-to-refresh, load-more and retry, then requests the first page of both lists at once. Each
 * loadManagers or loadBanned call picks a page from its refresh flag, page counter and total. Its
 * callback updates the adapter and flags, then calls updateLoadState, which redraws whichever tab
 * currentTab selects. cancelManager and cancelBan call the repository and drop the row from the
 * matching adapter on success.
 */
package tv.panda.live.panda.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import tv.panda.live.biz.rank.GiftRankRepository;
import tv.panda.live.panda.R;
import tv.panda.live.panda.activity.adapter.ManagerListAdapter;
import tv.panda.live.panda.view.SuperSwipeRefreshLayout;
import tv.panda.session.AppSession;

/**
 * Two-tab screen: tab 0 lists room managers and tab 1 lists banned users. Each list keeps its own
 * loading, loaded and failed flags, page and total.
 */
public class ManagerActivity extends Activity implements ManagerListAdapter.ManagerActionListener{

    /**
     * Chooses which tab updateLoadState redraws and which list the reload button requests; only
     * the two tab click listeners change it.
     */
    private int currentTab = 0; // 0--房管   1--禁言
    /**
     * Each loaded and failed pair is written together by updateLoadState, so at most one of the
     * pair is true after any response; before the first response both are false.
     */
    private boolean bannedLoaded = false;
    private boolean bannedLoadFailed = false;
    private boolean managerLoaded = false;
    private boolean managerLoadFailed = false;
    /**
     * Set by the swipe listeners before each request and cleared by every callback and by the
     * no-more-pages return; it gates further pulls. The first load in initViews and the retry
     * button call loadManagers without setting it.
     */
    private boolean managerLoading = false;
    /**
     * Same role as managerLoading, for the banned list.
     */
    private boolean bannedLoading = false;
    /**
     * Starts true so the first request fetches page 0; onSuccess also reads it to decide whether
     * to clear the adapter before adding rows.
     */
    private boolean managerRefresh = true;
    private boolean bannedRefresh = true;

    /**
     * This activity is passed as the ManagerActionListener for both adapters.
     */
    ManagerListAdapter managerAdapter;
    ManagerListAdapter bannedAdapter;

    private SuperSwipeRefreshLayout managerSwipeRefresh;
    private SuperSwipeRefreshLayout bannedSwipeRefresh;
    private RecyclerView managerRecycler;
    private RecyclerView bannedRecycler;
    private TextView managerTabText;
    private TextView bannedTabText;
    private FrameLayout managerTabLine;
    private FrameLayout bannedTabLine;
    private LinearLayout bannedTab;
    private LinearLayout managerTab;
    private FrameLayout loadingView;
    private TextView loadingText;
    private ImageView reloadButton;

    /**
     * Totals start at 0, so load-more sends nothing until a first non-empty page arrives. Each
     * page counter counts successful responses since it was last reset to 0 and is the page that
     * load-more requests.
     */
    private int managerTotal;
    private int bannedTotal;
    private int managerPage;
    private int bannedPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);

        // Adapters are created before initViews, which attaches them to the recyclers.
        managerAdapter = new ManagerListAdapter(this, true, this);
        bannedAdapter = new ManagerListAdapter(this, false, this);

        initViews();

        // 设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusbarDummy = findViewById(R.id.statusbar_dummy);
            statusbarDummy.setVisibility(View.VISIBLE);
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
    }

    /**
     * Draws the manager tab from its flags in priority order: loading, then loaded, then failed,
     * else the empty message. All four states share loadingView, loadingText and reloadButton with
     * the banned tab.
     */
    private void updateManagerTab(){
        // Tab colours are set before the state branches, so the selected tab is highlighted
        // whatever the load state.
        managerTabText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.tabs_item_text_selected_color));
        managerTabLine.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.tabs_item_text_selected_color));
        bannedTabText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.tabs_item_text_unselected_color));
        bannedTabLine.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.tabs_item_text_unselected_color));
        if (managerLoading) {
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText("加载中...");
            reloadButton.setVisibility(View.GONE);
            managerSwipeRefresh.setVisibility(View.INVISIBLE);
            bannedSwipeRefresh.setVisibility(View.INVISIBLE);
        } else if(managerLoaded) {
            managerSwipeRefresh.setVisibility(View.VISIBLE);
            bannedSwipeRefresh.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
        } else if(managerLoadFailed) {
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText("网络状况不佳，请重新加载");
            reloadButton.setVisibility(View.VISIBLE);
            managerSwipeRefresh.setVisibility(View.INVISIBLE);
            bannedSwipeRefresh.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText("暂时还没有房管哦");
            reloadButton.setVisibility(View.GONE);
            managerSwipeRefresh.setVisibility(View.INVISIBLE);
            bannedSwipeRefresh.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Mirror of updateManagerTab, driven by the banned-list flags.
     */
    private void updateBannedTab(){
        managerTabText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.tabs_item_text_unselected_color));
        managerTabLine.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.tabs_item_text_unselected_color));
        bannedTabText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.tabs_item_text_selected_color));
        bannedTabLine.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.tabs_item_text_selected_color));
        if (bannedLoading) {
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText("加载中...");
            reloadButton.setVisibility(View.GONE);
            managerSwipeRefresh.setVisibility(View.GONE);
            bannedSwipeRefresh.setVisibility(View.INVISIBLE);
        } else if(bannedLoaded) {
            managerSwipeRefresh.setVisibility(View.GONE);
            bannedSwipeRefresh.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else if(bannedLoadFailed) {
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText("网络状况不佳，请重新加载");
            reloadButton.setVisibility(View.VISIBLE);
            managerSwipeRefresh.setVisibility(View.INVISIBLE);
            bannedSwipeRefresh.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText("暂时还没有禁言的用户哦");
            reloadButton.setVisibility(View.GONE);
            managerSwipeRefresh.setVisibility(View.INVISIBLE);
            bannedSwipeRefresh.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Every view field is looked up before the listeners are attached, since those listeners and
     * the first loads at the end use these fields.
     */
    private void initViews() {
        // 设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusbarDummy = findViewById(R.id.statusbar_dummy);
            statusbarDummy.setVisibility(View.VISIBLE);
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }

        ImageButton backButton;
        backButton = (ImageButton)findViewById(R.id.image_feedback_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        managerSwipeRefresh = (SuperSwipeRefreshLayout)findViewById(R.id.fangguanswipe);
        bannedSwipeRefresh = (SuperSwipeRefreshLayout)findViewById(R.id.jinyanswipe);
        managerRecycler = (RecyclerView)findViewById(R.id.fangguanrecycler);
        bannedRecycler = (RecyclerView)findViewById(R.id.jinyanrecycle);
        managerTabText = (TextView)findViewById(R.id.fangguantext);
        bannedTabText = (TextView)findViewById(R.id.jinyantext);
        managerTabLine = (FrameLayout) findViewById(R.id.fangguanline);
        bannedTabLine = (FrameLayout) findViewById(R.id.jinyanline);
        bannedTab = (LinearLayout) findViewById(R.id.jinyan);
        managerTab = (LinearLayout) findViewById(R.id.fangguan);
        loadingView = (FrameLayout) findViewById(R.id.loadingview);
        loadingText = (TextView) findViewById(R.id.loading_text);
        reloadButton = (ImageView) findViewById(R.id.reload);

        bannedRecycler.setLayoutManager(new LinearLayoutManager(this));
        managerRecycler.setLayoutManager(new LinearLayoutManager(this));
        managerRecycler.setAdapter(managerAdapter);
        bannedRecycler.setAdapter(bannedAdapter);

        // Switching tabs only redraws and never starts a load; both lists are requested once at
        // the end of initViews.
        managerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 0;
                updateManagerTab();
            }
        });
        bannedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 1;
                updateBannedTab();
            }
        });
        // Resetting managerPage to 0 before the request makes the success callback leave it at 1,
        // so the next load-more asks for the second page.
        managerSwipeRefresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // The managerLoading guard ignores a pull while a request is outstanding, so two
                // responses cannot both clear and append.
                if (!managerLoading) {
                    managerRefresh = true;
                    managerLoading = true;
                    managerPage = 0;
                    loadManagers();
                }
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onRefreshState(boolean state) {

            }
        });
        managerSwipeRefresh.setTargetScrollWithLayout(false);
        managerSwipeRefresh.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onRefresh() {
                if (!managerLoading) {
                    // Load-more keeps managerPage and appends to the list. It sends nothing once
                    // the adapter already holds managerTotal items.
                    managerRefresh = false;
                    managerLoading = true;
                    loadManagers();
                }
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onRefreshState(boolean state) {

            }
        });
        bannedSwipeRefresh.setTargetScrollWithLayout(false);
        // Mirrors the manager listeners. Banned state is kept apart from manager state, so both
        // lists can load at the same time.
        bannedSwipeRefresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                if (!bannedLoading) {
                    bannedRefresh = true;
                    bannedLoading = true;
                    bannedPage = 0;
                    loadBanned();
                }
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onRefreshState(boolean state) {

            }
        });
        bannedSwipeRefresh.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onRefresh() {
                if (!bannedLoading) {
                    bannedRefresh = false;
                    bannedLoading = true;
                    loadBanned();
                }
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onRefreshState(boolean state) {

            }
        });
        // Retry after a failure always reloads page 0 of the tab currently shown.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the overlay's text and button change here; the tab is redrawn once the
                // response reaches updateLoadState.
                reloadButton.setVisibility(View.GONE);
                loadingText.setText("加载中...");
                if (currentTab == 0) {
                    managerRefresh = true;
                    managerPage = 0;
                    loadManagers();
                } else {
                    bannedRefresh = true;
                    bannedPage = 0;
                    loadBanned();
                }
            }
        });
        // Both first pages are requested together while both refresh flags are still true, so each
        // request asks for page 0 and clears its empty adapter. The two responses may arrive in
        // either order.
        loadManagers();
        loadBanned();
    }

    /**
     * Records the outcome for one list, then redraws whichever tab is visible. A result for the
     * hidden tab only updates that tab's flags until the user switches to it.
     */
    void updateLoadState(boolean isManager, boolean isLoaded, boolean isFailed) {
        if (isManager) {
            managerLoaded = isLoaded;
            managerLoadFailed = isFailed;
        }
        else {
            bannedLoaded = isLoaded;
            bannedLoadFailed = isFailed;
        }
        if (currentTab == 0)
            updateManagerTab();
        else
            updateBannedTab();
    }

    /**
     * Picks the page to request: 0 on refresh, otherwise managerPage, but only while the adapter
     * holds fewer than managerTotal items. A page of -1 means nothing more to fetch, and no
     * request is sent. Example: managerTotal 85 with 80 rows shown sends a request; with 85 rows
     * shown it returns.
     */
    void loadManagers() {
        int page = -1;
        if (managerRefresh) {
            page = 0;
        }
        else {
            // is there more?
            if (managerAdapter.getItemCount() < managerTotal) {
                page = managerPage;
            }
        }
        if (page == -1) {
            // Clearing managerLoading and the load-more spinner here lets a later pull start again
            // even though no request was sent.
            managerLoading = false;
            managerSwipeRefresh.setLoadMore(false);
            return;
        }
        // Requests 40 items per page.
        GiftRankRepository.getInstance().getManagerList(getApplicationContext(), page, 40, new GiftRankRepository.RoomListCallback() {
            @Override
            public void onSuccess(List<GiftRankRepository.UserItem> rooms, int total) {
                // Both spinners are stopped because this one callback serves pull-to-refresh and
                // load-more alike.
                managerLoading = false;
                managerSwipeRefresh.setRefreshing(false);
                managerSwipeRefresh.setLoadMore(false);
                // The list is cleared here, on success, and never in onFailure, so a failed
                // refresh keeps the previous rows.
                managerPage ++;
                if (managerRefresh) {
                    managerAdapter.clearItems();
                }
                // An empty page or a total of 0 leaves managerTotal unchanged, so later load-more
                // checks compare against the last nonzero total.
                if (total > 0 && rooms.size() > 0) {
                    managerAdapter.addItems(rooms);
                    managerTotal = total;
                }
                // Success sets managerLoaded even when no rows came back, so the tab then shows
                // the list area rather than the empty message.
                updateLoadState(true, true, false);
            }

            @Override
            public void onFailure(String errNo, String errMsg) {
                managerLoading = false;
                managerSwipeRefresh.setRefreshing(false);
                managerSwipeRefresh.setLoadMore(false);
                // Failure also clears managerLoaded. After a failed load-more, the tab switches to
                // the retry overlay and hides the rows already shown; retry then reloads from page
                // 0.
                updateLoadState(true, false, true);
            }
        });
    }

    /**
     * Same paging rules as loadManagers, applied to the banned list.
     */
    void loadBanned() {
        int page = -1;
        if (bannedRefresh) {
            page = 0;
        }
        else {
            // is there more?
            if (bannedAdapter.getItemCount() < bannedTotal) {
                page = bannedPage;
            }
        }
        if (page == -1) {
            bannedLoading = false;
            bannedSwipeRefresh.setLoadMore(false);
            return;
        }
        GiftRankRepository.getInstance().getBannedList(getApplicationContext(), page, 40, new GiftRankRepository.RoomListCallback() {
            @Override
            public void onSuccess(List<GiftRankRepository.UserItem> rooms, int total) {
                bannedLoading = false;
                bannedSwipeRefresh.setRefreshing(false);
                bannedSwipeRefresh.setLoadMore(false);
                bannedPage ++;
                if (bannedRefresh) {
                    bannedAdapter.clearItems();
                }
                if (total > 0 && rooms.size() > 0) {
                    bannedAdapter.addItems(rooms);
                    bannedTotal = total;
                }
                updateLoadState(false, true, false);
            }

            @Override
            public void onFailure(String errNo, String errMsg) {
                bannedLoading = false;
                bannedSwipeRefresh.setRefreshing(false);
                bannedSwipeRefresh.setLoadMore(false);
                // As with the manager list, a failed load-more hides the banned rows behind the
                // retry overlay.
                updateLoadState(false, false, true);
            }
        });
    }

    @Override
    public void cancelManager(final String rid) {
        // On success the row is only removed from the adapter; managerTotal is left unchanged.
        GiftRankRepository.getInstance().cancelManager(getApplicationContext(), 60, AppSession.getInstance().getRoomId(), rid, new GiftRankRepository.CancelManagerCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(getBaseContext(),"取消房管成功！",Toast.LENGTH_LONG).show();
                // rid is declared final so the callback can use it. Because managerTotal is not
                // reduced, a removal lets load-more fetch again. Example: total 85 with 85 rows,
                // remove one, 84 < 85, so the next load-more requests managerPage.
                managerAdapter.removeItem(rid);
            }

            @Override
            public void onFailure(String errNo, String errMsg) {
                Toast.makeText(getBaseContext(),"取消房管失败！",Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void cancelBan(final String rid) {
        // Unlike cancelManager, success shows no toast; only a failure is reported.
        GiftRankRepository.getInstance().cancelBan(getApplicationContext(), AppSession.getInstance().getRoomId(), rid, new GiftRankRepository.CancelBanCallback() {
            @Override
            public void onSuccess() {
                // bannedTotal is likewise left unchanged, so after a removal the row count falls
                // below it and load-more may request another page.
                bannedAdapter.removeItem(rid);
            }

            @Override
            public void onFailure(String errNo, String errMsg) {
                Toast.makeText(getBaseContext(),"取消禁言失败！",Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; each onResume call is paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Umeng session that onResume started.
        MobclickAgent.onPause(this);
    }


}
