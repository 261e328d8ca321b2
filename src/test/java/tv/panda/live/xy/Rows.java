package tv.panda.live.xy;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/** Reads what a list shows: it is laid out first, as the screen would. */
public final class Rows {
    private Rows() {
    }

    public static String text(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
