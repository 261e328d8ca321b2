/*
 * A small frame widget that shows a sunshine-level image with a progress bar and sends a link to a
 * host Handler when the image is tapped. initView inflates the layout and computes a 76 by 74 dp
 * target size, which is used for every image load. setSunshine picks one of six drawables from the
 * count and sets progress from time, exp and gift. The handler from setHandler has to be set
 * before a tap with a non-empty link, since the click code calls it directly.
 */
package tv.panda.live.xy.views.Sunshine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.image.ImageLoader;
import tv.panda.live.push.message.CounterData;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;

public class SunshineView extends FrameLayout {

    private SimpleDraweeView imageView;
    private ProgressBar progressBar;
    private Context context;
    private Handler handler;
    private String linkUrl;
    private float width;
    private float height;
    /**
     * Only stored and returned; nothing in this class uses it to change the view's visibility.
     */
    private boolean shouldVisible = false;
    public SunshineView(Context context) {
        super(context);
        initView(context);
    }

    public SunshineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SunshineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void initView(Context context) {
        // In the layout editor preview nothing is inflated and every view field stays null.
        if (!isInEditMode()) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.pl_libxy_xy_view_sunshine, this, true);
            // Pixel sizes passed to ImageLoader as the target size for each drawable.
            width = DisplayUtil.dpToPx(this.context, 76.0F);
            height = DisplayUtil.dpToPx(this.context, 74.0F);
            progressBar = (ProgressBar) findViewById(R.id.iv_sunshine_progressbar);
            imageView = (SimpleDraweeView) findViewById(R.id.iv_sunshine_img);
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A null or empty link makes the tap do nothing.
                    if(!TextUtils.isEmpty(linkUrl)){
                        Message msg = new Message();
                        msg.what = 1302;
                        Bundle bundle = new Bundle();
                        // The receiver reads the link from the bundle under the key "url".
                        bundle.putString("url", linkUrl);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

    public void setSunshine(CounterData info){
        // A count outside 1 to 6 leaves the image already shown.
        switch (info.count){
            case 1:
                ImageLoader.getInstance().display(imageView, width, height, R.drawable.pl_libxy_sunshine1);
                break;
            case 2:
                ImageLoader.getInstance().display(imageView, width, height, R.drawable.pl_libxy_sunshine2);
                break;
            case 3:
                ImageLoader.getInstance().display(imageView, width, height, R.drawable.pl_libxy_sunshine3);
                break;
            case 4:
                ImageLoader.getInstance().display(imageView, width, height, R.drawable.pl_libxy_sunshine4);
                break;
            case 5:
                ImageLoader.getInstance().display(imageView, width, height, R.drawable.pl_libxy_sunshine5);
                break;
            case 6:
                ImageLoader.getInstance().display(imageView, width, height, R.drawable.pl_libxy_sunshine6);
                break;

        }

        // Progress is (time - exp) * 100 / (gift - exp), e.g. exp 100, gift 300, time 150 gives 50
        // * 100 / 200 = 25. If either difference is zero or negative, the previous progress stays.
        long val = info.gift - info.exp;
        if(val > 0) {
            long cur = info.time - info.exp;
            if (cur > 0) {
                // Float math avoids integer division before the scaling, and the cast then
                // truncates, e.g. 33.3 becomes 33.
                float floatVal = (float) cur * 100 / val;
                progressBar.setProgress((int) floatVal);
            }
        }

    }

    /**
     * Read at tap time, so changing it takes effect on the next tap.
     */
    public void setLinkUrl(String url){
        this.linkUrl = url;
    }

    public void setShouldVisible(boolean visible) {
        shouldVisible = visible;
    }

    public boolean getShouldVisible() {
        return shouldVisible;
    }

}
