/*
 * The constructor builds the view from a layout and adds it to the WindowManager, so creating one
 * shows it at once, and release takes it off. Each message becomes one text line appended to the
 * list, which then scrolls to its last line. Taps on the open-danmu button and changes to the
 * audio checkbox go to the ClickCallback if one is set.
 */
package tv.panda.live.panda.screenrecord.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.panda.live.panda.R;
import tv.panda.live.panda.data.PushMessage;
import tv.panda.live.util.GpsPrefs;

/**
 * The window that floats over other apps during a screen broadcast: the online count, the room's
 * danmu and gifts, a button to the danmu page and the microphone switch.
 */
public class FloatLayoutView extends LinearLayout {
    private final WindowManager windowManager;
    private final TextView onlineText;
    private final ArrayAdapter<String> lines;
    private final TouchAndNoScrollListView listView;
    /**
     * Stays null until set, and taps or toggles before that are dropped.
     */
    private ClickCallback callback;

    public interface ClickCallback {
        void openDanmuScreen();

        void onAudioToggle(boolean isChecked);
    }

    public FloatLayoutView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pl_libpanda_view_float_layout, this, true);
        onlineText = findViewById(R.id.tv_float_online);
        listView = findViewById(R.id.lv_float_danmu);
        lines = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(lines);
        findViewById(R.id.btn_float_open_danmu).setOnClickListener(v -> {
            if (callback != null) {
                callback.openDanmuScreen();
            }
        });
        CheckBox audio = findViewById(R.id.cb_float_audio);
        // The checkbox starts from the stored audio preference. It is set before the listener, so
        // this first check fires no callback.
        audio.setChecked(GpsPrefs.isAudioEnabled());
        audio.setOnCheckedChangeListener((button, isChecked) -> {
            if (callback != null) {
                callback.onAudioToggle(isChecked);
            }
        });

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // An application-overlay window needs the draw-over-other-apps permission.
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Anchors the window at the top-left corner.
        params.gravity = Gravity.START | Gravity.TOP;
        windowManager.addView(this, params);
    }

    public void setIFloatViewClickCallback(ClickCallback callback) {
        this.callback = callback;
    }

    public void addDanmu(PushMessage message) {
        // A message with no user name shows only its content; an empty name with content "hi"
        // gives "hi".
        add(message.userName == null || message.userName.isEmpty() ? message.content : message.userName + ": " + message.content);
    }

    public void addGift(PushMessage message) {
        add(message.userName + " 赠送了 " + message.content + " 竹子");
    }

    public void addCombo(PushMessage message) {
        add(message.userName + " 送了" + message.giftName + " X " + message.content);
    }

    public void setOnLinePersonNumber(String number) {
        onlineText.setText(getResources().getString(R.string.audience_number, number));
    }

    private void add(String line) {
        lines.add(line);
        // Selects the newest row so it is visible; with three lines this selects index 2.
        listView.setSelection(lines.getCount() - 1);
    }

    public void release() {
        // removeView runs only while attached, so a second release does nothing.
        if (isAttachedToWindow()) {
            windowManager.removeView(this);
        }
    }
}
