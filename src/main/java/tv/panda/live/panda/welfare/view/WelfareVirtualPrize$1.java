package tv.panda.live.panda.welfare.view;

import android.view.View;

import tv.panda.live.biz.welfare.bean.WelfarePublicBean;
import tv.panda.live.panda.utils.BaseRecyclerAdapter.OnItemClickListener;

/**
 * Item click handler for the prize list.
 */
final class WelfareVirtualPrize$1 implements OnItemClickListener {
    final WelfareVirtualPrize welfareVirtualPrize;

    WelfareVirtualPrize$1(WelfareVirtualPrize welfareVirtualPrize) {
        this.welfareVirtualPrize = welfareVirtualPrize;
    }

    @Override
    public final void onItemClickListener(View view, int position) {
        WelfareVirtualPrize welfareVirtualPrize = this.welfareVirtualPrize;
        WelfarePublicBean welfarePublicBean = welfareVirtualPrize.adapter.beans.get(position);
        // The listener is called before updateSelection, so it sees the selected flags as they
        // were before the tap.
        welfareVirtualPrize.callback.onSelected("mVirtualPrizeView", welfarePublicBean);
        welfareVirtualPrize.updateSelection(welfarePublicBean);
    }
}
