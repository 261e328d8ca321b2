/*
 * Shows a preview card with a single vote-count text field that the parent container fills through
 * bindInfo. Tapping the card opens the same web page activity as the other entertainment cards.
 * Each constructor inflates the layout before initViews, and that order is required because
 * initViews looks up the number text among the inflated children.
 */
package tv.panda.live.xy.view.entertainment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.panda.live.biz.bean.EntertainmentInfo;
import tv.panda.live.xy.R;
import tv.panda.live.xy.activity.WebViewActivity;

public class EntertainmentPreView extends RelativeLayout {
    TextView numberText;

    public EntertainmentPreView(Context context) {
        super(context);
        inflateLayout();
        initViews();
    }

    public EntertainmentPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        initViews();
    }

    public EntertainmentPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        initViews();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.pl_libxy_layout_xy_entertainment_preview, this);
    }

    private void initViews() {
        numberText = (TextView) findViewById(R.id.xy_entertainment_number);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url_key", "https://m.stream.example/sp/wulin2017.html?from=tuiguang");
                intent.putExtra("title_key","2017星河直播武林盛会");
                getContext().startActivity(intent);
            }
        });
    }

    public void bindInfo(EntertainmentInfo info) {
        // The text is replaced only when the count is positive; for null info or a zero or
        // negative count, whatever the layout or an earlier bind set stays in place.
        if (info != null && info.getVoteCount() > 0) {
            numberText.setText(info.getVoteText());
        }
    }


}
