/*
 * Shows a list of QQ groups in a RecyclerView, with one inflated row per bean holding a name and a
 * number. Callers fill the list through getBeans and set the two listener fields directly. Each
 * bind attaches new click handlers to the row root. A tap passes the position and the bean to the
 * click listener. A long press passes the view, the position and the number to the long-click
 * listener.
 */
package tv.panda.live.panda.qq.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import tv.panda.live.biz.bean.qq.QQGroupBean;
import tv.panda.live.panda.R;

public final class QQGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Stays null until getBeans runs, and getItemCount treats null as zero rows. RecyclerView
     * binds only positions below the count, so onBindViewHolder never reads a null list.
     */
    ArrayList<QQGroupBean> beans;
    /**
     * The listeners are read when a click happens, not when the row is bound, so they can be set
     * or replaced after rows are already shown.
     */
    OnItemClickListener itemClickListener;
    OnItemLongClickListener itemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, QQGroupBean bean);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position, String number);
    }

    public QQGroupAdapter(Context mContext) {
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * Creates the list on first use and returns the live list itself. Changes to it are not
     * reported by the adapter, so the caller must call a notify method for them to show.
     */
    public final synchronized ArrayList<QQGroupBean> getBeans() {
        if (this.beans == null) {
            this.beans = new ArrayList<>();
        }

        return this.beans;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = this.inflater.inflate(R.layout.pl_libpanda_qq_group_list_item, parent, false);
        return new NormalViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        if (_holder instanceof NormalViewHolder) {
            // The layout position at bind time is captured in the handlers. For example, a row
            // bound at position 3 keeps reporting 3 until it is bound again, even if items before
            // it are removed without a rebind.
            final int pos = _holder.getLayoutPosition();
            NormalViewHolder holder = (NormalViewHolder) _holder;
            final QQGroupBean bean = this.beans.get(pos);

            // Rows are reused, so each bind replaces the handlers from the row's previous item.
            holder.rlRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    if (QQGroupAdapter.this.itemClickListener != null) {
                        QQGroupAdapter.this.itemClickListener.onItemClick(pos, bean);
                    }
                }
            });
            holder.rlRootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View p) {
                    if (QQGroupAdapter.this.itemLongClickListener != null) {
                        QQGroupAdapter.this.itemLongClickListener.onItemLongClick(p, pos, bean.number);
                        // Returning true consumes the long press, so the tap handler does not also
                        // fire when the finger is lifted.
                        return true;
                    }

                    // Returning false leaves the long press unconsumed when no long click listener
                    // is set, so lifting the finger can still fire the click listener above.
                    return false;
                }
            });
            // A null name or number is shown as empty text, so a reused row does not keep the
            // previous item's text.
            holder.tvName.setText(bean.name != null ? bean.name : "");
            holder.tvNumber.setText(bean.number != null ? bean.number : "");
        }
    }

    @Override
    public final int getItemCount() {
        return this.beans != null ? this.beans.size() : 0;
    }

    protected static class NormalViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rl_qq_item_root_layout)
        RelativeLayout rlRootLayout;
        @BindView(R.id.tv_qq_g_name)
        TextView tvName;
        @BindView(R.id.tv_qq_g_number)
        TextView tvNumber;

        private NormalViewHolder(View itemView) {
            super(itemView);
            // ButterKnife finds the binding class by this holder's class name and fills the three
            // fields immediately, so they are set before any bind call.
            ButterKnife.bind(this, itemView);
        }
    }
}
