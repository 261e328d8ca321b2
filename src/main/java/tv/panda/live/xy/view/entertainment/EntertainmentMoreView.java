/*
 * Inflates a fixed layout and makes the whole view a tap target that opens the in-app web page
 * activity, passing a hard-coded page address and title as the "url_key" and "title_key" extras.
 * Every constructor runs the same two steps, inflation then listener setup, so the view behaves
 * the same whether it is built in code or from XML.
 */
package tv.panda.live.xy.view.entertainment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import tv.panda.live.xy.R;
import tv.panda.live.xy.activity.WebViewActivity;

public class EntertainmentMoreView extends RelativeLayout {
    public EntertainmentMoreView(Context context) {
        super(context);
        inflateLayout();
        initListeners();
    }

    public EntertainmentMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        initListeners();
    }

    public EntertainmentMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        initListeners();
    }

    private void inflateLayout(){
        // Passing this as the root attaches the inflated contents directly as this view's
        // children.
        inflate(getContext(), R.layout.pl_libxy_layout_xy_entertainment_more, this);
    }
    private void initListeners(){
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url_key", "https://m.stream.example/sp/wulin2017.html?from=tuiguang");
                intent.putExtra("title_key","2017星河直播武林盛会");
                getContext().startActivity(intent);
            }
        });
    }
}
