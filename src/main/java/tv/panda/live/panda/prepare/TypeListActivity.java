/*
 * Picks a live type. load fetches the categories through LiveInfoBiz, keeps them in categories,
 * and shows each top-level type in the adapter; a swipe runs load again. A tapped category with
 * sub-types opens AllTypeListActivity, whose result is passed back unchanged. A category without
 * sub-types returns directly through finishWith. The caller's current name arrives in EXTRA_NAME
 * and is shown only when it is non-empty.
 */
package tv.panda.live.panda.prepare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import tv.panda.live.biz.bean.livetype.LiveTypeBean;
import tv.panda.live.biz.bean.type.LiveType;
import tv.panda.live.biz.bean.type.LiveTypeInformation;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.panda.R;
import tv.panda.live.util.ToastUtil;
import tv.panda.live.view.BaseActivity;

/**
 * Chooses the live type: the categories of the live API, with the current choice above them. A
 * category with sub-types opens their list (AllTypeListActivity); the choice goes back to the
 * caller as the result (EXTRA_NAME, EXTRA_TYPE_ID, EXTRA_TYPE_KEY).
 */
public class TypeListActivity extends BaseActivity implements LiveTypeListener {
    public static final String EXTRA_NAME = "type_name";
    public static final String EXTRA_TYPE_ID = "type_id";
    public static final String EXTRA_TYPE_KEY = "type_key";
    /**
     * The only request this screen starts for a result. Its RESULT_OK becomes this screen's own
     * result.
     */
    static final int REQUEST_SUB_TYPE = 1;

    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    TextView mTvSelectedTypeName;
    View mLLSelectedLayout;

    private AllLiveTypeAdapter adapter;
    /**
     * The full category data of the last successful load. onTypeSelected needs it to find a tapped
     * category's sub-types, because the adapter holds only the top level.
     */
    private final List<LiveTypeInformation> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libpanda_activity_type_list);
        ButterKnife.bind(this);
        String current = getIntent().getStringExtra(EXTRA_NAME);
        mLLSelectedLayout.setVisibility(TextUtils.isEmpty(current) ? View.GONE : View.VISIBLE);
        mTvSelectedTypeName.setText(current);
        adapter = new AllLiveTypeAdapter(this);
        adapter.listener = this;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshLayout.setOnRefreshListener(this::load);
        load();
    }

    private void load() {
        LiveInfoBiz.getInstance().fetchCateShow(getApplicationContext(), "TypeListActivity", new LiveInfoBiz.LiveTypeCallback() {
            @Override
            public void onLiveTypes(List<LiveTypeInformation> list) {
                // The spinner is stopped in both branches, so a swipe refresh ends whatever the
                // outcome.
                mSwipeRefreshLayout.setRefreshing(false);
                categories.clear();
                categories.addAll(list);
                List<LiveTypeBean> items = new ArrayList<>();
                for (LiveTypeInformation info : list) {
                    items.add(bean(info.liveType));
                }
                adapter.items = items;
                // -1 clears any highlight, because positions in the old list no longer apply.
                adapter.selectedPosition = -1;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                mSwipeRefreshLayout.setRefreshing(false);
                // On failure, the previous list and categories stay as they were.
                ToastUtil.show(TypeListActivity.this, errmsg);
            }
        });
    }

    /**
     * ename becomes both typeId and typeKey, so the id and key returned to the caller are equal;
     * cname becomes the shown name.
     */
    static LiveTypeBean bean(LiveType type) {
        LiveTypeBean bean = new LiveTypeBean();
        bean.name = type.cname;
        bean.typeId = type.ename;
        bean.typeKey = type.ename;
        return bean;
    }

    @Override
    public void onTypeSelected(String name, String typeId, String typeKey) {
        for (LiveTypeInformation info : categories) {
            // Matching uses ename, which bean() put into typeId. A category whose list is empty is
            // treated like a leaf.
            if (info.liveType.ename.equals(typeId) && !info.list.isEmpty()) {
                ArrayList<LiveTypeBean> subTypes = new ArrayList<>();
                for (LiveType type : info.list) {
                    subTypes.add(bean(type));
                }
                startActivityForResult(new Intent(this, AllTypeListActivity.class)
                        .putExtra(AllTypeListActivity.EXTRA_TYPES, subTypes), REQUEST_SUB_TYPE);
                return;
            }
        }
        // Reached when no loaded category matches typeId, or when the matching one has no
        // sub-types.
        finishWith(this, name, typeId, typeKey);
    }

    /**
     * Shared with AllTypeListActivity. It finishes the given activity, so the result goes to
     * whichever screen started that activity.
     */
    static void finishWith(BaseActivity activity, String name, String typeId, String typeKey) {
        activity.setResult(RESULT_OK, new Intent().putExtra(EXTRA_NAME, name).putExtra(EXTRA_TYPE_ID, typeId)
                .putExtra(EXTRA_TYPE_KEY, typeKey));
        activity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sub-type list leaves this screen open for another choice.
        if (requestCode == REQUEST_SUB_TYPE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
