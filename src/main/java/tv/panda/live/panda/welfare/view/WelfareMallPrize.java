/*
 * Welfare panel listing mall gift prizes in a vertical RecyclerView under a back arrow and title.
 * setData converts each VirtualPrizeBean into a WelfarePublicBean with the same name, id and image
 * URL, all unselected, and installs a new adapter. A tap reports the bean to the callback tagged
 * "mMallPrizeView" and then moves the selection to it. The back arrow asks the listener to close.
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

import tv.panda.live.biz.welfare.bean.VirtualPrizeBean;
import tv.panda.live.biz.welfare.bean.WelfarePublicBean;
import tv.panda.live.panda.R;
import tv.panda.live.panda.utils.BaseRecyclerAdapter.OnItemClickListener;
import tv.panda.live.panda.utils.LinearLayoutManagerWrapper;
import tv.panda.live.panda.welfare.adapter.WelfarePublicAdapter;

public class WelfareMallPrize extends BaseView implements View.OnClickListener {
    RecyclerView recyclerView;
    WelfarePublicAdapter adapter;
    /**
     * Owned by this view and refilled by setData; the adapter is given this same list.
     */
    List<WelfarePublicBean> beans = new ArrayList<>();

    public WelfareMallPrize(Context context) {
        super(context);
        initView(context);
    }

    public WelfareMallPrize(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WelfareMallPrize(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.pl_libpanda_layout_welfare_public, this, true);
        view.findViewById(R.id.iv_pk_title_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_pk_title_text)).setText("商城礼物奖品");
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_welfare_public_list);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Clears every entry that does not equal the argument and marks the argument selected when one
     * does; with a null argument every entry is cleared.
     */
    final void updateSelection(WelfarePublicBean welfarePublicBean) {
        if (adapter != null) {
            List<WelfarePublicBean> datas = adapter.beans;
            for (int i = 0; i < datas.size(); i++) {
                WelfarePublicBean bean = datas.get(i);
                if (welfarePublicBean != null && welfarePublicBean.equals(bean)) {
                    welfarePublicBean.selected = true;
                } else {
                    bean.selected = false;
                }
            }
            // Redraws all rows to show the new flags.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_pk_title_back) {
            // The back arrow is the only view with this click listener.
            listener.close();
        }
    }

    public void setData(List<VirtualPrizeBean> list) {

        // Old rows are dropped before the new prizes are added.
        if (beans != null && !beans.isEmpty()) {
            beans.clear();
        }

        for (int i = 0; i < list.size(); i++) {
            VirtualPrizeBean bean = list.get(i);
            // Null prizes are skipped, so rows can shift: [P0, null, P2] gives two rows, with P2
            // at position 1.
            if (bean != null) {
                WelfarePublicBean data = new WelfarePublicBean();
                // No prize starts selected, unlike the condition panel's first item.
                data.selected = false;
                data.name = bean.name;
                data.id = bean.id;
                data.imageUrl =  bean.imageUrl;
                beans.add(data);
            }
        }
        // A new adapter is installed on each call, replacing the previous one.
        adapter = new WelfarePublicAdapter(getContext(), beans, R.layout.pl_libpanda_item_welfare_public);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                WelfarePublicBean welfarePublicBean = adapter.beans.get(position);
                // The tapped bean is reported, then made the selection; callback must be non-null
                // here.
                callback.onSelected("mMallPrizeView", welfarePublicBean);
                updateSelection(welfarePublicBean);
            }
        });
    }
}
