/*
 * Shows the finished-contest card: two panels swapped by two buttons, each panel opening the
 * contest web page on tap, plus a text field for the contest's stop time. initViews must run after
 * inflation because it finds and wires the inflated children. bindInfo formats a positive stop
 * timestamp as a two-line date and time and shows the open button. A missing timestamp or a
 * formatting failure clears the text, hides that button and forces the open panel into view.
 */
package tv.panda.live.xy.view.entertainment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.panda.live.biz.bean.EntertainmentInfo;
import tv.panda.live.xy.R;
import tv.panda.live.xy.activity.WebViewActivity;

public class EntertainmentStopView extends RelativeLayout {
    TextView openButton, scrollButton, stopTimeText;
    View scrollBg,openBg;

    public EntertainmentStopView(Context context) {
        super(context);
        inflateLayout();
        initViews();
    }

    public EntertainmentStopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        initViews();
    }

    public EntertainmentStopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        initViews();
    }

    private void initViews() {
        scrollBg = findViewById(R.id.bg_layout_scroll);
        openBg = findViewById(R.id.bg_layout_open);
        openButton = (TextView) findViewById(R.id.layout_hui_open);
        scrollButton = (TextView) findViewById(R.id.layout_hui_scroll);
        stopTimeText = (TextView) findViewById(R.id.entertainment_stop_time);
        this.openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here openButton reveals the scroll panel and hides the open one, the reverse of
                // the running card's pairing; the check makes repeated taps no-ops.
                if(scrollBg.getVisibility() != View.VISIBLE){
                    scrollBg.setVisibility(View.VISIBLE);
                    openBg.setVisibility(View.GONE);
                }
            }
        });
        this.scrollButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // scrollButton hides the scroll panel and shows the open one; both handlers keep
                // the panels in opposite states, and the single check relies on that.
                if(scrollBg.getVisibility() != View.GONE){
                    scrollBg.setVisibility(View.GONE);
                    openBg.setVisibility(View.VISIBLE);
                }
            }
        });
        openBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url_key", "https://m.stream.example/sp/wulin2017.html?from=tuiguang");
                intent.putExtra("title_key","2017星河直播武林盛会");
                getContext().startActivity(intent);
            }
        });
        scrollBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url_key", "https://m.stream.example/sp/wulin2017.html?from=tuiguang");
                intent.putExtra("title_key","2017星河直播武林盛会");
                getContext().startActivity(intent);
            }
        });
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.pl_libxy_layout_entertainmentstop, this);
    }

    public void bindInfo(EntertainmentInfo entertainmentInfo) {
        if (entertainmentInfo != null) {
            try {
                // The timestamp is treated as seconds and multiplied by 1000L to get Date's
                // milliseconds. The long literal keeps the product in long arithmetic, so
                // 1500000000 becomes 1500000000000 without overflow.
                if(entertainmentInfo.getStopTimestamp() > 0){
                    Date date = new Date(entertainmentInfo.getStopTimestamp() * 1000L);
                    // Locale.CHINA fixes the formatting locale, and the \r\n in the pattern splits
                    // the date and the time onto two lines of the text view.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日\r\nHH时mm分ss秒", Locale.CHINA);
                    stopTimeText.setText(simpleDateFormat.format(date));
                    setVisibilityIfChanged(openButton, View.VISIBLE);
                } else {
                    // Without a stop time, the open button is hidden, so the user cannot switch
                    // away from the open panel, which is forced visible.
                    stopTimeText.setText("");
                    setVisibilityIfChanged(openButton, View.GONE);
                    setVisibilityIfChanged(scrollBg, View.GONE);
                    setVisibilityIfChanged(openBg, View.VISIBLE);
                }
            } catch (Exception e) {
                // Any exception on the formatting path falls back to the same state as a missing
                // timestamp.
                stopTimeText.setText("");
                setVisibilityIfChanged(openButton, View.GONE);
                setVisibilityIfChanged(scrollBg, View.GONE);
                setVisibilityIfChanged(openBg, View.VISIBLE);
            }
        }
    }
    /**
     * Skips setVisibility when the view already has the requested state.
     */
    private void setVisibilityIfChanged(View view, int visibility){
        if(view.getVisibility() != visibility){
            view.setVisibility(visibility);
        }
    }
}
