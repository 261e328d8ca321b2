/*
 * RecyclerView subclass whose only addition is a private StreamView reference stored through
 * setStreamView; the three constructors pass straight to RecyclerView, so inflation from XML,
 * layout and scrolling behave as in the superclass.
 */
package tv.panda.live.broadcast.view.xy;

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

    public MRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStreamView(StreamView streamView){
        this.streamView = streamView;
    }
}
