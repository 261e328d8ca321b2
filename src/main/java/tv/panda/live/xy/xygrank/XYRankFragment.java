/*
 * Shows one ranking list for the given rid, with index choosing day, week or total. On view
 * creation it shows ten placeholder rows through XYRankEmptyAdapter and, if visible to the user,
 * requests the ranking from XYBiz. The callback fills a new XYRankAdapter with at most ten
 * entries, inflates the empty-state stub for an empty list, or inflates the error stub, whose
 * click retries. The attached and inflated flags are reset on attach, detach and view destruction,
 * so each stub is inflated once per view and callbacks that arrive late are ignored.
 */
package tv.panda.live.xy.xygrank;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.rank.RankBean;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.log.Logger;
import tv.panda.live.view.BaseFragment;
import tv.panda.live.xy.R;

public class XYRankFragment extends BaseFragment {

    private static final String TAG = XYRankFragment.class.getSimpleName();
    /**
     * 0, 1 or 2 select day, week or total in loadData; any other value makes loadData send no
     * request.
     */
    private int index = 0;
    private String rid;
    /**
     * True between onAttach and onDetach; the request callbacks and both show methods do nothing
     * while it is false.
     */
    private boolean attached;
    /**
     * Holds the last setUserVisibleHint value; loadData requests nothing while it is false, so a
     * tab never made visible only shows placeholders.
     */
    private boolean userVisible = false;

    ViewStub errorStub;
    /**
     * Stops the empty stub from being inflated twice, which a ViewStub does not allow; reset on
     * reattach and when the view is destroyed.
     */
    private boolean emptyInflated;
    private View emptyView;
    ViewStub emptyStub;
    /**
     * Same role as emptyInflated, for the error stub.
     */
    private boolean errorInflated;
    /**
     * Package-visible so RefreshClickListener can hide it on retry; null until showErrorView first
     * inflates the stub.
     */
    View errorView;
    RecyclerView recyclerView;
    ViewStub mStubError;
    ViewStub mStubEmpty;
    RecyclerView mRecyclerView;

    /**
     * 创建新实例
     */
    public static XYRankFragment newInstance(int index, String rid) {
        // Stores index under "position" and rid under "rid", the keys onCreate reads back.
        XYRankFragment fragment = new XYRankFragment();
        Bundle args = new Bundle();
        args.putInt("position", index);
        args.putString("rid", rid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments index stays 0, meaning day, and rid stays null.
        if (getArguments() != null) {
            index = getArguments().getInt("position");
            rid = getArguments().getString("rid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pl_libxy_xy_fragment_rank_list, container, false);
        bindViews(rootView);
        // Placeholders go in first so the list area is filled while waiting; loadData then
        // replaces them, or does nothing if the tab is not yet visible.
        loadPlaceholder();
        loadData();
        Logger.log(TAG, "onCreateView:mIndex:" + index);
        return rootView;
    }

    /**
     * 当fragment储存在viewpager中时，是否展现
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // Before onCreateView there is no view or recycler to fill, so the request is left to
        // onCreateView, which calls loadData itself.
        if (isVisibleToUser && getView() != null) {
            loadData();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
        // Reset so a reattached fragment inflates its stubs again for its new view.
        errorInflated = false;
        emptyInflated = false;
        Logger.log(TAG, "onAttach:mIndex:" + index);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
        // Cancels by the tags loadData uses, covering all three tabs whatever this fragment's
        // index is.
        XYBiz.getInstance().cancelRequest("getXYRankDay");
        XYBiz.getInstance().cancelRequest("getXYRankWeek");
        XYBiz.getInstance().cancelRequest("getXYRankTotal");
        Logger.log(TAG, "onDetach:mIndex:" + index);
    }

    @UiThread
    private void bindViews(View rootView) {
        errorStub = (ViewStub) rootView.findViewById(R.id.left_view_rank_stub_error);
        emptyStub = (ViewStub) rootView.findViewById(R.id.left_view_rank_stub_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.left_view_rank_recycler_view);
        // Vertical, non-reversed list; each later result sets a new adapter on this recycler.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
    }

    protected void showEmptyView() {
        if (attached) {
            // Inflates at most once per view; the no-op listener makes the empty view clickable,
            // so taps on it do nothing.
            if (!emptyInflated) {
                emptyView = emptyStub.inflate();
                emptyInflated = true;
                emptyView.setOnClickListener(EmptyClickListener.getInstance());
            }
        }
    }

    protected void showErrorView() {
        if (attached) {
            if (!errorInflated) {
                errorView = errorStub.inflate();
                errorInflated = true;
            }
            // The retry listener is set on every call, not only after the first inflation.
            errorView.setOnClickListener(RefreshClickListener.create(this));
        }
    }

    @UiThread
    private void setEmptyVisibility(boolean isShow) {
        // Does nothing until the empty stub is inflated, or once the activity is finishing.
        if (emptyView != null && mActivity != null && !mActivity.isFinishing()) {
            emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @UiThread
    private void setListVisibility(boolean isShow) {
        if (recyclerView == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        recyclerView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @UiThread
    private void setErrorVisibility(boolean isShow) {
        if (errorView != null && mActivity != null && !mActivity.isFinishing()) {
            errorView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void loadData() {
        // No request is sent for a tab that is not visible, or when there is no context or the
        // activity is finishing.
        if (!userVisible) {
            return;
        }
        if (getContext() == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        Logger.log(TAG, "onRefresh:mIndex:" + index);
        String netWorkRequestType;
        String networkRequestTag;
        // Maps index to the request type and to the tag that onDetach cancels; index 1 sends
        // "week" with tag "getXYRankWeek", and other indexes leave both empty so nothing is sent.
        switch (index) {
            case 0:
                netWorkRequestType = "day";
                networkRequestTag = "getXYRankDay";
                break;
            case 1:
                netWorkRequestType = "week";
                networkRequestTag = "getXYRankWeek";
                break;
            case 2:
                netWorkRequestType = "total";
                networkRequestTag = "getXYRankTotal";
                break;
            default:
                netWorkRequestType = "";
                networkRequestTag = "";
                break;
        }
        if (!TextUtils.isEmpty(netWorkRequestType) && !TextUtils.isEmpty(networkRequestTag)) {
            XYBiz.getInstance().getXYRank(getContext().getApplicationContext(), netWorkRequestType, networkRequestTag, rid, new XYBiz.UserListCallback() {
                @Override
                public void onFailure(String error, String message) {
                    // Results arriving after detach or during removal are dropped instead of
                    // touching the views.
                    if (!attached || isRemoving() || isDetached())
                        return;
                    onRankFailed();
                }

                @Override
                public void onSuccess(List<RankBean> rankList) {
                    if (!attached || isRemoving() || isDetached())
                        return;
                    onRankResult(rankList, false);
                }
            });
        }
    }


    private void onRankResult(List<RankBean> rankList, boolean placeholder) {
        // A non-empty result shows the list and hides both state views; an empty one hides the
        // list and shows the empty view, inflating it on first use. The placeholder call always
        // passes ten beans, so it always takes the first branch.
        if (!rankList.isEmpty()) {
            Logger.log(TAG, "rankSuccess !rankList.isEmpty() :mIndex:" + index);
            setEmptyVisibility(false);
            setListVisibility(true);
            showRankList(rankList, placeholder);
            setErrorVisibility(false);
        } else {
            Logger.log(TAG, "rankSuccess rankList.isEmpty():mIndex:" + index);
            setListVisibility(false);
            showEmptyView();
            setErrorVisibility(false);
            setEmptyVisibility(true);
        }
    }

    final void loadPlaceholder() {
        // Ten default beans render as rank slots 1 to 10 in XYRankEmptyAdapter.
        List<RankBean> rankBeanList = RankListFactory.createPlaceholderList(10);
        onRankResult(rankBeanList, true);
    }

    private void onRankFailed() {
        // Hides the list and the empty view and shows the error view, inflating it on the first
        // failure.
        setListVisibility(false);
        showErrorView();
        setEmptyVisibility(false);
        setErrorVisibility(true);
    }

    private void showRankList(List<RankBean> response, boolean placeholder) {
        setErrorVisibility(false);

        List<RankBean> dataList = new ArrayList<>();
        int size = response.size();
        // Keeps at most the first ten entries: a response of 25 shows ranks 1 to 10, and a
        // response of 4 shows all four.
        if (size > 10) {
            dataList.addAll(response.subList(0, 10));
        } else {
            dataList.addAll(response);
        }
        // A new adapter is created for every result, so switching between placeholder and real
        // rows swaps the adapter.
        if (placeholder) {
            XYRankEmptyAdapter emptyAdapter = new XYRankEmptyAdapter(mActivity);
            recyclerView.setAdapter(emptyAdapter);
            emptyAdapter.setData(dataList);
        } else {
            XYRankAdapter xyRankAdapter = new XYRankAdapter(mActivity);
            recyclerView.setAdapter(xyRankAdapter);
            xyRankAdapter.setData(dataList);
        }
    }

    @Override
    public void onDestroyView() {
        // The next onCreateView inflates a new layout with new ViewStubs, so both must be
        // inflatable again.
        errorInflated = false;
        emptyInflated = false;
        Logger.log(TAG, "onDestroyView:mIndex:" + index);
        super.onDestroyView();
    }
}
