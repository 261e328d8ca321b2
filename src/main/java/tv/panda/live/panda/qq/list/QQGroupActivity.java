/*
 * Fetches the anchor's QQ groups through QQGroupApi and shows exactly one of three views: the
 * list, the empty image or the error layout. load is the only path that fetches. onResume,
 * pull-to-refresh, the reload text and a successful delete all call it, so changes made on the add
 * screen show up on return. The adapter callbacks set in onCreate send a tap to the add screen
 * with the group and a long press to the delete dialog.
 */
package tv.panda.live.panda.qq.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import butterknife.ButterKnife;
import tv.panda.live.biz.bean.qq.QQGroupBean;
import tv.panda.live.biz.qq.QQGroupApi;
import tv.panda.live.panda.R;
import tv.panda.live.panda.qq.add.AddQQGroupActivity;
import tv.panda.live.panda.qq.view.QQPopDeleteDialog;
import tv.panda.live.util.ToastUtil;
import tv.panda.live.view.BaseActivity;

/**
 * The anchor's QQ fan groups. A tap on a group edits it, a long press offers to delete it, and the
 * empty list's image adds one; the list is read again each time the screen comes back.
 */
public class QQGroupActivity extends BaseActivity {
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    SimpleDraweeView mIvEmpty;
    LinearLayout mLLErrorLayout;
    TextView mTvReload;

    /**
     * Created once in onCreate. load refills its own bean list in place, so the RecyclerView keeps
     * the same adapter.
     */
    private QQGroupAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libpanda_activity_qq_group_list);
        ButterKnife.bind(this);
        adapter = new QQGroupAdapter(this);
        // The tapped group goes along as EXTRA_GROUP. The empty image's click opens the same
        // screen without the extra.
        adapter.itemClickListener = (position, bean) -> startActivity(
                new Intent(this, AddQQGroupActivity.class).putExtra(AddQQGroupActivity.EXTRA_GROUP, bean));
        // Only the group number is needed to delete.
        adapter.itemLongClickListener = (view, position, number) -> confirmDelete(number);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        // Without a refresh layout in the view tree, pull-to-refresh is not wired and
        // stopRefreshing does nothing.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this::load);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first start after onCreate, so onCreate does not load by itself.
        load();
    }

    /**
     * Matches the clicked view by identity against the bound fields; any other view does nothing.
     */
    public void onClick(View v) {
        if (v == mIvEmpty) {
            startActivity(new Intent(this, AddQQGroupActivity.class));
        } else if (v == mTvReload) {
            load();
        }
    }

    private void confirmDelete(final String number) {
        final QQPopDeleteDialog dialog = new QQPopDeleteDialog(this, 0);
        dialog.listener = () -> {
            // The dialog closes before the server answers. On failure only a toast with the server
            // message appears, and the list stays as it was.
            dialog.dismiss();
            QQGroupApi.getInstance().delete(this, number, new QQGroupApi.DoneCallback() {
                @Override
                public void onSuccess() {
                    // Reloads from the server instead of removing the row locally, so the list
                    // matches the server state.
                    load();
                }

                @Override
                public void onFailure(String errno, String errmsg) {
                    ToastUtil.show(QQGroupActivity.this, errmsg);
                }
            });
        };
        dialog.show();
    }

    private void load() {
        QQGroupApi.getInstance().fetchList(this, new QQGroupApi.ListCallback() {
            @Override
            public void onSuccess(List<QQGroupBean> groups) {
                // Both outcomes stop the refresh spinner first.
                stopRefreshing();
                // Replaces the whole list and redraws every row. For example, an empty result
                // shows the empty image and hides the list.
                adapter.getBeans().clear();
                adapter.getBeans().addAll(groups);
                adapter.notifyDataSetChanged();
                mLLErrorLayout.setVisibility(View.GONE);
                mIvEmpty.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
                mRecyclerView.setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                stopRefreshing();
                // On failure only the error layout with its reload text stays visible.
                mLLErrorLayout.setVisibility(View.VISIBLE);
                mIvEmpty.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    private void stopRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
