package tv.panda.live.panda.welfare.view;

import android.view.View;

import tv.panda.live.biz.welfare.bean.WelfarePublicBean;
import tv.panda.live.panda.utils.BaseRecyclerAdapter.OnItemClickListener;

/**
 * Item click handler for WelfareMallPrize. It reports the tapped bean under "mMallPrizeView", then
 * makes it the selection. callback must be non-null here.
 */
final class WelfareMallPrize$1 implements OnItemClickListener {
    final WelfareMallPrize welfareMallPrize;

    WelfareMallPrize$1(WelfareMallPrize welfareMallPrize) {
        this.welfareMallPrize = welfareMallPrize;
    }

    @Override
    public void onItemClickListener(View v, int position) {
        WelfarePublicBean welfarePublicBean =  welfareMallPrize.adapter.beans.get(position);
        welfareMallPrize.callback.onSelected("mMallPrizeView", welfarePublicBean);
        welfareMallPrize.updateSelection(welfarePublicBean);
    }
}
