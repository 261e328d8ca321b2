/*
 * Lists live types in a RecyclerView with a checkbox on each row, and keeps a single selection in
 * selectedPosition, where -1 means nothing is chosen. The payload-aware onBindViewHolder fills the
 * rows. A full bind sets row height, name and checkbox; a bind with a payload refreshes only the
 * checkbox. A tap checks the new row, asks RecyclerView to rebind the old row with a payload so it
 * unchecks, records the new position, and reports the item's name, typeId and typeKey to listener.
 * items and listener are never assigned in this class.
 */
package tv.panda.live.panda.prepare;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import tv.panda.live.biz.bean.livetype.LiveTypeBean;
import tv.panda.live.panda.R;
import tv.panda.live.util.DisplayUtil;

public final class AllLiveTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    LiveTypeListener listener;
    List<LiveTypeBean> items;
    /**
     * Index of the checked row, or -1 before any tap; each bind compares it with the row position
     * to set the checkbox.
     */
    int selectedPosition = -1;

    public AllLiveTypeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.pl_libpanda_expand_type_list_all_item, parent, false);
        return new AllLiveTypeAdapter.ItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
        final AllLiveTypeAdapter.ItemViewHolder viewHolder = (AllLiveTypeAdapter.ItemViewHolder) holder;
        if (payloads.isEmpty()) {
            // Each full bind resets the root to WRAP_CONTENT width (-2) and a 48dp height,
            // vertically centred (gravity 16 is CENTER_VERTICAL), using LinearLayout params.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, (int) DisplayUtil.dpToPx(this.context, 48.0F));
            lp.gravity = 16;
            viewHolder.llRoot.setLayoutParams(lp);
            LiveTypeBean item = this.items.get(holder.getLayoutPosition());
            // A null item or a null name shows an empty label instead of failing.
            viewHolder.tvName.setText(item == null ? "" : (item.name == null ? "" : item.name));
            viewHolder.checkBox.setChecked(this.selectedPosition == position);
        } else {
            // Partial bind triggered by notifyItemChanged(pos, 0): the row is already filled, so
            // only the checkbox is refreshed.
            viewHolder.checkBox.setChecked(this.selectedPosition == position);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Example: with row 2 selected, tapping row 5 checks row 5 directly, queues a
                // payload rebind of row 2, then sets selectedPosition to 5. When row 2 is rebound
                // later, 2 != 5 and it unchecks. Tapping the row that is already selected skips
                // this block.
                if(selectedPosition != position) {
                    viewHolder.checkBox.setChecked(true);
                    if(selectedPosition != -1) {
                        AllLiveTypeAdapter.this.notifyItemChanged(selectedPosition, 0);
                    }

                    selectedPosition = position;
                }

                // The listener fires on every tap, including a repeat tap on the selected row; the
                // range check skips positions outside the current list and a missing listener.
                if(selectedPosition >= 0 && selectedPosition < items.size() && listener != null) {
                    listener.onTypeSelected(items.get(selectedPosition).name, items.get(selectedPosition).typeId, items.get(selectedPosition).typeKey);
                }

            }
        });
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so no row is bound until items is set.
        return this.items == null ? 0 : this.items.size();
    }

    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_all_type_title_item)
        AppCompatTextView tvName;
        @BindView(R.id.checkbox_all_type_item)
        AppCompatCheckBox checkBox;
        @BindView(R.id.rl_root_all_type_item)
        RelativeLayout llRoot;

        private ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
