/*
 * Lists live types as check boxes, and at most one is selected at a time, tracked by
 * selectedPosition. setTypes copies the given list into the adapter's own list and redraws every
 * row. setSelectedPosition and row taps move the selection and redraw the old and new rows with a
 * non-empty payload, so only the checked state and text colour are refreshed. A tap also passes
 * the selected type's name and id to listener when one is set.
 */
package tv.panda.live.sesame.adpter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.sesame.LiveTypeBean;
import tv.panda.live.sesame.R;

public final class ApplyLiveTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;

    List<LiveTypeBean> types;
    private Context context;

    /**
     * -1 means nothing is selected; any other value is a row position.
     */
    int selectedPosition = -1;
    public OnTypeSelectListener listener;

    public ApplyLiveTypeAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        context = mContext;
    }

    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.checkbox_apply_live_type_item)
        AppCompatCheckBox checkBox;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setTypes(List<LiveTypeBean> mTypes) {
        // The adapter keeps its own copy of the types, and a null argument leaves it empty.
        if (types == null) {
            types = new ArrayList<>();
        } else {
            types.clear();
        }
        if (mTypes != null) {
            types.addAll(mTypes);
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // With row 2 selected, selecting 5 rebinds rows 2 and 5 with a payload; selecting 5 again
        // redraws only row 5.
        if (selectedPosition != -1 && selectedPosition != position) {
            notifyItemChanged(selectedPosition, 0);
        }
        selectedPosition = position;
        notifyItemChanged(selectedPosition, 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pl_libsesame_apply_live_type_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Left empty because RecyclerView binds rows through the payload overload below, which does
     * all the work.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        ItemViewHolder mHolder = (ItemViewHolder) holder;
        // With no payload the row is fully bound, text included; the payload 0 sent by the
        // selection code refreshes only the checked state.
        if (payloads.isEmpty()) {
            String name = "";
            LiveTypeBean data = types.get(holder.getLayoutPosition());
            if (data != null && data.name != null) {
                name = data.name;
            }
            mHolder.checkBox.setText(name);
            mHolder.checkBox.setChecked(selectedPosition == position);
        } else {
            //设置图片为选中或者非选择
            mHolder.checkBox.setChecked(selectedPosition == position);
        }
        // White text marks the checked row and black the others.
        if (mHolder.checkBox.isChecked()) {
            mHolder.checkBox.setTextColor(Color.WHITE);
        } else {
            mHolder.checkBox.setTextColor(Color.BLACK);
        }
        // Re-set on each bind so the colour follows any later change to the checked state.
        mHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mHolder.checkBox.setTextColor(Color.WHITE);
            } else {
                mHolder.checkBox.setTextColor(Color.BLACK);
            }
        });
        // The captured position is the one from this bind, and the notifyItemChanged calls keep it
        // current for the rows they touch.
        holder.itemView.setOnClickListener(v -> {
            // Move the selection to this item and refresh the previously selected one
            if (selectedPosition != position) {
                mHolder.checkBox.setChecked(true);
                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition, 0);
                }
                selectedPosition = position;
            }
            // Reports only a position that is inside the list and only when a listener is set.
            if (selectedPosition >= 0 && selectedPosition < types.size() && listener != null) {
                listener.onTypeSelected(types.get(selectedPosition).name, types.get(selectedPosition).id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.size();
    }

    public interface OnTypeSelectListener {
        void onTypeSelected(String selectType, String id);
    }
}
