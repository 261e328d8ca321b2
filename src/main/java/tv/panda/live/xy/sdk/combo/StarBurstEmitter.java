/*
 * Adds a burst of star views to a parent layout, each heading for a common end point, and counts
 * them down as removals are reported through onStarRemoved. When the count reaches zero after
 * emitStars has finished, the emitter notifies its combo item through onComboEnded.
 */
package tv.panda.live.xy.sdk.combo;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Function : 星星快速从起点分散到焦点。
 */
public class StarBurstEmitter  {
    private List<StarImage> stars = new LinkedList<>();

    /**
     * Doubles as the remaining-star counter: it starts at 22 and drops by one per removal. A
     * second emitStars on the same instance therefore adds no stars once the count is used up.
     */
    private int starCount = 22;

    private ViewGroup rootView;

    private boolean started = false;

    private ComboListener listener;

    private ComboGiftItem item;

    public void emitStars(final ComboGiftItem item, ViewGroup root, Point pStart,
                          Point pEnd, float c0Y) {
        this.item = item;
        this.listener = item;
        this.rootView = root;
        for (int i = 0; i < starCount; ++i) {
            // The random 0 to 29 px offset is both the star's own start point for StarImage and an
            // addition to pStart in its layout margins.
            int randomW = (int) (Math.random() * 30);
            int randomH = (int) (Math.random() * 30);
            Point pS = new Point(randomW, randomH);
            StarImage image = new StarImage(root.getContext());
            image.start(this, root.getContext(), pS, pEnd, c0Y);
            RelativeLayout.LayoutParams starParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            starParam.leftMargin = pStart.x + randomW;
            starParam.topMargin = pStart.y + randomH;
            root.addView(image, starParam);
            stars.add(image);
            image.animate("fab");
        }
        started = true;
    }

    /*
     * 移除一颗星星，全部移除后回调结束
     */
    public void onStarRemoved(View view) {
        if (rootView != null) {
            rootView.removeView(view);
        }
        starCount--;
        // started blocks the callback while emitStars is still adding stars. It is cleared before
        // calling onComboEnded, so the callback fires once per burst.
        if (started && starCount <= 0) {
            if (listener != null) {
                started = false;
                listener.onComboEnded(item);
            }
        }
    }
}
