/*
 * A RecyclerView that can hold a StreamView handed to it through setStreamView. Its three
 * constructors pass straight to the superclass, which lets the view be built from code or inflated
 * from XML.
 */
package tv.panda.live.xy.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.pandatv.streamsdk.widget.StreamView;

public class MRecyclerView extends RecyclerView {

    private StreamView streamView;

    public MRecyclerView(Context context) {
        super(context);
    }

    public MRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStreamView(StreamView mStreamView) {
        this.streamView = mStreamView;
    }
}
