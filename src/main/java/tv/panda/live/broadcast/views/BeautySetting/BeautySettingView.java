/*
 * Panel of three sliders that adjust whitening, ruddiness and smoothing. initView restores each
 * slider from BeautyPrefs and then attaches listeners. Each new progress value is saved back to
 * BeautyPrefs and forwarded, divided by 100, to the LiveCallback that the hosting Context must
 * implement. Taps on the panel background send message 204 to the Handler from setHandler, while
 * taps on the content area are absorbed.
 */
package tv.panda.live.broadcast.views.BeautySetting;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.panda.live.broadcast.BeautyPrefs;
import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.callback.LiveCallback;

public class BeautySettingView extends FrameLayout {

    protected Context context;
    protected LiveCallback listener;
    /**
     * Must be set before the background is tapped, because the click listener calls it without a
     * null check.
     */
    private Handler handler;

    /**
     * Public so callers can reach the sliders and labels directly; they stay null until initView
     * runs and remain null in edit mode.
     */
    public SeekBar whitenSeekBar = null;//美白条
    public SeekBar ruddySeekBar = null;//红润条
    public SeekBar smoothSeekBar = null;//磨皮条

    public TextView whitenText = null;//美白条
    public TextView ruddyText = null;//红润条
    public TextView smoothText = null;//磨皮条

    public BeautySettingView(Context context) {
        super(context);
        initView(context);
    }

    public BeautySettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BeautySettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    void initView(Context mContext) {
        if (isInEditMode())
            return;
        this.context = mContext;
        // The Context passed in must implement LiveCallback; otherwise this cast throws
        // ClassCastException during construction.
        this.listener = (LiveCallback) mContext;
        LayoutInflater.from(this.context).inflate(R.layout.view_beauty_setting, this, true);

        // A tap outside the content area reaches this listener and sends 204 to the handler.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截事件，防后面穿透到主界面
                handler.sendEmptyMessage(204);
            }
        });

        // The empty listener makes the content area clickable, so a tap there is consumed and
        // never reaches the outer listener that sends 204.
        findViewById(R.id.filtersetting_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截事件，防后面穿透到主界面
            }
        });

        whitenText = (TextView) findViewById(R.id.beautyface_text_first);
        ruddyText = (TextView) findViewById(R.id.beautyface_text_second);
        smoothText = (TextView) findViewById(R.id.beautyface_text_third);
        // The label text is set in code and replaces whatever text the layout gives these views.
        whitenText.setText("美白：");
        ruddyText.setText("红润：");
        smoothText.setText("磨皮：");

        // Saved progress is restored before any listener is attached, so restoring neither writes
        // back to BeautyPrefs nor calls the LiveCallback.
        whitenSeekBar = (SeekBar) findViewById(R.id.beautyface_seekbar_first);
        ruddySeekBar = (SeekBar)findViewById(R.id.beautyface_seekbar_second);
        smoothSeekBar = (SeekBar)findViewById(R.id.beautyface_seekbar_third);
        //读取缓存
        whitenSeekBar.setProgress(BeautyPrefs.getWhitenLevel());
        ruddySeekBar.setProgress(BeautyPrefs.getRuddyLevel());
        smoothSeekBar.setProgress(BeautyPrefs.getSmoothLevel());

        //监听美颜值变化
        whitenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic changes are saved and forwarded too. A
                // progress of 35 is stored as 35 and sent as onWhitenChanged(0.35f).
                BeautyPrefs.setWhitenLevel(progress);
                BeautySettingView.this.listener.onWhitenChanged((float) progress / 100);
            }

            // Start and end of dragging are ignored; saving happens on every progress step, not
            // only on release.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ruddySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same pattern as whitening: store the raw progress, then forward progress / 100
                // to onRuddyChanged.
                BeautyPrefs.setRuddyLevel(progress);
                BeautySettingView.this.listener.onRuddyChanged((float) progress / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same pattern: store the raw progress, then forward progress / 100 to
                // onSmoothChanged.
                BeautyPrefs.setSmoothLevel(progress);
                BeautySettingView.this.listener.onSmoothChanged((float) progress / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }
}
