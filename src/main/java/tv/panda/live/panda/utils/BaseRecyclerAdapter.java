/*
 * Subclasses fill a row in bind. The adapter inflates layoutId for each holder, shows beans by
 * index and reports row taps. beans is the list passed in, kept by reference and public, so
 * whoever changes it must notify the adapter.
 */
package tv.panda.live.panda.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list of beans shown in one row layout; a tap on a row goes to the item click listener with the
 * row's position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    protected final Context context;
    public final List<T> beans;
    private final int layoutId;
    private OnItemClickListener listener;

    public BaseRecyclerAdapter(Context context, List<T> beans, int layoutId) {
        this.context = context;
        this.beans = beans;
        this.layoutId = layoutId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    protected abstract void bind(View row, T bean);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bind(holder.itemView, beans.get(position));
        // The listener is re-set on every bind. The position is read at tap time, so it reflects
        // later inserts or removals, and it can be NO_POSITION (-1) while a change is being laid
        // out.
        holder.itemView.setOnClickListener(v -> {
            // The listener is looked up at tap time, so one set after binding still applies.
            if (listener != null) {
                listener.onItemClickListener(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }
}
