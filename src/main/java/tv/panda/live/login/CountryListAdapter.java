/*
 * Shows a list of CountryInfo entries as rows with a name, a "+"-prefixed code and a check box,
 * with at most one row checked. previousCheckedPosition alone decides which row is checked. Clicks
 * go through onItemSelect and programmatic choices through setSelectedPosition, and both refresh
 * the old row with payload 0 so only its check box is rebound. Only clicks reach the listener,
 * with the chosen entry's name and code.
 */
package tv.panda.live.login;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.login.bean.CountryInfo;
import tv.panda.live.util.DisplayUtil;

public final class CountryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * item选中事件
     */
    public interface OnCountrySelectedListener {
        void onCountrySelected(String countryName, String country);
    }

    /**
     * May stay null; clicks then only move the check mark.
     */
    OnCountrySelectedListener listener;

    List<CountryInfo> items;

    /**
     * Index of the checked row, or -1 while none is checked.
     */
    int previousCheckedPosition;

    private LayoutInflater inflater;

    private Context context;

    public CountryListAdapter(Context context) {
        previousCheckedPosition = -1;
        this.inflater = LayoutInflater.from(context);
        this.context  = context;
    }

    /**
     * Copies the given entries into this adapter's own list, reused across calls, and rebinds
     * every row. The argument must not be null.
     */
    public final void setItems(List<CountryInfo> items) {
        if (this.items == null) {
            this.items = new ArrayList<CountryInfo>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The old and the new row are refreshed here, with payload 0, which updates just their check
     * boxes. The listener is not called.
     */
    public final void setSelectedPosition(int position) {
        if (previousCheckedPosition != -1) {
            notifyItemChanged(previousCheckedPosition, 0);
        }
        previousCheckedPosition = position;
        notifyItemChanged(previousCheckedPosition, 0);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pl_liblogin_item_country_layout, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    /**
     * Left empty because this adapter overrides the payload overload below, which handles both
     * full and partial binds.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // An empty payload list means a full bind. The row height is fixed at 49 dp, a null name
        // or code shows as empty text, and the check box follows previousCheckedPosition. Example:
        // code 86 shows as +86.
        if (payloads.isEmpty()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 49.0f));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            itemViewHolder.llRoot.setLayoutParams(layoutParams);
            CountryInfo bean      = items.get(holder.getLayoutPosition());
            itemViewHolder.tvCountryName.setText((bean != null && bean.name != null) ? bean.name : "");
            String cutCode = (bean != null && bean.code != null) ? "+" + bean.code : "";
            itemViewHolder.tvCountryCode.setText(cutCode);
            itemViewHolder.checkBox.setChecked(previousCheckedPosition == position);
        } else {
            itemViewHolder.checkBox.setChecked(previousCheckedPosition == position);
        }
        // The listener is set again on every bind, full or partial, and captures the position
        // given to this bind.
        holder.itemView.setOnClickListener(v -> onItemSelect(position, itemViewHolder));
    }

    /**
     * 选中item回调函数
     * @param position 位置
     * @param holder holder
     */
    private void onItemSelect(int position, ItemViewHolder holder) {
        // Clicking a different row checks its box at once, refreshes the old row through a payload
        // and records the new index. Example: with row 2 checked, a click on row 5 checks 5,
        // rebinds 2 as unchecked because 2 no longer equals 5, and stores 5.
        if (previousCheckedPosition != position) {
            holder.checkBox.setChecked(true);
            if (previousCheckedPosition != -1) {
                notifyItemChanged(previousCheckedPosition, 0);
            }
            previousCheckedPosition = position;
        }
        // The listener is also called when the already checked row is clicked again, provided the
        // index lies inside items.
        if (previousCheckedPosition >= 0 && previousCheckedPosition < items.size() && listener != null) {
            listener.onCountrySelected(items.get(previousCheckedPosition).name, items.get(previousCheckedPosition).code);
        }
    }

    @Override
    public final int getItemCount() {
        // Zero until setItems has been called.
        return items == null ? 0 : items.size();
    }

    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_country_name)
        AppCompatTextView tvCountryName;
        @BindView(R.id.tv_country_code)
        AppCompatTextView tvCountryCode;
        @BindView(R.id.checkbox_country)
        AppCompatCheckBox checkBox;
        @BindView(R.id.rl_item_country_root)
        RelativeLayout llRoot;

        private ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
