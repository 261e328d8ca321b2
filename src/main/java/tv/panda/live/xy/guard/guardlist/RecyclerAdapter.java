/*
 * Base RecyclerView adapter that leaves the layout choice and the binding to subclasses.
 * onCreateViewHolder inflates getLayoutId(viewType) into a SparseViewHolder and attaches click
 * handlers. onBindViewHolder forwards to bindItem through bindHolder. GuardView's rules list
 * subclasses it anonymously.
 */
package tv.panda.live.xy.guard.guardlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter {
    /**
     * The constructor keeps the list it is given rather than copying it; a null list becomes a new
     * empty one, so getItemCount returns 0.
     */
    protected final List<T> items;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder always returns a SparseViewHolder.
        bindHolder((SparseViewHolder) holder, position);
    }

     @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    protected final Context context;
    protected LayoutInflater inflater;

    public RecyclerAdapter(Context ctx, List<T> list) {
        items = list == null ? new ArrayList<T>() : list;
        context = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    public abstract int getLayoutId(int viewType);

    public abstract void bindItem(SparseViewHolder holder, int position);

    public SparseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflates using the parent for layout params but without attaching, as RecyclerView
        // requires.
        final SparseViewHolder holder = new SparseViewHolder(context, inflater.inflate(getLayoutId(viewType), parent, false));

        // Listeners are attached only if they are set when the holder is created.
        // getLayoutPosition is read at click time, so the reported position follows later layout
        // changes.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
        }

        return holder;
    }

    /**
     * Overridable hook between onBindViewHolder and bindItem.
     */
    public void bindHolder(SparseViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
