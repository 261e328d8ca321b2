/*
 * Shows one tab of a gift ranking list for a room id. newInstance stores the tab index and room id
 * as arguments, onCreate reads them back, and onCreateView inflates the layout, wires the list and
 * starts a fetch at once. The repository callback then switches among loading, list, empty and
 * error states; the empty and error views are built lazily from ViewStubs. Tapping the error view
 * hides it, shows loading and fetches again with the same room id.
 */
package tv.panda.live.panda.giftrank;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.panda.R;
import tv.panda.live.biz.rank.GiftRankRepository;

public class RankFragment extends Fragment {

    private static final String TAG = RankFragment.class.getSimpleName();
    private static final String ARG_RID = "rid";
    private static final String ARG_INDEX = "position";
    /**
     * Tab position from the arguments; it stays 0 when no arguments are set, which selects the
     * first-tab request.
     */
    private int mIndex = 0;
    /**
     * Set in onAttach, which runs before onCreateView, so initViews can build the adapter and
     * layout manager from it.
     */
    private Activity mActivity;
    private GiftAdapter mAdapter;
    private View mLayoutLoading;
    private RecyclerView mRecyclerView;
    /**
     * Null until the empty stub is first inflated; after that the stored view is reused, because a
     * ViewStub can be inflated only once.
     */
    private View mLayoutEmpty;
    private ViewStub mStubEmpty;
    /**
     * Null until the first failure inflates the error stub and attaches its retry click handler.
     */
    private View mLayoutError;
    private ViewStub mStubError;

    private String mRid;


    public static RankFragment newInstance(int index, String rid) {
        RankFragment fragment = new RankFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        args.putString(ARG_RID, rid);
        // Arguments are kept across fragment re-creation, which constructor parameters are not, so
        // the index and rid come back in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIndex = getArguments().getInt(ARG_INDEX);
            mRid = getArguments().getString(ARG_RID);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rank_list, container, false);
        initViews(root);
        // Runs after initViews, so the callbacks find the views and the adapter already in place.
        onRefresh(mRid);
        return root;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not an Activity.
        mActivity = (Activity) context;
    }

    private void initViews(View v) {
        mRecyclerView = v.findViewById(R.id.list); // 列表
        mLayoutLoading = v.findViewById(R.id.layout_loading); // loading
        mStubEmpty = v.findViewById(R.id.stub_empty); // empty view
        mStubError = v.findViewById(R.id.stub_error); //error

        mAdapter = new GiftAdapter(mActivity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mAdapter);
    }

    protected void inflateEmptyStubIfNeeded() {
        if (mLayoutEmpty == null) {
            // inflate() puts the empty layout in place of the stub; later calls only make the
            // stored view visible again.
            mLayoutEmpty = mStubEmpty.inflate();
        } else {
            mLayoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    protected void inflateErrorStubIfNeeded() {
        if (mLayoutError == null) {
            // Unlike the empty case, an already inflated error view is not made visible here;
            // rankFailure calls showErrorView for that.
            mLayoutError = mStubError.inflate();
            mLayoutError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Swaps the error view for loading before fetching again, so the next callback
                    // hides loading once more.
                    mLayoutError.setVisibility(View.GONE);
                    mLayoutLoading.setVisibility(View.VISIBLE);
                    onRefresh(mRid);
                }
            });


        }
    }

    private void onRefresh(String rid) {
        // Index 0 uses the first-tab request, and any other index uses the other-tab request; both
        // route to the same success and failure handlers.
        if (mIndex == 0) {
            GiftRankRepository.getInstance().requestFirstTabRank(getContext().getApplicationContext(), rid, new GiftRankRepository.RankCallback() {
                @Override
                public void onSuccess(List<RankBean> rankBeen) {
                    rankSuccess(rankBeen);
                }

                @Override
                public void onFailure(String code, String msg) {
                    rankFailure();
                }
            });
        } else {
            GiftRankRepository.getInstance().requestOtherTabRank(getContext().getApplicationContext(), rid, new GiftRankRepository.RankCallback() {
                @Override
                public void onSuccess(final List<RankBean> rankBeen) {
                    rankSuccess(rankBeen);
                }

                @Override
                public void onFailure(final String code, final String msg) {
                    rankFailure();
                }
            });
        }
    }

    /**
     * A null list is handled as a failure, an empty list shows the empty view, and a non-empty
     * list shows the recycler and passes the data to onFeedsResponse.
     */
    private void rankSuccess(List<RankBean> rankBeen) {
        hideLoadingView();
        if (rankBeen != null) {
            if (rankBeen.size() > 0) {
                hideEmptyView();
                mRecyclerView.setVisibility(View.VISIBLE);
                onFeedsResponse(rankBeen);
                hideLoadingView();
                hideErrorView();
            } else {
                hiderRecyclerView();
                inflateEmptyStubIfNeeded();
                hideLoadingView();
                hideErrorView();
            }
        } else {
            rankFailure();
        }
    }

    private void rankFailure() {
        // The error view is inflated before showErrorView, so that method has a view to show.
        hiderRecyclerView();
        hideLoadingView();
        inflateErrorStubIfNeeded();
        hideEmptyView();
        showErrorView();
    }

    // Shows exactly 10 rows: extra entries are cut off, missing ones are filled with empty beans
    private void onFeedsResponse(List<RankBean> response) {
        hideLoadingView();
        hideErrorView();
        List<RankBean> newData = new ArrayList<>();
        if (response != null) {
            int size = response.size();
            // Example: 14 entries keep the first 10, and 6 entries gain 4 blank RankBean rows.
            if (size > 10) {
                for (int i = 0; i < size; i++) {
                    if (i < 10) {
                        newData.add(response.get(i));
                    }
                }
            }else {
                newData.addAll(response);
                int count = 10 - size;
                while (count > 0) {
                    newData.add(new RankBean());
                    count--;
                }
            }

            mAdapter.addData(newData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The null checks matter because the empty and error views exist only after their stubs are
     * inflated.
     */
    protected void hideLoadingView() {
        if (mLayoutLoading != null) {
            mLayoutLoading.setVisibility(View.GONE);
        }
    }

    private void hideEmptyView() {
        if (mLayoutEmpty != null) {
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }

    private void hiderRecyclerView() {
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void showErrorView() {
        if (mLayoutError != null) {
            mLayoutError.setVisibility(View.VISIBLE);
        }
    }

    protected void hideErrorView() {
        if (mLayoutError != null) {
            mLayoutError.setVisibility(View.GONE);
        }
    }
}
