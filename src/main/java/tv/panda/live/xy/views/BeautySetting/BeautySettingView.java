/*
 * Builds a panel of six beauty sliders (whiteness, ruddiness, smoothing, eye, face and jaw). Their
 * positions are read from GpsPrefs when the view is created. Each slider change writes the new
 * progress back to GpsPrefs and then hands progress divided by 100 to the registered
 * BeautySettingListener. Taps on the view outside its content area go to the listener's
 * onPanelClick. The listener is held in one field and may be set or replaced at any time. Until
 * one is set, changes are still saved but nobody is told.
 */
package tv.panda.live.xy.views.BeautySetting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.panda.live.util.GpsPrefs;
import tv.panda.live.xy.R;

public class BeautySettingView extends FrameLayout {

    protected Context context;

    /**
     * Slider fields are filled by init. They stay null when the view is built inside a layout
     * editor, because init returns early there.
     */
    public SeekBar whitenessSeekBar = null; // 美白
    public SeekBar ruddySeekBar = null; // 红润
    public SeekBar smoothSeekBar = null; // 磨皮
    public SeekBar eyeSeekBar = null; //大眼
    public SeekBar faceSeekBar = null; //瘦脸
    public SeekBar jawSeekBar = null; //下巴

    /**
     * Only the first three sliders have a label field, and init overwrites their text in code.
     */
    public TextView whitenessText = null; //白
    public TextView ruddyText = null;//红润
    public TextView smoothText = null;//滑

    /**
     * Receives levels and panel clicks. It is null until setBeautySettingListener is called, and
     * every callback checks for that.
     */
    private BeautySettingListener listener;

    public BeautySettingView(Context context) {
        super(context);
        init(context);
    }

    public BeautySettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BeautySettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors. It inflates the layout into this view itself, so the
     * findViewById calls below search the inflated children.
     */
    void init(Context context) {
        if (isInEditMode()) {
            return;
        }

        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.pl_libxy_view_beauty_setting, this, true);

        // A tap anywhere on this FrameLayout that no clickable child takes reports onPanelClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPanelClick();
                }
            }
        });

        // An empty click listener makes the content area clickable. Taps on it are consumed there
        // and never reach the outer view's onPanelClick handler.
        findViewById(R.id.filtersetting_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        whitenessText = (TextView) findViewById(R.id.beautyface_text_first);
        ruddyText = (TextView) findViewById(R.id.beautyface_text_second);
        smoothText = (TextView) findViewById(R.id.beautyface_text_third);

        whitenessText.setText("美白");
        ruddyText.setText("红润");
        smoothText.setText("磨皮");

        whitenessSeekBar = (SeekBar) findViewById(R.id.beautyface_seekbar_first);
        ruddySeekBar = (SeekBar) findViewById(R.id.beautyface_seekbar_second);
        smoothSeekBar = (SeekBar) findViewById(R.id.beautyface_seekbar_third);
        eyeSeekBar = (SeekBar) findViewById(R.id.beautyface_seekbar_eye);
        faceSeekBar = (SeekBar) findViewById(R.id.beautyface_seekbar_face);
        jawSeekBar = (SeekBar) findViewById(R.id.beautyface_seekbar_jaw);

        // Saved progress is restored before the change listeners are attached, so restoring
        // neither writes the values back nor calls the listener.
        whitenessSeekBar.setProgress(GpsPrefs.getWhitenessProgress());
        ruddySeekBar.setProgress(GpsPrefs.getRuddyProgress());
        smoothSeekBar.setProgress(GpsPrefs.getSmoothProgress());

        faceSeekBar.setProgress(GpsPrefs.getFaceProgress());
        jawSeekBar.setProgress(GpsPrefs.getJawProgress());
        eyeSeekBar.setProgress(GpsPrefs.getEyeProgress());

        // onProgressChanged ignores fromUser, so a later setProgress from code saves and reports
        // the value just like a drag does. The start and stop callbacks do nothing.
        whitenessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //美白
                float level = progress / 100.0f;
                // Saving happens before notifying, so the stored progress is updated even when no
                // listener is set.
                GpsPrefs.setWhitenessProgress(progress);
                if (listener != null){
                    listener.setWhitenessLevel(level);
                }
            }
        });

        ruddySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //红润
                float level = progress / 100.0f;
                // Same order as the whiteness bar: save the raw progress, then pass the scaled
                // level.
                GpsPrefs.setRuddyProgress(progress);
                if (listener != null){
                    listener.setRuddyLevel(level);
                }
            }
        });

        smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //磨皮
                float level = progress / 100.0f;
                GpsPrefs.setSmoothProgress(progress);
                if (listener != null){
                    listener.setSmoothLevel(level);
                }
            }
        });

        //眼睛
        eyeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //大眼
                float level = progress / 100.0f;
                GpsPrefs.setEyeProgress(progress);
                // The listener is called only when one is set.
                if (listener != null){
                    listener.setEyeLevel(level);
                }
            }
        });

        //脸
        faceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //瘦脸
                float level = progress / 100.0f;
                GpsPrefs.setFaceProgress(progress);
                // Same rule as the eye bar.
                if (listener != null){
                    listener.setFaceLevel(level);
                }
            }
        });

        //下巴
        jawSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //下巴
                float level = progress / 100.0f;
                GpsPrefs.setJawProgress(progress);
                // Same rule as the eye bar.
                if (listener != null){
                    listener.setJawLevel(level);
                }
            }
        });

    }

    /**
     * Replaces any earlier listener. Passing null stops notifications, while slider changes keep
     * being saved.
     */
    public void setBeautySettingListener(BeautySettingListener beautySettingListener){
        this.listener = beautySettingListener;
    }
}
