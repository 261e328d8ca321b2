/*
 * RecyclerView holder that caches child views by id, so repeated lookups skip findViewById. Every
 * getter goes through findViewCached, which looks up a missing id once and stores the result.
 */
package tv.panda.live.xy.guard.guardlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class SparseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;
    private Context context;

    public SparseViewHolder(Context ctx, View itemView) {

        super(itemView);
        context = ctx;
        views = new SparseArray<>();

    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findViewCached(int id) {

        // A lookup that found nothing stores null, which reads as a miss, so that id is looked up
        // again next time. Because the cast is unchecked, a wrong view type fails with
        // ClassCastException where the caller assigns the result.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }

        return (T) view;
    }

    public SimpleDraweeView getSimpleDraweeView(int viewID) {
        return findViewCached(viewID);
    }

    public View getView(int layoutId) {
        return findViewCached(layoutId);
    }

    public TextView getTextView(int viewId) {
        return (TextView) getView(viewId);
    }
}
