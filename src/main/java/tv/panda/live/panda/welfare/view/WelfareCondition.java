/*
 * Welfare panel listing the draw conditions in a vertical RecyclerView under a back arrow and
 * title. setData copies the given beans into the view's own list, preselects the first one and
 * installs a fresh adapter. Its item taps report the bean to the callback tagged "mConditionView"
 * and then move the selection to it. The back arrow asks the listener to close the panel.
 */
package tv.panda.live.panda.welfare.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.welfare.bean.WelfarePublicBean;
import tv.panda.live.panda.R;
import tv.panda.live.panda.utils.LinearLayoutManagerWrapper;
import tv.panda.live.panda.utils.BaseRecyclerAdapter.OnItemClickListener;
import tv.panda.live.panda.welfare.adapter.WelfarePublicAdapter;

public class WelfareCondition extends BaseView implements View.OnClickListener {
    private RecyclerView recyclerView;
    WelfarePublicAdapter adapter;
    private List<WelfarePublicBean> beans = new ArrayList<>();

    public WelfareCondition(Context context) {
        super(context);
        initView(context);
    }

    public WelfareCondition(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WelfareCondition(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the shared welfare layout directly into this view; the adapter is only created
     * later by setData.
     */
    private void initView(Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.pl_libpanda_layout_welfare_public, this, true);
        view.findViewById(R.id.iv_pk_title_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_pk_title_text)).setText("抽奖条件");
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_welfare_public_list);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Walks the adapter's list: when the argument equals an entry, the argument is marked
     * selected, and every other non-null entry is cleared. A null argument clears all entries.
     */
    final void updateSelection(WelfarePublicBean welfarePublicBean) {
        if (adapter != null) {
            List<WelfarePublicBean> datas = adapter.beans;
            for (int i = 0; i < datas.size(); i++) {
                WelfarePublicBean bean = datas.get(i);
                if (bean == null) {
                    continue;
                }
                if (welfarePublicBean != null && welfarePublicBean.equals(bean)) {
                    welfarePublicBean.selected = true;
                } else {
                    bean.selected = false;
                }
            }
            // Redraws every row so the new selection flags show.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_pk_title_back) {
            listener.close();
        }
    }

    public void setData(List<WelfarePublicBean> list) {
        // A null list is ignored and the current rows stay.
        if (beans == null || list == null) {
            return;
        }
        // The same list instance is reused, and its contents are replaced by the new items.
        if (!beans.isEmpty()) {
            beans.clear();
        }
        beans.addAll(list);

        for (int i = 0; i < beans.size(); i++) {
            WelfarePublicBean bean = beans.get(i);
            if (bean != null) {
                // Only the item at index 0 starts selected, e.g. [A, B, C] selects A; if that
                // entry is null, none is.
                if (i == 0) {
                    bean.selected = true;
                } else {
                    bean.selected = false;
                }
            }
        }
        // Each call builds a new adapter and click listener over the updated list.
        adapter = new WelfarePublicAdapter(getContext(), beans, R.layout.pl_libpanda_item_welfare_public);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                WelfarePublicBean bean = adapter.beans.get(position);
                if (callback != null) {
                    callback.onSelected("mConditionView", bean);
                }
                updateSelection(bean);
            }
        });
    }
}
