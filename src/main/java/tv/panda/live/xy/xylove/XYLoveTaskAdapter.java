/*
 * Backs a RecyclerView of task rows. setData replaces the held list and asks for a full redraw,
 * and onBindViewHolder writes each RankItem into the four views cached by XYLoveHolder. Task state
 * is shown as one of two colored labels chosen from the item's count.
 */
package tv.panda.live.xy.xylove;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.ranking.RankList;
import tv.panda.live.image.ImageLoader;
import tv.panda.live.xy.R;

public class XYLoveTaskAdapter extends RecyclerView.Adapter{
    /**
     * Owned list filled by setData; it starts empty, so getItemCount is 0 until data arrives.
     */
    List<RankList.RankItem> items = new ArrayList<>();
    Context context;

    public XYLoveTaskAdapter(Context context){
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pl_libxy_xy_love_list_item_layout,parent,false);
        return new XYLoveHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        XYLoveHolder xyLoveHolder = (XYLoveHolder)holder;
        RankList.RankItem bean = items.get(position);
        if(bean != null){
            // The title joins avatar with level and rank in full-width brackets; for example,
            // avatar "A", level 2 and rank 5 give "A（2/5）". A null item leaves the recycled row
            // with its previous content.
            xyLoveHolder.titleView.setText(bean.avatar +"（"+bean.level +"/"+bean.rank+"）");
            xyLoveHolder.contentView.setText(bean.title);
            // Only a count of exactly 1 shows the completed label; 0, 2 or any other value shows
            // the other label.
            setTaskStatus(context,xyLoveHolder.statusView,bean.count==1?true:false);
            // The icon image is taken from the item's nickName field and loaded at 24dp.
            ImageLoader.loadResized(xyLoveHolder.iconView,R.dimen.pl_libutil_common_dimen_24dp,R.dimen.pl_libutil_common_dimen_24dp,bean.nickName);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces rather than appends: old items are cleared first, then all new ones are copied in.
     * A null list would make addAll throw.
     */
    public void setData(List<RankList.RankItem> data){
        if(items.size() > 0){
            items.clear();
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Sets both text and color, so a recycled row never keeps the other state's color.
     */
    public void setTaskStatus(Context context,TextView textView,boolean isSuccess){
        if(isSuccess){
            textView.setText("已完成");
            textView.setTextColor(context.getResources().getColor(R.color.pl_libxy_xy_love_task_status_success));
        }else{
            textView.setText("未完成");
            textView.setTextColor(context.getResources().getColor(R.color.pl_libxy_xy_love_task_status));
        }
    }

    public class XYLoveHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView contentView;
        TextView statusView;
        SimpleDraweeView iconView;

        public XYLoveHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.love_task_title);
            contentView = (TextView) itemView.findViewById(R.id.love_task_content);
            statusView = (TextView) itemView.findViewById(R.id.love_task_status);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.love_task_icon);
        }
    }
}
