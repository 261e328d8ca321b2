/*
 * Shows a list of users. Each row binds the nickname and an action button, and the button's label
 * and callback depend on the isManager flag fixed at construction. Pressing the button reports the
 * row's rid to the ManagerActionListener. Rows are appended with addItems, emptied with
 * clearItems, and dropped one at a time by rid with removeItem.
 */
package tv.panda.live.panda.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.rank.GiftRankRepository;
import tv.panda.live.panda.R;

/**
 * Rows of the room managers' or the banned users' list: the user's name and the button that takes
 * the role or the ban away.
 */
public class ManagerListAdapter extends RecyclerView.Adapter<ManagerListAdapter.Holder> {
    public interface ManagerActionListener {
        void cancelManager(String rid);

        void cancelBan(String rid);
    }

    private final Context context;
    private final boolean isManager;
    private final ManagerActionListener listener;
    /**
     * The adapter's own list: addItems copies the given elements in, so later changes to the
     * caller's list do not show here.
     */
    private final List<GiftRankRepository.UserItem> items = new ArrayList<>();

    public ManagerListAdapter(Context context, boolean isManager, ManagerActionListener listener) {
        this.context = context;
        this.isManager = isManager;
        this.listener = listener;
    }

    public void addItems(List<GiftRankRepository.UserItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first row whose rid matches and notifies just that position, so the list
     * can animate the removal. If nothing matches, the list stays as it is.
     */
    public void removeItem(String rid) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).rid.equals(rid)) {
                items.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_manager, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final GiftRankRepository.UserItem item = items.get(position);
        holder.name.setText(item.nickName);
        // isManager is fixed at construction, so every row of one adapter shows the same label and
        // calls the same listener method.
        holder.action.setText(isManager ? R.string.manager_cancel : R.string.manager_cancel_ban);
        // The click listener is set again on each bind, so a recycled holder reports the rid of
        // the row it now shows rather than the one it showed before.
        holder.action.setOnClickListener(v -> {
            if (isManager) {
                listener.cancelManager(item.rid);
            } else {
                listener.cancelBan(item.rid);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView action;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.manager_name);
            action = itemView.findViewById(R.id.manager_action);
        }
    }
}
