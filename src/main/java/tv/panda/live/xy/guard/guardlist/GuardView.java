/*
 * Shows the guard panel: badge counts, a paged grid of guards, and a rules panel reached through a
 * help icon. Construction inflates the layout, wires every click handler and starts an async badge
 * request. GuardPopWindow supplies the list through showGuardList, which splits it into pages of
 * pageSize and shows the first. The arrow handler then moves between pages with showPage, which
 * shares currentPage and pageCount with it. Item taps go to the listener from
 * setOnGuardClickListener, and the close icon dismisses the popup from setPopWindow.
 */
package tv.panda.live.xy.guard.guardlist;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.panda.session.AppSession;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.xy.R;
import tv.panda.live.xy.views.ad.AdWebDialog;

public class GuardView extends FrameLayout implements View.OnClickListener {

    /**
     * A grid of 3 columns by 4 rows gives pageSize 12, which GuardPopWindow also uses to pad
     * lists.
     */
    private static int columns = 3;
    private static int rows = 4;
    public static int pageSize = columns * rows;
    private Context context;

    private RelativeLayout infoLayout;
    private TextView emptyTipsView;
    private TextView heroTotalView;
    private TextView topmostView;
    private ImageView listIconView;
    private ImageView helpIconView;
    private ImageView leftArrowView;
    private ImageView rightArrowView;
    private GuardListAdapter guardAdapter;

    private RelativeLayout ruleLayout;
    private TextView ruleTitleView;
    private RecyclerView ruleList;

    private GuardPopWindow popWindow;

    /**
     * Top rank from the badge reply. It stays 0 until that reply arrives and is what
     * GuardListDialog receives.
     */
    private int heroRank;
    /**
     * Zero-based index of the page on screen; pageCount is the number of pages from the last
     * showGuardList.
     */
    private int currentPage;
    private int pageCount;
    /**
     * Chunks of at most pageSize items built by showGuardList, indexed the same way as
     * currentPage.
     */
    private List<GuardListData> pages = new ArrayList<>();
    private GuardListAdapter.GuardClickListener clickListener;

    public GuardView(Context context) {
        super(context);
        init(context);
    }

    public GuardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * UrlClickListener reads this at click time, so setting it after this(context) still takes
     * effect.
     */
    private String guardUrl;

    public GuardView(Context context, String guardUrl) {
        this(context);
        this.guardUrl = guardUrl;
    }

    /**
     * Every constructor ends up here, so the badge request runs once per view instance.
     */
    private void init(Context ctx) {

        this.context = ctx;
        LayoutInflater.from(context).inflate(R.layout.pl_libxy_guard, this);

        infoLayout = (RelativeLayout) this.findViewById(R.id.rl_guard_info);
        emptyTipsView = (TextView) this.findViewById(R.id.emptyTips);
        heroTotalView = (TextView) this.findViewById(R.id.tv_guard_hero_total);
        topmostView = (TextView) this.findViewById(R.id.tv_guard_hero_topmost);
        listIconView = (ImageView) this.findViewById(R.id.tv_list);
        helpIconView = (ImageView) this.findViewById(R.id.iv_guard_help);
        listIconView.setOnClickListener(this);
        helpIconView.setOnClickListener(this);

        // The arrow and URL handlers hold this view only weakly and return early if it has been
        // collected.
        ArrowClickListener arrowClickListener = new ArrowClickListener(this);
        leftArrowView = (ImageView) this.findViewById(R.id.leftArrow);
        leftArrowView.setOnClickListener(arrowClickListener);
        rightArrowView = (ImageView) this.findViewById(R.id.rightArrow);
        rightArrowView.setOnClickListener(arrowClickListener);

        GridView guardsView = (GridView) this.findViewById(R.id.dataView);
        guardAdapter = new GuardListAdapter(getContext());
        guardsView.setAdapter(guardAdapter);
        guardsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XYBiz.GuardItem guard = (XYBiz.GuardItem) guardAdapter.getItem(position);
                // clickListener is used without a null check, so it must be set before the grid
                // can be tapped.
                clickListener.onClick(guard);
            }
        });

        ruleLayout = (RelativeLayout) this.findViewById(R.id.rl_rule_info);
        View returnView = this.findViewById(R.id.iv_guard_return);
        View closeView = this.findViewById(R.id.iv_guard_close);
        returnView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        UrlClickListener urlClickListener = new UrlClickListener(this);

        View privilegeView = this.findViewById(R.id.tv_guard_hero_privilege);
        privilegeView.setOnClickListener(urlClickListener);

        ruleList = (RecyclerView) this.findViewById(R.id.rv_rule_lsit);
        ruleList.setLayoutManager(new LinearLayoutManager(context));
        ruleTitleView = (TextView) this.findViewById(R.id.tv_info_rule);

        loadBadge();

    }

    /**
     * Requests badge data for the room id of the signed-in user from AppSession. On success it
     * fills the total and top-rank texts and shows the list icon only when total is non-zero. A
     * failure changes nothing.
     */
    private void loadBadge() {
        String roomId = AppSession.getInstance().getUserInfo().rid;
        XYBiz.getInstance().getGuardBadge(context, "guardBadge", roomId, new XYBiz.GuardBadgeCallback() {
            @Override
            public void onSuccess(XYBiz.GuardBadge hb) {
                int total = hb.total;
                heroRank = hb.topmost;
                heroTotalView.setText(String.valueOf(total));
                topmostView.setText(String.valueOf(heroRank));

                if(total == 0){
                    listIconView.setVisibility(GONE);
                } else{
                    listIconView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }

    public void showGuardList(int total, List<XYBiz.GuardItem> guardList, int realCount) {
        pages.clear();
        // total replaces the count that loadBadge wrote; realCount is the number of real guards
        // before padding.
        heroTotalView.setText(String.valueOf(total));

        emptyTipsView.setVisibility(realCount == 0 ? VISIBLE : GONE);

        int guardCount = guardList.size();
        // Example: 24 items give ceil(24/12) = 2 pages, and 12 items give 1.
        pageCount = (int) Math.ceil(guardCount * 1.0 / pageSize);
        // Always restarts at the first page.
        currentPage = 0;
        if(pageCount > 1) {
            rightArrowView.setVisibility(VISIBLE);
        }

        // pageIndex counts pages from 1, and each time i reaches pageSize * pageIndex (12, 24,
        // ...) a new page starts. Each page's totalCount is set to its page number, which the
        // adapter compares with 1 to spot the first page.
        int pageIndex = 1;
        GuardListData pageData = new GuardListData();
        pageData.totalCount = pageIndex;
        pages.add(pageData);

        for(int i=0; i<guardList.size(); i++) {
            if(i == (pageSize * pageIndex)) {
                pageIndex++;
                pageData = new GuardListData();
                pageData.totalCount = pageIndex;
                pages.add(pageData);
            }

            pageData.guards.add(guardList.get(i));
        }

        guardAdapter.setPage(pages.get(0));
        guardAdapter.notifyDataSetChanged();
        // On page 0 the left arrow is always grey; the right arrow is active only when a second
        // page exists.
        if (pageCount > 1) {
            leftArrowView.setImageDrawable(ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.pl_libxy_guard_page_left_gray));
            rightArrowView.setImageDrawable(ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.pl_libxy_guard_page_right));
        } else {
            leftArrowView.setImageDrawable(ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.pl_libxy_guard_page_left_gray));
            rightArrowView.setImageDrawable(ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.pl_libxy_guard_page_right_gray));
        }

        if(ruleLayout == null || infoLayout == null)
            return;

        // Switches back from the rules panel in case it was left open.
        ruleLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * With one page or none this changes nothing. Otherwise the arrow images follow position: the
     * first page greys the left arrow, the last page greys the right, and a middle page keeps both
     * active. With 2 pages, position 1 counts as the last page.
     */
    private void showPage(int position, int total) {
        if(total > 1) {
            currentPage = position;

            if (position == 0) {
                leftArrowView.setImageDrawable(ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.pl_libxy_guard_page_left_gray));
                rightArrowView.setImageDrawable(ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.pl_libxy_guard_page_right));
            } else if (position == pageCount - 1) {
                leftArrowView.setImageDrawable(ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.pl_libxy_guard_page_left));
                rightArrowView.setImageDrawable(ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.pl_libxy_guard_page_right_gray));
            } else {
                leftArrowView.setImageDrawable(ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.pl_libxy_guard_page_left));
                rightArrowView.setImageDrawable(ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.pl_libxy_guard_page_right));
            }

            guardAdapter.setPage(pages.get(position));
            guardAdapter.notifyDataSetChanged();
        }
    }

    public void setOnGuardClickListener(GuardListAdapter.GuardClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Fetches the rules on every help tap and replaces the list adapter with one holding
     * heroRule.rules. A failure leaves the title and list as they were.
     */
    private void loadHeroRule() {
        XYBiz.getInstance().getGuardConfig(context, "heroRule", new XYBiz.GuardRuleCallback() {
            @Override
            public void onSuccess(XYBiz.GuardRule heroRule) {
                ruleTitleView.setText(heroRule.info);
                ruleList.setAdapter(new RecyclerAdapter<String>(context, heroRule.rules) {
                    @Override
                    public int getLayoutId(int viewType) {
                        return R.layout.pl_libxy_item_guard_hero_rule;
                    }

                    @Override
                    public void bindItem(SparseViewHolder holder, int position) {
                        holder.getTextView(R.id.tv_hero_rule_item).setText(heroRule.rules.get(position));
                    }
                });
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }

    public void setPopWindow(GuardPopWindow popWindow) {
        this.popWindow = popWindow;
    }

    private void dismissPopWindow() {
        if(popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The rules panel is shown at once, before the async rules arrive, so it shows earlier or
        // empty content until the reply lands.
        if (viewId == R.id.iv_guard_help) {
            loadHeroRule();
            infoLayout.setVisibility(View.GONE);
            ruleLayout.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.tv_list) {
            // Opens a new dialog on each tap and passes heroRank, which is 0 if the badge has not
            // loaded yet.
            GuardListDialog guardList = new GuardListDialog(this.context, R.style.pl_libutil_quick_option_dialog);
            guardList.show();
            guardList.showTopmost(heroRank);
        } else if (viewId == R.id.iv_guard_return) {
            infoLayout.setVisibility(VISIBLE);
            ruleLayout.setVisibility(GONE);
        } else if (viewId == R.id.iv_guard_close) {
            // Does nothing if no popup is set or the popup is already hidden.
            dismissPopWindow();
        }
    }

    private static class UrlClickListener implements View.OnClickListener {
        WeakReference<GuardView> guardRef;

        UrlClickListener(GuardView view) {
            guardRef = new WeakReference<>(view);
        }

        @Override
        public void onClick(View v) {
            GuardView view = guardRef.get();
            if (view == null) return;
            Context ctx = view.getContext();
            if (ctx == null) return;

            String url = view.guardUrl;
            if (TextUtils.isEmpty(url)) return;
            // Only http or https URLs open; an empty or other URL is ignored.
            if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
                AdWebDialog adWebDialog = new AdWebDialog(ctx);
                adWebDialog.setAdUrl(url);
                adWebDialog.setAdTitle(ctx.getResources().getString(R.string.pl_libxy_guard_title));
                adWebDialog.show();
            }

        }
    }


    private static class ArrowClickListener implements View.OnClickListener {
        private WeakReference<GuardView> guardRef;
        ArrowClickListener(GuardView view) {
            guardRef = new WeakReference<>(view);
        }

        @Override
        public void onClick(View v) {

            GuardView view = guardRef.get();
            if (view == null) return;

            int position;

            if(v.getId() == R.id.leftArrow) {
                position = view.currentPage - 1;
            } else if(v.getId() == R.id.rightArrow) {
                position = view.currentPage + 1;
            } else {
                return;
            }

            // Clamps the target page. On page 0 a left tap gives 0 and shows page 0 again; on the
            // last page a right tap stays there. If pageCount is 0, position ends at -1 and
            // showPage ignores it because total is not above 1.
            if(position < 0) {
                position = 0;
            }
            if(position >= view.pageCount) {
                position = view.pageCount - 1;
            }

            view.showPage(position, view.pageCount);
        }
    }

}
