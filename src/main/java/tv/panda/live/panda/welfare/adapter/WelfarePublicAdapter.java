package tv.panda.live.panda.welfare.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import tv.panda.live.biz.welfare.bean.WelfarePublicBean;
import tv.panda.live.panda.R;
import tv.panda.live.panda.utils.BaseRecyclerAdapter;

/** The rows of a lottery option picker: the choice's name, marked when it is the chosen one. */
public class WelfarePublicAdapter extends BaseRecyclerAdapter<WelfarePublicBean> {
    public WelfarePublicAdapter(Context context, List<WelfarePublicBean> beans, int layoutId) {
        super(context, beans, layoutId);
    }

    @Override
    protected void bind(View row, WelfarePublicBean bean) {
        ((TextView) row.findViewById(R.id.tv_welfare_public_name)).setText(bean.name);
        row.findViewById(R.id.iv_welfare_public_selected).setVisibility(bean.selected ? View.VISIBLE : View.INVISIBLE);
    }
}
