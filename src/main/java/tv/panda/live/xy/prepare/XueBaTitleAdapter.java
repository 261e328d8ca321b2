/*
 * Lists the quiz options and tracks which one the user picked. addItems appends options and
 * refreshes the list. Each bound row shows the option's number and text; a click records the row's
 * layout position in selectedPosition, rebinds every row so only that row is highlighted, and
 * reports the pick to the OnItemListener. The owning dialog reads the choice through isSelected,
 * getSelectedNumber and getSelectedQid when it submits.
 */
package tv.panda.live.xy.prepare;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.quiz.QuizOption;
import tv.panda.live.log.Logger;
import tv.panda.live.xy.R;

public class XueBaTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until the first addItems call; getItemCount reports 0 until then.
     */
    private List<QuizOption> items;
    private static final String TAG = XueBaTitleAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    /**
     * -1 means no option has been picked yet. Otherwise it is an index into items, taken from the
     * clicked row's layout position.
     */
    private int selectedPosition = -1;

    private boolean loaded = false;
    /**
     * True until the first bind. That bind always takes the normal branch, because
     * selectedPosition is still -1, and the branch clears this flag so the selected row can be
     * highlighted afterwards.
     */
    private boolean firstBind = true;
    
    public XueBaTitleAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
    }

    public void addItems(List<QuizOption> mItems) {
        if(null == items){
            items = new ArrayList<>();
        }

        // Appends rather than replaces, so calling this twice lists both sets of options.
        items.addAll(mItems);

        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.pl_libxy_xy_xb_title_item, parent, false);
        final TitleViewHolder itemViewHolder = new TitleViewHolder(itemView);
        // The views are looked up once here and kept on the holder, so binding does no lookups.
        itemViewHolder.rootLayout = (RelativeLayout) itemView.findViewById(R.id.xy_xb_item_root_layout);
        itemViewHolder.titleView = (TextView) itemView.findViewById(R.id.xy_xb_item_title);
        itemViewHolder.contentView = (TextView) itemView.findViewById(R.id.xy_xb_item_content);
        return itemViewHolder;
    }

    /**item点击事件*/
    public interface OnItemListener{

        /**
         * Receives the clicked row's position, the option's qid and the option's number.
         */
        void onItemClick(View v, int position, String qid, String answer);
    }

    public boolean isSelected() {
        return selectedPosition != -1;
    }

    /**
     * Call only when isSelected is true; with selectedPosition at -1, items.get throws.
     */
    public String getSelectedNumber(){
        return items.get(selectedPosition).no;
    }

    /**
     * Has the same precondition as getSelectedNumber and returns the chosen option's qid.
     */
    public String getSelectedQid(){
        return items.get(selectedPosition).qid;
    }

    private OnItemListener listener;
    /**
     * 设置 listener
     */

    public void setOnItemListener(OnItemListener mOnItemListener){
        listener = mOnItemListener;
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);

        }

        private RelativeLayout rootLayout;//item根布局
        private TextView titleView;//标题布局
        private TextView contentView;//内容布局
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            final TitleViewHolder itemViewHolder = (TitleViewHolder) holder;
            // The item is read at the holder's layout position, the same index the click handler
            // stores, so the row and the selection index agree.
            final int pos = getPosition(holder);
            final QuizOption bean = items.get(pos);
            itemViewHolder.titleView.setText(bean.no);
            itemViewHolder.contentView.setText(bean.text);
            // A new listener is set on every bind, replacing the one from the row's earlier
            // binding.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so the row's current position is used; for example,
                    // clicking the third row stores 2.
                    selectedPosition =itemViewHolder.getLayoutPosition();
                    // Rebinding all rows repaints the old selection as normal and the new one as
                    // selected.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(holder.itemView, selectedPosition,bean.qid, bean.no);
                    }
                }
            });
            Logger.log(TAG, "position:" + position);
            Logger.log(TAG, "layoutPosition:" + selectedPosition);
            // The selected row gets the #10D4C5 text colour and the selected background; every
            // other row gets #FFFFFF text and the normal background.
            if(position == selectedPosition && !firstBind){
                itemViewHolder.titleView.setTextColor(Color.parseColor("#10D4C5"));
                itemViewHolder.contentView.setTextColor(Color.parseColor("#10D4C5"));
                itemViewHolder.rootLayout.setBackgroundResource(R.drawable.pl_libxy_xy_xb_item_bg_selected);
            }else {
                firstBind = false;
                itemViewHolder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
                itemViewHolder.contentView.setTextColor(Color.parseColor("#FFFFFF"));
                itemViewHolder.rootLayout.setBackgroundResource(R.drawable.pl_libxy_xy_xb_item_bg_normal);
            }
        }
    }

    private int getPosition(RecyclerView.ViewHolder holder) {
        // This is the same index the click handler stores into selectedPosition.
        return holder.getLayoutPosition();
    }
    @Override
    public int getItemCount() {
        // Returns zero until addItems has run.
        return items == null ? 0 : items.size();
    }


}
