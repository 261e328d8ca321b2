package tv.panda.live.xy.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A gap of width pixels after each avatar of the horizontal room user strip. */
public class RoomUserDividerDecoration extends RecyclerView.ItemDecoration {
    private final int width;

    public RoomUserDividerDecoration(int width) {
        this.width = width;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = width;
    }
}
