/*
 * Welfare panel offering eight fixed draw durations, built once during construction with "60分钟"
 * preselected. A tap looks up the tapped label among timeLabels, writes the matching number of
 * seconds onto its bean and reports it to the callback tagged "mTimeView", then moves the
 * selection to it. updateSelection with a null argument restores the default 60-minute selection,
 * and the back arrow asks the listener to close.
 */
package tv.panda.live.panda.welfare.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

//抽奖时间
public class WelfareTime extends BaseView implements View.OnClickListener{
    private RecyclerView recyclerView;
    private WelfarePublicAdapter adapter;

    /**
     * Durations in seconds, each built from fiveMinutes = 300: fifteen minutes is 900, thirty
     * 1800, two hours 24 × 300 = 7200, six hours 21600, twelve hours 43200, twenty-four hours 12 ×
     * 7200 = 86400.
     */
    private final long fiveMinutes = 5 * 60, fifteenMinutes = 3 * fiveMinutes, thirtyMinutes = 6 * fiveMinutes,
    twoHours = 24 * fiveMinutes, sixHours = 3 * twoHours, twelveHours = 6 * twoHours, twentyFourHours = 12 * twoHours;

    /**
     * Display order of the rows; the tap handler maps each label to seconds by its index here.
     */
    private String[] timeLabels = {"5分钟", "15分钟", "30分钟", "60分钟", "2小时", "6小时", "12小时","24小时"};


    private List<WelfarePublicBean> beans = new ArrayList<>();

    public WelfareTime(Context context) {
        super(context);
        initView(context);
    }

    public WelfareTime(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WelfareTime(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        final View view = LayoutInflater.from(context).inflate(R.layout.pl_libpanda_layout_welfare_public, this, true);
        view.findViewById(R.id.iv_pk_title_back).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_pk_title_text)).setText("抽奖时间");

        for(int i=0; i < timeLabels.length; i++){
            String item = timeLabels[i];
            // Empty labels would be skipped, so row positions follow only the non-empty labels.
            if(item.isEmpty()){
                continue;
            }
            WelfarePublicBean data = new WelfarePublicBean();
            data.name = item;
            // The 60-minute row is the initial selection.
            if(TextUtils.equals("60分钟", item)){
                data.selected  = true;
            }else{
                data.selected = false;
            }
            beans.add(data);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_welfare_public_list);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getContext() , LinearLayoutManager.VERTICAL, false));
        // Unlike the other welfare panels, the list and adapter are built once here, not in a
        // setData call.
        adapter = new WelfarePublicAdapter(context, beans, R.layout.pl_libpanda_item_welfare_public);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                WelfarePublicBean bean = adapter.beans.get(position);
                // Seconds are filled in only when a callback is present; the selection moves
                // either way.
                if(callback != null){

                    for(int i=0; i < timeLabels.length; i++){
                        // Example: a tap on "2小时" matches timeLabels[4] and sets seconds to
                        // twoHours, 7200.
                        if(bean.name.equals(timeLabels[0])){
                            bean.seconds = fiveMinutes;
                        }else if(bean.name.equals(timeLabels[1])){
                            bean.seconds = fifteenMinutes;
                        }else if(bean.name.equals(timeLabels[2])){
                            bean.seconds = thirtyMinutes;
                        }else if(bean.name.equals(timeLabels[3])){
                            // The 60-minute label has no constant and gets 3600 directly.
                            bean.seconds = 60*60;
                        }else if(bean.name.equals(timeLabels[4])){
                            bean.seconds = twoHours;
                        }else if(bean.name.equals(timeLabels[5])){
                            bean.seconds = sixHours;
                        }else if(bean.name.equals(timeLabels[6])){
                            bean.seconds = twelveHours;
                        }else if(bean.name.equals(timeLabels[7])){
                            bean.seconds = twentyFourHours;
                        }
                    }

                    callback.onSelected("mTimeView", bean);
                }
                updateSelection(bean);
            }
        });

    }

    final void updateSelection(WelfarePublicBean welfarePublicBean) {
        if(adapter != null){
            List<WelfarePublicBean> datas = adapter.beans;
            for(int i = 0; i < datas.size(); i ++){
                WelfarePublicBean bean = datas.get(i);
                // A null argument resets to the default, marking only the 60-minute row.
                if(null == welfarePublicBean){
                    if("60分钟".equals(bean.name)){
                        bean.selected = true;
                    }else{
                        bean.selected = false;
                    }
                    continue;
                }
                // Otherwise the argument is marked when it equals an entry, and all other entries
                // are cleared.
                if(welfarePublicBean.equals(bean)){
                    welfarePublicBean.selected = true;
                }else{
                    bean.selected = false;
                }
            }
            // Redraws all rows to show the new flags.
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_pk_title_back){
            // The back arrow is the only view wired to this handler.
            listener.close();
        }
    }
}
