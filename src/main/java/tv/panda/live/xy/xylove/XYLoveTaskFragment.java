/*
 * Shows the love task state for the current user's rid as one of three pages: a task list when the
 * status call returns items, a start page when it returns none, and a retry page on failure.
 * onCreateView binds views, builds the RecyclerView and adapter, then fetches status, and each
 * result makes exactly one page visible. The start button opens a web dialog and then calls the
 * close listener set through setDialogClickListener. The retry button repeats the status request.
 */
package tv.panda.live.xy.xylove;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.panda.session.AppSession;
import tv.panda.live.biz.bean.ranking.RankList;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.view.BaseFragment;
import tv.panda.live.xy.R;
import tv.panda.live.xy.views.ad.AdWebDialog;

public class XYLoveTaskFragment extends BaseFragment {
    /**
     * Base address for the task web page; the start button appends a query flag to it.
     */
    public static String LOVE_URL = "https://m.app.example/love.html";

    private RecyclerView recyclerView;
    private XYLoveTaskAdapter adapter;
    private View taskActivePage;
    private View taskListPage;
    private View taskRequestPage;
    /**
     * Optional listener, set by the pager adapter; it may stay null, so its use is null-checked.
     */
    private XYLoveDialog.OnCloseListener dialogClickListener;

    public static XYLoveTaskFragment newInstance() {
        XYLoveTaskFragment fragment = new XYLoveTaskFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initRecyclerView needs the bound recyclerView, and loadTaskStatus needs
        // the adapter, because its success path calls setData on it.
        View rootView = inflater.inflate(R.layout.pl_libxy_xy_lovetask_task_layout, container, false);
        bindViews(rootView);
        initRecyclerView();
        loadTaskStatus();
        return rootView;
    }

    private void initRecyclerView() {
        recyclerView.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.a_2.a_3(getContext())
                .a(ContextCompat.getColor(getContext(), R.color.pl_libutil_xy_love_decoration_color))
                .b(1)
                .b(R.dimen.pl_libutil_common_dimen_10dp, R.dimen.pl_libutil_common_dimen_10dp)
                .c());
        // Vertical list; the adapter starts empty until the status result arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new XYLoveTaskAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(View rootView) {
        taskActivePage = rootView.findViewById(R.id.xy_task_active_page);
        taskListPage = rootView.findViewById(R.id.xy_task_list_page);
        taskRequestPage = rootView.findViewById(R.id.xy_task_request_page);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.xy_love_recycleview);
        rootView.findViewById(R.id.xy_love_task_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdWebDialog webViewDialog = new AdWebDialog(getContext());
                // Opens the task page with playing=1 appended as a query, then notifies the close
                // listener once the web dialog is shown.
                webViewDialog.setAdUrl(LOVE_URL+ "?playing=1");
                webViewDialog.setAdTitle("真爱任务");
                webViewDialog.show();
                if(dialogClickListener!=null){
                    dialogClickListener.onClose();
                }
            }
        });
        rootView.findViewById(R.id.xy_love_task_request_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reuses the same request, and the result again picks which page is visible.
                loadTaskStatus();
            }
        });

    }

    private void loadTaskStatus(){
        XYBiz.getInstance().getLoveStatus(getContext(),"getLoveTaskStatus",AppSession.getInstance().getUserInfo().rid,new XYBiz.LoveStatusCallback() {
            @Override
            public void onSuccess(RankList info) {
                // A missing body, a null item list and an empty list each fall through to the
                // start page instead of showing an empty list.
                if(info != null && info.items != null && info.items.size() > 0){
                    taskActivePage.setVisibility(View.GONE);
                    taskListPage.setVisibility(View.VISIBLE);
                    taskRequestPage.setVisibility(View.GONE);
                    adapter.setData(info.items);
                    adapter.notifyDataSetChanged();
                }else{
                    taskActivePage.setVisibility(View.VISIBLE);
                    taskListPage.setVisibility(View.GONE);
                    taskRequestPage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // On any failure only the retry page shows; the code and message are ignored.
                taskActivePage.setVisibility(View.GONE);
                taskListPage.setVisibility(View.GONE);
                taskRequestPage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Takes effect only if called before the start button is pressed; a later call replaces the
     * earlier listener.
     */
    public void setDialogClickListener(XYLoveDialog.OnCloseListener dialogClickListener){
        this.dialogClickListener = dialogClickListener;
    }
}
