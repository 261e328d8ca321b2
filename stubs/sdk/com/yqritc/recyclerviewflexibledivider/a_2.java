package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for RecyclerView-FlexibleDivider's horizontal divider (not served by any registry),
 * under the names its callers use: a line of a colour and size under each row of a vertical list,
 * inset by two margins. a_3 is its builder: a(color), b(size), b(left, right margin dimens), c() builds.
 */
public class a_2 extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final int marginLeft;
    private final int marginRight;

    a_2(a_3 builder) {
        paint.setColor(builder.color);
        size = builder.size;
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(parent.getPaddingLeft() + marginLeft, child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight() - marginRight, child.getBottom() + size, paint);
        }
    }

    public static class a_3 {
        private final Context context;
        private int color;
        private int size = 1;
        private int marginLeft;
        private int marginRight;

        public a_3(Context context) {
            this.context = context;
        }

        public a_3 a(int color) {
            this.color = color;
            return this;
        }

        public a_3 b(int size) {
            this.size = size;
            return this;
        }

        public a_3 b(int leftDimen, int rightDimen) {
            marginLeft = context.getResources().getDimensionPixelSize(leftDimen);
            marginRight = context.getResources().getDimensionPixelSize(rightDimen);
            return this;
        }

        public a_2 c() {
            return new a_2(this);
        }
    }
}
