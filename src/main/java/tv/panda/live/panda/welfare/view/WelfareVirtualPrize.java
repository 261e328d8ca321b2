/*
 * Shows a vertical list of virtual gift prizes. setData turns each non-null VirtualPrizeBean into
 * an unselected WelfarePublicBean, builds a fresh WelfarePublicAdapter over them and wires item
 * taps. A tap first reports the tapped bean to the inherited callback under the key
 * "mVirtualPrizeView", then updateSelection flips the selected flags and redraws the list. The
 * back arrow in the inflated title bar calls the inherited listener's close. Every constructor
 * runs initView, so the recycler view exists before setData is called.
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

/**
 * Screen listing virtual gift prizes. Tapping the back arrow closes it through the listener.
 */
public class WelfareVirtualPrize extends BaseView implements View.OnClickListener {

    /**
     * 礼物列表
     */
    WelfarePublicAdapter adapter;
    /**
     * Assigned in initView; setData sets its adapter without a null check, so it depends on that
     * order.
     */
    RecyclerView recyclerView;
    /**
     * Reused across setData calls and handed to each new adapter as its data.
     */
    List<WelfarePublicBean> prizeBeans = new ArrayList<>();

    public WelfareVirtualPrize(Context context) {
        super(context);
        initView(context);
    }

    public WelfareVirtualPrize(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WelfareVirtualPrize(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout is attached to this view, so the returned view is the root searched for the title
     * bar and list.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pl_libpanda_layout_welfare_public, this, true);

        View ivBack = view.findViewById(R.id.iv_pk_title_back);
        ivBack.setOnClickListener(this);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_pk_title_text);
        tvTitle.setText("虚拟礼物奖品");

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_welfare_public_list);

        // Vertical, not reversed, so prizes appear top to bottom in list order.
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    // Marks the given bean as selected and clears the selection of all other items
    final void updateSelection(WelfarePublicBean welfarePublicBean) {
        // Before the first setData there is no adapter and the call does nothing.
        if (adapter != null) {
            List<WelfarePublicBean> list = adapter.beans;
            for (int i = 0; i < list.size(); i++) {
                WelfarePublicBean bean = list.get(i);
                // Beans are matched with equals, and a null argument clears every flag. The flag
                // is set on the argument object; on the tap path that argument was read from
                // adapter.beans.
                if (welfarePublicBean != null && welfarePublicBean.equals(bean)) {
                    welfarePublicBean.selected = true;
                } else {
                    bean.selected = false;
                }
            }
            // A full refresh, because any row may have changed its flag.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_pk_title_back) {//返回按钮
            listener.close();
        }
    }

    public void setData(List<VirtualPrizeBean> list) {
        // Clearing first makes each call replace the shown prizes rather than add to them.
        if (prizeBeans != null && !prizeBeans.isEmpty()) {
            prizeBeans.clear();
        }
        // Null entries are skipped, so three input beans with one null give two rows.
        for (int i = 0; i < list.size(); i++) {
            VirtualPrizeBean bean = list.get(i);
            if (bean != null) {
                WelfarePublicBean welfarePublicBean = new WelfarePublicBean();
                welfarePublicBean.selected = false;
                welfarePublicBean.name = bean.name;
                welfarePublicBean.id = bean.id;
                welfarePublicBean.value = bean.value;
                prizeBeans.add(welfarePublicBean);
            }
        }
        // A new adapter is built on every call, so item clicks are wired again each time.
        adapter = new WelfarePublicAdapter(getContext(), prizeBeans, R.layout.pl_libpanda_item_welfare_public);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                WelfarePublicBean welfarePublicBean = adapter.beans.get(position);
                // The callback runs before updateSelection, so it receives the bean before its
                // selected flag is set.
                callback.onSelected("mVirtualPrizeView", welfarePublicBean);
                updateSelection(welfarePublicBean);
            }
        });
    }
}
