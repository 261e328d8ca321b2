/*
 * Three sources fill the page. DanmuManager calls the listener methods for chat, gifts and combos,
 * and each becomes one text line in the list. SpeedEvent and NoticeEvent from the EventBus replace
 * the speed and notice texts. Both registrations made in onCreate are undone in onDestroy.
 */
package tv.panda.live.panda.screenrecord.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.panda.live.panda.R;
import tv.panda.live.panda.danmu.DanmuManager;
import tv.panda.live.panda.data.PushMessage;
import tv.panda.live.panda.event.NoticeEvent;
import tv.panda.live.panda.event.SpeedEvent;
import tv.panda.live.panda.screenrecord.MessageSettingWindow;
import tv.panda.live.view.BaseActivity;

/**
 * The screen broadcast's danmu page (from the floating window and the notifications): the room's
 * messages, the connection notices, the upload speed, and the message filter.
 */
public class ScreenRecordDanmuActivity extends BaseActivity implements DanmuManager.DanmuMessageListener {
    private ArrayAdapter<String> lines;
    private TextView speedText;
    private TextView noticeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libpanda_activity_screen_record_danmu);
        speedText = findViewById(R.id.tv_danmu_speed);
        noticeText = findViewById(R.id.tv_danmu_notice);
        lines = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_danmu)).setAdapter(lines);
        // A new settings window is built on each tap and shown below the button.
        findViewById(R.id.btn_danmu_setting).setOnClickListener(v -> MessageSettingWindow
                .create(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).showAsDropDown(v));
        // Registered after the views exist, so early callbacks find them.
        DanmuManager.getInstance().addMessageListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no message reaches the views after destruction.
        EventBus.getDefault().unregister(this);
        DanmuManager.getInstance().removeMessageListener(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeed(SpeedEvent event) {
        // The unit is appended to the number, so a speed of 120 shows as "120KB/s".
        speedText.setText(event.speed + "KB/s");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotice(NoticeEvent event) {
        noticeText.setText(event.text);
    }

    private void add(String line) {
        // runOnUiThread makes the adapter change on the main thread whichever thread calls in;
        // when called on the main thread it runs at once.
        runOnUiThread(() -> lines.add(line));
    }

    @Override
    public void showDanmuMessage(PushMessage message) {
        // The line reads "name: content".
        add(message.userName + ": " + message.content);
    }

    @Override
    public void showGiftMessage(PushMessage message) {
        // The gift line puts the user name and the content around a fixed phrase.
        add(message.userName + " 赠送了 " + message.content + " 竹子");
    }

    @Override
    public void showComboGift(PushMessage message) {
        // The combo line joins the name, a fixed phrase, giftName, " X " and the content; a
        // content of "5" ends the line with "X 5".
        add(message.userName + " 送了" + message.giftName + " X " + message.content);
    }
}
