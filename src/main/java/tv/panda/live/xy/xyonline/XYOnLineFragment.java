/*
 * Shows the users online in a room given by the rid and xid arguments. onCreateView builds the
 * views, fills the list with 50 blank rows through EmptyRankAdapter, then requests up to 50 users.
 * On success, updateRankList drops beans whose rid equals the fragment's rid and then binds a
 * RankAdapter or shows the empty stub; on failure, a tappable error stub retries. The attached
 * flag, set in onAttach and cleared in onDetach, gates stub inflation and both network callbacks,
 * and onDetach cancels the pending request by its tag.
 */
package tv.panda.live.xy.xyonline;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.xingyan.RoomUserBean;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.view.BaseFragment;
import tv.panda.live.xy.R;

public class XYOnLineFragment extends BaseFragment implements View.OnClickListener {

    private static final String KEY_RID = "rid";
    private static final String KEY_XID = "xid";
    private static final int DEFAULT_PAGE_SIZE = 50;
    private ViewStub emptyStub;
    private ViewStub errorStub;
    private View emptyView;
    private View errorView;
    private RecyclerView recyclerView;
    private String rid;
    private String xid;

    private EmptyRankAdapter emptyAdapter;
    private RankAdapter rankAdapter;
    private RelativeLayout closeLayout;
    private OnCloseListener closeListener;
    private boolean emptyInflated;
    private boolean errorInflated;
    private boolean attached;

    /**
     * Stores rid and xid in the arguments Bundle, which the framework keeps across fragment
     * recreation; onCreate reads them back.
     */
    public static XYOnLineFragment newInstance(String rid, String xid) {
        XYOnLineFragment fragment = new XYOnLineFragment();
        Bundle args = new Bundle();
        args.putString(KEY_RID, rid);
        args.putString(KEY_XID, xid);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnCloseListener {
        void onClose();
    }

    @Override
    public void onClick(View v) {
        // Only the close layout registers this fragment as its listener, in bindListeners.
        if (v.getId() == R.id.rl_right_view_close_layout) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, rid and xid stay null and the request is sent with nulls.
        if (getArguments() != null) {
            rid = getArguments().getString(KEY_RID);
            xid = getArguments().getString(KEY_XID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views must exist before placeholders are bound, and placeholders go
        // in before the request so the list is not blank while waiting.
        View rootView = inflater.inflate(R.layout.pl_libxy_xy_online_rank_layout, container, false);
        initViews(rootView);
        bindListeners();
        showPlaceholderRank();
        loadRoomUsers();
        return rootView;
    }

    private void initViews(View view) {
        closeLayout = (RelativeLayout) view.findViewById(R.id.rl_right_view_close_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_right_view_online);
        emptyStub = (ViewStub) view.findViewById(R.id.stub_empty);
        errorStub = (ViewStub) view.findViewById(R.id.stub_error);
        // Stubs are new with every view, so the inflated state starts over here.
        emptyInflated = false;
        errorInflated = false;
        emptyView = null;
        errorView = null;
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * A ViewStub can be inflated only once, so the flag makes later calls reuse the cached
     * emptyView.
     */
    protected void showEmptyStub() {
        if (attached) {
            if (!emptyInflated) {
                emptyView = emptyStub.inflate();
                emptyInflated = true;
            }
            showEmptyView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
        // Cancels by the same tag passed to requestRoomUserList in loadRoomUsers.
        XYBiz.getInstance().cancelRequest("getRoomUserList");
    }

    protected void showErrorStub() {
        if (attached) {
            if (!errorInflated) {
                errorView = errorStub.inflate();
                errorInflated = true;
            }
            // Tapping the error view retries loading
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    showPlaceholderRank();
                    loadRoomUsers();
                }
            });
            showErrorView();
        }
    }

    /**
     * Does nothing here; it is called after every outcome so a subclass can override it.
     */
    protected void onLoadFinished() {
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showList() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void hideList() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    protected void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    private void showErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
        errorInflated = false;
        emptyInflated = false;
    }

    private void showPlaceholderRank() {
        updateRankList(createPlaceholderList(), true);
    }

    // Blank beans shown while the real list is loading
    private ArrayList<RoomUserBean> createPlaceholderList() {
        ArrayList<RoomUserBean> list = new ArrayList<>();
        // 50 rows, the same as the page size requested, so the placeholder list is as long as a
        // full page.
        for(int i = 0; i < DEFAULT_PAGE_SIZE; i++) {
            RoomUserBean bean = new RoomUserBean();
            list.add(bean);
        }

        return list;
    }

    private void bindListeners() {
        closeLayout.setOnClickListener(this);
    }

    /**
     * isEmpty picks the adapter: true binds placeholders through EmptyRankAdapter and false binds
     * real users through RankAdapter. A null or empty list goes straight to the empty state.
     */
    private void updateRankList(List<RoomUserBean> rankList, boolean isEmpty) {
        if (rankList == null || rankList.size() == 0) {
            hideList();
            showEmptyStub();
            onLoadFinished();
            hideErrorView();
            showEmptyView();
        } else {
            // Drop the current user from the list
            int size = rankList.size();
            // After a removal, size and i both step back so the element that shifted into slot i
            // is checked; for [me, B], removing index 0 leaves size 1 and i 0, which then checks
            // B.
            for (int i=0;i<size;i++) {
                RoomUserBean bean = rankList.get(i);
                if (bean != null && !TextUtils.isEmpty(bean.rid) && bean.rid.equals(rid)) {
                    rankList.remove(i);
                    size--;
                    i--;
                }
            }

            // Removal can empty the list, for example when the only user online is the fragment's
            // own rid, and that case shows the empty state.
            if (rankList.size() > 0) {
                hideEmptyView();
                showList();
                bindAdapter(rankList, isEmpty);
                onLoadFinished();
                hideErrorView();
            } else {
                hideList();
                showEmptyStub();
                onLoadFinished();
                hideErrorView();
                showEmptyView();
            }
        }
    }

    /**
     * Each call creates a new adapter and sets it on the RecyclerView, which replaces the
     * placeholder adapter or any earlier one.
     */
    private void bindAdapter(List<RoomUserBean> response, boolean isEmpty) {
        onLoadFinished();
        hideErrorView();
        if (isEmpty) {
            emptyAdapter = new EmptyRankAdapter(mActivity);
            recyclerView.setAdapter(emptyAdapter);
            emptyAdapter.setItems(response);
        } else {
            rankAdapter = new RankAdapter(mActivity);
            recyclerView.setAdapter(rankAdapter);
            rankAdapter.setItems(response);
        }
    }

    private void showErrorState() {
        hideList();
        onLoadFinished();
        showErrorStub();
        hideEmptyView();
        showErrorView();
    }

    private void loadRoomUsers() {
        XYBiz.getInstance().requestRoomUserList(mActivity, "getRoomUserList", "/v3", xid, rid, DEFAULT_PAGE_SIZE, new XYBiz.UserRankCallback() {
            @Override
            public void onSuccess(List<RoomUserBean> xyRoomUserBeanList) {
                // Results that arrive after detach, or while the fragment is being removed, are
                // ignored so that no view or stub is touched.
                if (attached && !isRemoving() && !isDetached()) {
                    updateRankList(xyRoomUserBeanList, false);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (attached && !isRemoving() && !isDetached()) {
                    showErrorState();
                }
            }
        });
    }
}
