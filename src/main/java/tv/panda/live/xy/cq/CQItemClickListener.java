/*
 * Click handler bound to one list row. It records the row's current layout position as the
 * adapter's selection, then passes the row view, that position and the bound user's xid and rid to
 * the adapter's item listener, if one is set.
 */
package tv.panda.live.xy.cq;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import tv.panda.live.biz.bean.xycq.XycqUser;

final class CQItemClickListener implements View.OnClickListener {
    private final CQUserAdapter adapter;
    private final CQUserAdapter.ItemViewHolder itemHolder;
    private final RecyclerView.ViewHolder holder;
    private final XycqUser user;

    private CQItemClickListener(CQUserAdapter adapter, CQUserAdapter.ItemViewHolder itemHolder,
            RecyclerView.ViewHolder holder, XycqUser user) {
        this.adapter = adapter;
        this.itemHolder = itemHolder;
        this.holder = holder;
        this.user = user;
    }

    public static View.OnClickListener create(CQUserAdapter adapter, CQUserAdapter.ItemViewHolder itemHolder,
            RecyclerView.ViewHolder holder, XycqUser user) {
        return new CQItemClickListener(adapter, itemHolder, holder, user);
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, so it reflects where the row is after any later list
        // changes.
        adapter.selectedPosition = itemHolder.getLayoutPosition();

        if (adapter.itemListener != null) {
            adapter.itemListener.onItemClick(holder.itemView, adapter.selectedPosition, user.xid,
                    user.rid);
        }
    }
}
