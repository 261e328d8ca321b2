/*
 * Keeps a scrolling chat overlay: InitView binds the frame, the line container inside it and a tap
 * callback, and add builds a coloured TextView per message, appends it and trims from the top.
 * Taps on the container go through a GestureDetector that tells single taps from double taps
 * before calling the callback. Show and Hide only switch the frame's visibility; lines already
 * added stay in place.
 */
package tv.panda.live.broadcast.Danmaku;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.panda.live.broadcast.R;

/**
 * The recorder's danmaku: chat and bamboo lines added to a list view inside a frame, the newest at
 * the bottom, the oldest dropped past MAX_LINES. The frame is what is shown or hidden.
 */
public class DanmakuViewWrap {
    /**
     * The trim in add keeps at most this many children: adding a 21st removes the first child, the
     * oldest.
     */
    static final int MAX_LINES = 20;

    private View frame;
    private ViewGroup lines;
    private IDanmakuViewWrapCallback callback;

    /**
     * Must run before Show or Hide, which use frame without a null check; viewId names the line
     * container inside frame.
     */
    public void InitView(Context context, View frame, int viewId, IDanmakuViewWrapCallback callback) {
        this.frame = frame;
        this.lines = (ViewGroup) frame.findViewById(viewId);
        this.callback = callback;
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the detector claim the gesture, so the later events
                // that form a tap or double tap reach it.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The field is read on each tap rather than captured, so once Release clears it,
                // taps do nothing.
                if (DanmakuViewWrap.this.callback != null) {
                    DanmakuViewWrap.this.callback.onClickDanmakuView();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (DanmakuViewWrap.this.callback != null) {
                    DanmakuViewWrap.this.callback.onDoubleClickDanmakuView();
                }
                return true;
            }
        });
        lines.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result decides whether the container consumes the touch.
                return detector.onTouchEvent(event);
            }
        });
    }

    public void Show() {
        frame.setVisibility(View.VISIBLE);
    }

    public void Hide() {
        frame.setVisibility(View.GONE);
    }

    public boolean IsVisible() {
        // Before InitView the frame is null, which counts as not visible.
        return frame != null && frame.getVisibility() == View.VISIBLE;
    }

    /** A chat line; withName puts the sender's name before the text. */
    public void addDanmaku(String userName, String content, boolean withName) {
        add(withName ? frame.getContext().getString(R.string.danmaku_chat, userName, content) : content, R.color.danmaku_chat);
    }

    /** A bamboo gift: content is the number of bamboos. */
    public void addBambooDanmaku(String userName, String content) {
        add(frame.getContext().getString(R.string.danmaku_bamboo, userName, content), R.color.danmaku_bamboo);
    }

    /**
     * Frame and container stay bound, so lines can be added and shown again after this.
     */
    public void Release() {
        if (lines != null) {
            lines.removeAllViews();
        }
        callback = null;
    }

    private void add(String text, int color) {
        if (lines == null) {
            return;
        }
        TextView line = new TextView(frame.getContext());
        line.setText(text);
        line.setTextColor(frame.getResources().getColor(color));
        lines.addView(line);
        // A loop rather than one removal, so the count ends at MAX_LINES however far over it was.
        while (lines.getChildCount() > MAX_LINES) {
            lines.removeViewAt(0);
        }
    }
}
